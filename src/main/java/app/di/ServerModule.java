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

public class ServerModule extends AbstractModule {

    private final @NotNull SwarmConfig settings;
    private final @NotNull JettyRestService store;
    private final @NotNull AgentMetrics service;
    private final @NotNull LicenseProvider handler;
    private final @NotNull CliOptions options;

    public ServerModule(
        final @NotNull SwarmConfig settings,
        final @NotNull JettyRestService store,
        final @NotNull AgentMetrics service,
        final @NotNull LicenseProvider handler,
        final @NotNull CliOptions options
    ) {
        this.settings = settings;
        this.store = store;
        this.service = service;
        this.handler = handler;
        this.options = options;
    }

    @Override
    protected void configure() {
        super.configure();
        bind(SwarmConfig.class).toInstance(settings);
        bind(JettyRestService.class).toInstance(store);
        bind(AgentMetrics.class).toInstance(service);
        bind(ExecutorService.class)
            .annotatedWith(RestExecutor.class)
            .toInstance(Executors.newSingleThreadExecutor(new DefaultThreadFactory("commander.rest")));
        bind(LicenseProvider.class).toInstance(handler);
        // the ScenarioReader renders .vm scenarios with the template variables given on the command line
        bind(CliOptions.class).toInstance(options);
    }

}
