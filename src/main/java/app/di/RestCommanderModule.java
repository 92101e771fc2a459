/*
 * Guice module that hands the injector objects already built by its caller: the config, REST
 * service, metrics, license provider and CLI options are each bound as one fixed instance, so
 * every injection point receives exactly the object passed to the constructor. The only object it
 * creates itself is a single-thread executor, reachable only through the RestExecutor qualifier.
 */
package app.di;

import app.metrics.AgentMetrics;

import cli.CliOptions;

import com.google.inject.AbstractModule;

import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import license2.LicenseProvider;

import org.jetbrains.annotations.NotNull;

import rest.JettyRestService;

import swarm.SwarmConfig;

public class RestCommanderModule extends AbstractModule {

    private final @NotNull SwarmConfig config;
    private final @NotNull JettyRestService restService;
    private final @NotNull AgentMetrics metrics;
    private final @NotNull LicenseProvider license;
    private final @NotNull CliOptions options;

    public RestCommanderModule(
        final @NotNull SwarmConfig config,
        final @NotNull JettyRestService restService,
        final @NotNull AgentMetrics metrics,
        final @NotNull LicenseProvider license,
        final @NotNull CliOptions options
    ) {
        this.config = config;
        this.restService = restService;
        this.metrics = metrics;
        this.license = license;
        this.options = options;
    }

    @Override
    protected void configure() {
        super.configure();
        bind(SwarmConfig.class).toInstance(config);
        bind(JettyRestService.class).toInstance(restService);
        bind(AgentMetrics.class).toInstance(metrics);
        // The executor is built once, when Guice calls configure, and its single thread runs
        // submitted REST work one task at a time in submission order; the qualifier keeps it apart
        // from any unqualified ExecutorService binding.
        bind(ExecutorService.class)
            .annotatedWith(RestExecutor.class)
            .toInstance(Executors.newSingleThreadExecutor(new DefaultThreadFactory("commander.rest")));
        bind(LicenseProvider.class).toInstance(license);
        // the ScenarioReader renders .vm scenarios with the template variables given on the command line
        bind(CliOptions.class).toInstance(options);
    }

}
