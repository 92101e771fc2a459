/*
 * Builds and runs a swarm node as an agent, a commander, or an agent followed by a commander,
 * depending on which configs are present. Each role gets its own Guice injector that shares the
 * one REST service, metric registry and license held by this object. start() picks the role,
 * launches it and returns a future for the run. Agents restart through a callback on their stop
 * future until shutdownRequested is set. After that the callback shuts down metrics and the REST
 * service. The constructor sets that flag in advance when the config holds both an agent and a
 * NORMAL-mode commander.
 */
package com.hivemq.swarm;

import commander.Commander;
import commander.CommanderMode;
import commander.CommanderModule;

import app.config.CommanderConfig;
import app.config.AgentConfig;
import app.di.RestModule;
import app.di.RestCommanderModule;
import app.handshake.AgentController;
import app.handshake.ManagementModule;
import app.metrics.AgentMetrics;
import app.scenario.build.ScenarioBuilder;
import app.transport.TransportModule;

import cli.CliOptions;

import service.ServiceModule;

import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.ImmutableList;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Singleton;
import com.hivemq.swarm.scenario.xml.ScenarioEntity;

import extension.ExtensionLoader;
import extension.ExtensionModule;
import extension.ExtensionRegistryImpl;

import license2.LicenseProvider;

import lifecycle.TerminationReason;

import lombok.SneakyThrows;

import rest.JettyRestService;
import rest.RestServiceStarter;

import scenario.ScenarioDataIndex;

import swarm.SwarmConfig;
import swarm.SwarmException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class Swarm
{
    private static final @NotNull Logger log = LoggerFactory.getLogger(Swarm.class);

    private final @NotNull SwarmConfig config;
    /**
     * Written under the lock in requestShutdown but read without it in the agent stop callback, so
     * volatile makes the new value visible to that callback's thread.
     */
    private volatile boolean shutdownRequested;
    private final @NotNull JettyRestService restService;
    private final @NotNull AgentMetrics metrics;
    private final @NotNull LicenseProvider license;
    private final @NotNull CliOptions options;

    private Swarm(
            final @NotNull SwarmConfig config,
            final @NotNull MetricRegistry registry,
            final @NotNull JettyRestService restService,
            final @NotNull LicenseProvider license,
            final @NotNull CliOptions options)
    {
        this.config = config;
        // Metrics are built from the shared registry and REST service, so every injector created
        // later reuses the same AgentMetrics instance.
        this.metrics = new AgentMetrics(registry, restService, config.getMetricsConfig());
        this.restService = restService;
        this.license = license;
        this.options = options;

        //prevent restarting if the swarm is a commander and an agent
        if (
                config.getCommanderConfig() != null && config.getCommanderConfig().getMode() == CommanderMode.NORMAL &&
                        config.getAgentConfig() != null
        ) {
            // With the flag already set, the first agent stop takes the shutdown branch in
            // runAutoRestarting instead of restarting, which lets start() get past its blocking
            // get() and launch the commander.
            requestShutdown();
        }
    }

    /**
     * Checked exceptions thrown in this method, such as from the scenario build, escape
     * undeclared; start() catches them and turns them into a failed future.
     */
    @SneakyThrows
    private @NotNull Injector createCommanderInjector(final @NotNull CommanderConfig commanderConfig)
    {
        final ImmutableList.Builder<Module> builder = ImmutableList.builder();
        builder.add(new RestModule(config.getRestConfig(), restService));
        builder.add(new TransportModule());
        builder.add(extensionModule());
        final ScenarioEntity scenarioEntity = config.getScenario();
        // A NORMAL commander cannot run without a scenario, so a missing one fails before any
        // injector is built.
        if (scenarioEntity == null) {
            throw new SwarmException(
                    "If the swarm instance is configured as a Commander, a Scenario has to be configured.");
        }
        final ScenarioDataIndex scenarioDataIndex =
                new ScenarioBuilder(scenarioEntity).build();
        builder.add(new CommanderModule(commanderConfig, scenarioDataIndex, metrics, restService, license));
        return Guice.createInjector(builder.build());
    }

    private @NotNull Injector createAgentInjector(final @NotNull AgentConfig agentConfig)
    {
        final ImmutableList.Builder<Module> builder = ImmutableList.builder();
        builder.add(new RestModule(config.getRestConfig(), restService));
        builder.add(new TransportModule());
        builder.add(extensionModule());
        // The management module gets the agent config, the shared metrics and REST service, and
        // the dependencies directory from the swarm config.
        builder.add(new ManagementModule(agentConfig, metrics, restService, config.getDependenciesDir()));
        builder.add(new ServiceModule());
        return Guice.createInjector(builder.build());
    }

    /**
     * Called once per injector, so each commander, each agent and each agent restart loads the
     * extensions again against the shared metric registry.
     */
    private @NotNull ExtensionModule extensionModule()
    {
        ExtensionLoader extensionLoader = new ExtensionLoader(metrics.getRegistry());
        ExtensionRegistryImpl extensionRegistry = extensionLoader.loadExtensions(config);
        return new ExtensionModule(extensionRegistry);
    }

    /**
     * The REST service starts before any role so that both roles can use it. Failures while
     * setting up a role come back as a failed future and are not thrown.
     */
    public @NotNull CompletableFuture<Void> start()
    {
        restService.start();
        if (config.getAgentConfig() != null && config.getCommanderConfig() != null) {
            try {
                // get() blocks the caller until the agent's future completes. Only then does the
                // commander start, in the same thread.
                runAutoRestarting(
                        config.getAgentConfig()).get(); //when the agent is not running anymore the commander starts
                return runCommander(config.getCommanderConfig());
            } catch (final Exception ex) {
                // This catch also covers InterruptedException or ExecutionException from get(), as
                // well as setup errors from runCommander.
                return CompletableFuture.failedFuture(ex);
            }
        } else if (config.getAgentConfig() != null) {
            try {
                return runAutoRestarting(config.getAgentConfig());
            } catch (final Exception ex) {
                return CompletableFuture.failedFuture(ex);
            }
        } else if (config.getCommanderConfig() != null) {
            try {
                // In commander-only mode, metrics and REST are stopped once the run ends, whether
                // it succeeded or failed. The agent modes do this in the stop callback instead.
                return runCommander(config.getCommanderConfig()).whenComplete((ended, error) -> {
                    metrics.shutdown();
                    restService.stop();
                });
            } catch (final Exception ex) {
                return CompletableFuture.failedFuture(ex);
            }
        }
        //neither an agent nor a commander is configured

        return CompletableFuture.failedFuture(new SwarmException("No agent or commander was configured."));
    }

    synchronized void requestShutdown()
    {
        shutdownRequested = true;
    }

    private @NotNull CompletableFuture<Void> runCommander(final @NotNull CommanderConfig commanderConfig)
    {
        // NORMAL mode runs one scenario to its end. Any other mode hosts a REST-driven commander
        // instead.
        if (commanderConfig.getMode() == CommanderMode.NORMAL) {
            final Commander commander = createCommanderInjector(commanderConfig).getInstance(Commander.class);
            // the run ends with the scenario, not when it has started
            return commander.start().thenCompose(started -> commander.getCompletion()).thenAccept(result -> {
                // Only SCENARIO_FAILED completes the future exceptionally, with the termination
                // cause wrapped. Any other reason counts as success.
                if (result.getReason() == TerminationReason.SCENARIO_FAILED) {
                    throw new CompletionException(result.getCause());
                }
            });
        } else {
            // The REST commander gets the whole swarm config and the CLI options, not just the
            // commander config.
            final RestCommanderModule restCommanderModule = new RestCommanderModule(config, restService, metrics, license, options);
            final RestServiceStarter server =
                    Guice.createInjector(restCommanderModule).getInstance(RestServiceStarter.class);
            // the REST commander serves until the process ends; the metrics stay up with it
            return server.start().thenCompose(started -> new CompletableFuture<>());
        }
    }

    private @NotNull CompletableFuture<Void> runAutoRestarting(final @NotNull AgentConfig agentConfig)
    {
        // Each call builds a fresh injector, so a restart gets a new AgentController and newly
        // loaded extensions.
        final AgentController agentController = createAgentInjector(agentConfig).getInstance(AgentController.class);

        // The callback is registered before start() so that each stop of this controller triggers
        // either a restart or the final shutdown.
        agentController.getStopFuture().thenRun(() -> {
            if (!shutdownRequested) {
                metrics.resetAgentMetrics();
                log.info("Restarting Agent.");
                // The future returned by the restarted run is dropped. Callers keep only the
                // future of the first controller.
                runAutoRestarting(agentConfig);
            } else {
                // Agent metrics are reset on both branches, but only shutdown also stops metrics
                // and the REST service.
                metrics.resetAgentMetrics();
                metrics.shutdown();
                restService.stop();
                log.info("Shutting down agent.");
            }
        });
        agentController.start();
        // The run future is returned, not the stop future. In combined mode, start() blocks on it
        // before running the commander.
        return agentController.getFuture();
    }

    public static @NotNull Swarm.Builder builder()
    {
        return new Builder();
    }

    /**
     * Collects the constructor arguments. Config and license are required, while the registry and
     * REST service fall back to defaults.
     */
    public static class Builder
    {
        private @Nullable SwarmConfig config;
        private @Nullable JettyRestService restService;
        private @Nullable MetricRegistry registry;
        private @Nullable LicenseProvider license;
        /**
         * Defaults to an empty CliOptions, so withOptions is optional.
         */
        private @NotNull CliOptions options = new CliOptions();

        public @NotNull Builder withConfig(final @NotNull SwarmConfig swarmConfig)
        {
            config = swarmConfig;
            return this;
        }

        public @NotNull Builder withRestService(final @NotNull JettyRestService restService)
        {
            this.restService = restService;
            return this;
        }

        public @NotNull Builder withRegistry(final @NotNull MetricRegistry registry)
        {
            this.registry = registry;
            return this;
        }

        public @NotNull Builder withLicense(final @NotNull LicenseProvider license)
        {
            this.license = license;
            return this;
        }

        public @NotNull Builder withOptions(final @NotNull CliOptions options)
        {
            this.options = options;
            return this;
        }

        public @NotNull Swarm build()
        {
            if (config == null) {
                throw new IllegalStateException("Swarm config must not be null");
            }
            if (registry == null) {
                registry = new MetricRegistry();
            }
            // The default REST service is built from the config's REST settings, which is why
            // config is checked first.
            if (restService == null) {
                restService = new JettyRestService(config.getRestConfig());
            }
            // A missing license fails with no message, unlike a missing config.
            if (license == null) {
                throw new IllegalStateException();
            }
            return new Swarm(config, registry, restService, license, options);
        }
    }
}
