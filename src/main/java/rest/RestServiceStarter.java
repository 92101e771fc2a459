package rest;

import app.metrics.AgentMetrics;
import app.model.CommanderController;
import app.model.CommanderException;
import app.model.CommanderResource;
import app.di.RestExecutor;
import app.registry.ServiceRegistry;
import app.runs.RunRepository;
import app.runs.RunResource;
import app.scenarios.FileScenarioStore;
import app.scenarios.ScenarioResource;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.hivemq.swarm.scenario.xml.ScenarioReader;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import license2.LicenseProvider;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;
import org.jboss.resteasy.spi.ResteasyDeployment;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import swarm.SwarmConfig;

/**
 * Registers the REST resources on the running {@link JettyRestService}.
 */
public class RestServiceStarter {

    @NotNull
    private static final Logger LOG = LoggerFactory.getLogger(RestServiceStarter.class);

    @NotNull
    public static final String STARTED_MESSAGE = "REST API started.";

    @NotNull
    private final JettyRestService controller;

    @NotNull
    private final SwarmConfig restConfig;

    @NotNull
    private final ScenarioReader scenarioReader;

    @NotNull
    private final AgentMetrics runRepository;

    @NotNull
    private final ExecutorService executor;

    @NotNull
    private final LicenseProvider resourceFactory;

    @NotNull
    private final FileScenarioStore scenarioMetadata;

    @NotNull
    private final RunRepository runsMetadata;

    @Inject
    public RestServiceStarter(@NotNull final JettyRestService controller,
                              @NotNull final SwarmConfig restConfig,
                              @NotNull final ScenarioReader scenarioReader,
                              @NotNull final AgentMetrics runRepository,
                              @RestExecutor @NotNull final ExecutorService executor,
                              @NotNull final LicenseProvider resourceFactory) {
        this.controller = controller;
        this.restConfig = restConfig;
        this.scenarioReader = scenarioReader;
        this.runRepository = runRepository;
        this.executor = executor;
        this.resourceFactory = resourceFactory;
        this.scenarioMetadata = new FileScenarioStore(restConfig.getScenarioDir(), scenarioReader);
        this.runsMetadata = new RunRepository(restConfig.getScenarioDir());
    }

    @NotNull
    public CompletableFuture<Void> start() {
        final ServletContextHandler contextHandler = controller.getContextHandler();
        if (contextHandler == null || !controller.isRunning()) {
            return CompletableFuture.failedFuture(new CommanderException("Can not start Commander Controller. Internal REST Service is not running."));
        } else {

            try {
                scenarioMetadata.syncMetadata();
            } catch (final Exception ex) {
                return CompletableFuture.failedFuture(new CommanderException("Can not start Commander Controller. Could not initialize scenario metadata: ", ex));
            }

            try {
                runsMetadata.syncMetadata();
            } catch (final Exception ex) {
                return CompletableFuture.failedFuture(new CommanderException("Can not start Commander Controller. Could not initialize runs metadata: ", ex));
            }

            final CommanderController commanderController = new CommanderController(restConfig, controller, runRepository, scenarioReader, runsMetadata, resourceFactory);

            final ServletHolder holder = new ServletHolder(new HttpServletDispatcher());
            holder.setInitParameter("resteasy.servlet.mapping.prefix", "/*");
            contextHandler.addServlet(holder, "/*");

            final Object attribute = contextHandler.getServletContext().getAttribute("resteasy.deployments");
            Preconditions.checkNotNull(attribute, "Deployment attribute cannot be null");
            Preconditions.checkArgument(attribute instanceof Map, "Deployment attribute must be a map");

            // the deployments are keyed by their servlet mapping
            @SuppressWarnings("unchecked")
            final ResteasyDeployment deployment = ((Map<String, ResteasyDeployment>) attribute).get("/*");
            deployment.getRegistry().addSingletonResource(new ScenarioResource(scenarioMetadata, executor));
            deployment.getRegistry().addSingletonResource(new RunResource(commanderController, runsMetadata, scenarioMetadata, executor));
            deployment.getRegistry().addSingletonResource(new CommanderResource(commanderController, executor));

            ServiceRegistry.register(STARTED_MESSAGE);
            LOG.info("Commander REST-API: successfully started.");

            return CompletableFuture.completedFuture(null);
        }
    }

}
