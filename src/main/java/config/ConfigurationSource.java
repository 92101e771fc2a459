package config;

import app.config.CommanderConfig;
import app.config.AgentConfig;
import app.metrics.InfluxConfig;
import rest.RestConfig;

import com.hivemq.swarm.scenario.xml.ScenarioEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import swarm.SwarmException;

/**
 * Source for configurations.
 */
public interface ConfigurationSource {

    /**
     * Gets the loaded scenario or null if no scenario was loaded.
     *
     * @return the loaded scenario entity or null
     */
    @Nullable
    ScenarioEntity getScenario();

    /**
     * Returns the commander config built based on the loaded configuration entity. Returns null if the commander
     * portion of the configuration was missing. Accessing the commander config will result in the load or reload of
     * the configuration
     *
     * @return a new commander config or null
     */
    @Nullable
    CommanderConfig getCommanderConfig() throws SwarmException;

    /**
     * Returns the agent config built based on the loaded configuration entity. Returns null if the agent
     * portion of the configuration was missing. Accessing the agent config will result in the load or reload
     * of the configuration
     *
     * @return a new agent config or null
     */
    @Nullable
    AgentConfig getAgentConfig() throws SwarmException;

    /**
     * Returns the rest config built based on the loaded configuration entity. Returns null if the rest
     * portion of the configuration was missing. Accessing the rest config will result in the load or reload
     * of the configuration
     *
     * @return a new rest config or null
     */
    @Nullable
    RestConfig getRestConfig() throws SwarmException;

    /**
     * Returns the metrics config built based on the loaded configuration entity. Returns null if the metrics
     * portion of the configuration was missing. Accessing the metrics config will result in the load or reload
     * of the configuration
     *
     * @return a new metrics config or null
     */
    @Nullable
    InfluxConfig getMetricsConfig() throws SwarmException;

    /**
     * Returns the name of the configuration source
     *
     * @return the name of the configuration source.
     */
    @NotNull
    String getName();

    /**
     * Refreshes the configuration entities by loading a new version if possible.
     */
    void refresh();
}
