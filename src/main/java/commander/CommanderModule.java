package commander;

import app.config.ClientPlan;
import app.metrics.AgentMetrics;

import com.google.inject.AbstractModule;

import license2.LicenseProvider;

import org.jetbrains.annotations.NotNull;

import rest.JettyRestService;

import scenario.ScenarioDataIndex;

/**
 * Binds what a {@link Commander} runs on: the agents to connect to, the built scenario and the licence in force.
 * The REST service is bound by the ClientModule beside this module.
 */
public class CommanderModule extends AbstractModule {

    private final @NotNull ClientPlan clientPlan;
    private final @NotNull ScenarioDataIndex scenario;
    private final @NotNull LicenseProvider license;

    public CommanderModule(
            final @NotNull ClientPlan clientPlan,
            final @NotNull ScenarioDataIndex scenario,
            final @NotNull AgentMetrics metrics,
            final @NotNull JettyRestService restService,
            final @NotNull LicenseProvider license) {
        this.clientPlan = clientPlan;
        this.scenario = scenario;
        this.license = license;
    }

    @Override
    protected void configure() {
        bind(ClientPlan.class).toInstance(clientPlan);
        bind(ScenarioDataIndex.class).toInstance(scenario);
        bind(LicenseProvider.class).toInstance(license);
    }
}
