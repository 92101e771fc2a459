package app.handshake;

import app.config.AgentConfig;
import app.metrics.AgentMetrics;

import com.google.inject.AbstractModule;

import config.ScenarioDependenciesDir;

import io.netty.util.HashedWheelTimer;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import rest.JettyRestService;

/**
 * Binds what the agent's classes inject. The REST service is bound by the RestModule beside this module.
 */
public class ManagementModule extends AbstractModule {

    private final @NotNull AgentConfig agentConfig;
    private final @NotNull AgentMetrics metrics;
    private final @NotNull File dependenciesDir;

    public ManagementModule(
            final @NotNull AgentConfig agentConfig,
            final @NotNull AgentMetrics metrics,
            final @NotNull JettyRestService restService,
            final @NotNull File dependenciesDir) {
        this.agentConfig = agentConfig;
        this.metrics = metrics;
        this.dependenciesDir = dependenciesDir;
    }

    @Override
    protected void configure() {
        bind(AgentConfig.class).toInstance(agentConfig);
        bind(AgentMetrics.class).toInstance(metrics);
        bind(File.class).annotatedWith(ScenarioDependenciesDir.class).toInstance(dependenciesDir);
        bind(HashedWheelTimer.class).toInstance(new HashedWheelTimer(new DefaultThreadFactory("agent-timer", true)));
    }
}
