/*
 * Wires the REST API onto an already started JettyRestService: it checks the server is running,
 * reloads scenario and run metadata from the scenario directory, then mounts a RESTEasy dispatcher
 * servlet at the root and registers the scenario, run and commander resources with it. The result
 * is a future that is already complete or already failed, since nothing here runs asynchronously.
 * A failed readiness check or metadata sync comes back as a failed future before any servlet is
 * added. The scenario store and run repository are built once in the constructor and shared by the
 * resources.
 */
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
    private final JettyRestService restService;

    @NotNull
    private final SwarmConfig config;

    @NotNull
    private final ScenarioReader scenarioReader;

    @NotNull
    private final AgentMetrics metrics;

    /**
     * Executor given to each registered resource, supplied through the RestExecutor binding.
     */
    @NotNull
    private final ExecutorService executor;

    @NotNull
    private final LicenseProvider license;

    @NotNull
    private final FileScenarioStore scenarioStore;

    @NotNull
    private final RunRepository runRepository;

    @Inject
    public RestServiceStarter(@NotNull final JettyRestService restService,
                              @NotNull final SwarmConfig config,
                              @NotNull final ScenarioReader scenarioReader,
                              @NotNull final AgentMetrics metrics,
                              @RestExecutor @NotNull final ExecutorService executor,
                              @NotNull final LicenseProvider license) {
        this.restService = restService;
        this.config = config;
        this.scenarioReader = scenarioReader;
        this.metrics = metrics;
        this.executor = executor;
        this.license = license;
        // The store and the repository both work on the same scenario directory from the config.
        this.scenarioStore = new FileScenarioStore(config.getScenarioDir(), scenarioReader);
        this.runRepository = new RunRepository(config.getScenarioDir());
    }

    @NotNull
    public CompletableFuture<Void> start() {
        final ServletContextHandler contextHandler = restService.getContextHandler();
        // Requires JettyRestService.start to have succeeded first; a disabled REST config leaves
        // the handler null and ends here with a failed future.
        if (contextHandler == null || !restService.isRunning()) {
            return CompletableFuture.failedFuture(new CommanderException("Can not start Commander Controller. Internal REST Service is not running."));
        } else {

            try {
                // Metadata is synced before the controller and resources are created, so none of
                // them sees an unsynced store or repository.
                scenarioStore.syncMetadata();
            } catch (final Exception ex) {
                return CompletableFuture.failedFuture(new CommanderException("Can not start Commander Controller. Could not initialize scenario metadata: ", ex));
            }

            try {
                runRepository.syncMetadata();
            } catch (final Exception ex) {
                return CompletableFuture.failedFuture(new CommanderException("Can not start Commander Controller. Could not initialize runs metadata: ", ex));
            }

            final CommanderController commanderController = new CommanderController(config, restService, metrics, scenarioReader, runRepository, license);

            final ServletHolder holder = new ServletHolder(new HttpServletDispatcher());
            holder.setInitParameter("resteasy.servlet.mapping.prefix", "/*");
            contextHandler.addServlet(holder, "/*");

            // Unlike the earlier checks, a missing or wrongly typed deployment attribute makes
            // start throw instead of returning a failed future.
            final Object attribute = contextHandler.getServletContext().getAttribute("resteasy.deployments");
            Preconditions.checkNotNull(attribute, "Deployment attribute cannot be null");
            Preconditions.checkArgument(attribute instanceof Map, "Deployment attribute must be a map");

            // the deployments are keyed by their servlet mapping
            @SuppressWarnings("unchecked")
            final ResteasyDeployment deployment = ((Map<String, ResteasyDeployment>) attribute).get("/*");
            // Each resource is added as a singleton, so one instance serves all requests and the
            // three share the store, repository and controller.
            deployment.getRegistry().addSingletonResource(new ScenarioResource(scenarioStore, executor));
            deployment.getRegistry().addSingletonResource(new RunResource(commanderController, runRepository, scenarioStore, executor));
            deployment.getRegistry().addSingletonResource(new CommanderResource(commanderController, executor));

            // The started message is registered only after all three resources are in place.
            ServiceRegistry.register(STARTED_MESSAGE);
            LOG.info("Commander REST-API: successfully started.");

            // The future carries no value, only success, so it completes with null.
            return CompletableFuture.completedFuture(null);
        }
    }

}
