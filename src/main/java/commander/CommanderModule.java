package commander;

import app.config.CommanderConfig;
import app.metrics.AgentMetrics;

import com.google.inject.AbstractModule;

import license2.LicenseProvider;

import org.jetbrains.annotations.NotNull;

import rest.JettyRestService;

import scenario.ScenarioDataIndex;

/**
 * Binds what a {@link Commander} runs on: the agents to connect to, the built scenario and the licence in force.
 * The REST service is bound by the RestModule beside this module.
 */
public class CommanderModule extends AbstractModule {

    private final @NotNull CommanderConfig commanderConfig;
    private final @NotNull ScenarioDataIndex scenario;
    private final @NotNull LicenseProvider license;

    public CommanderModule(
            final @NotNull CommanderConfig commanderConfig,
            final @NotNull ScenarioDataIndex scenario,
            final @NotNull AgentMetrics metrics,
            final @NotNull JettyRestService restService,
            final @NotNull LicenseProvider license) {
        this.commanderConfig = commanderConfig;
        this.scenario = scenario;
        this.license = license;
    }

    @Override
    protected void configure() {
        bind(CommanderConfig.class).toInstance(commanderConfig);
        bind(ScenarioDataIndex.class).toInstance(scenario);
        bind(LicenseProvider.class).toInstance(license);
    }
}
