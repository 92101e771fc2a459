package swarm;

import commander.CommanderMode;

import app.config.CommanderConfig;
import app.config.JarDirectory;
import app.config.AgentConfig;

import app.metrics.InfluxConfig;

import com.hivemq.swarm.scenario.xml.ScenarioEntity;

import rest.RestConfig;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All configuration objects which define the behavior of a Swarm instance.
 */
public class SwarmConfig {

    /**
     * The fields are final, but the referenced config objects are shared, not copied.
     */
    private final @Nullable ScenarioEntity scenario;
    private final @Nullable AgentConfig agentConfig;
    private final @Nullable CommanderConfig commanderConfig;
    private final @NotNull JarDirectory extensionsConfig;
    private final @NotNull RestConfig restConfig;
    /**
     * Unlike the other config parts, build() never checks this one, so it can be null when a
     * builder caller omits it.
     */
    private final @Nullable InfluxConfig metricsConfig;
    private final @NotNull File dependenciesDir;
    private final @NotNull File scenarioDir;

    /**
     * @return a new SwarmConfig {@link Builder}
     */
    public static @NotNull Builder builder() {
        // Each call returns a new, independent builder; builders hold mutable state and are not
        // meant to be shared.
        return new Builder();
    }

    /**
     * @param scenario             the scenario which will be executed
     * @param commanderConfig      the configuration of the Commander component
     * @param agentConfig          the configuration of the Agent component
     * @param extensionsConfig     the configuration of the Extension component
     * @param restConfig           the configuration of the internal REST API service
     * @param metricsConfig        the configuration of InfluxDB interface
     * @param dependenciesDir        the file where the scenario dependencies shall be
     *                             extracted into.
     * @param scenarioDir          the file where the scenario shall be extracted into.
     */
    private SwarmConfig(final @Nullable ScenarioEntity scenario,
                        final @Nullable CommanderConfig commanderConfig,
                        final @Nullable AgentConfig agentConfig,
                        final @NotNull JarDirectory extensionsConfig,
                        final @NotNull RestConfig restConfig,
                        final @Nullable InfluxConfig metricsConfig,
                        final @NotNull File dependenciesDir,
                        final @NotNull File scenarioDir) {
        this.scenario = scenario;
        this.commanderConfig = commanderConfig;
        this.agentConfig = agentConfig;
        this.extensionsConfig = extensionsConfig;
        this.restConfig = restConfig;
        this.metricsConfig = metricsConfig;
        this.dependenciesDir = dependenciesDir;
        this.scenarioDir = scenarioDir;
    }

    /**
     * @return the scenario which will be executed
     */
    public @Nullable ScenarioEntity getScenario() {
        // Non-null whenever the commander config is in NORMAL mode, and null when it is in REST
        // mode; build() enforces both.
        return scenario;
    }

    /**
     * @return the configuration of the Commander component
     */
    public @Nullable CommanderConfig getCommanderConfig() {
        return commanderConfig;
    }

    /**
     * @return the configuration of the JAR extension component
     */
    public @NotNull JarDirectory getExtensionsConfig() {
        return extensionsConfig;
    }

    /**
     * @return the configuration of the Agent component
     */
    public @Nullable AgentConfig getAgentConfig() {
        return agentConfig;
    }

    /**
     * @return the configuration of the REST service component
     */
    public @NotNull RestConfig getRestConfig() {
        return restConfig;
    }

    /**
     * @return the configuration of the metrics reporter component
     */
    public @Nullable InfluxConfig getMetricsConfig() {
        // May be null, since build() accepts a missing metrics config.
        return metricsConfig;
    }


    /**
     * @return the file where the scenario dependencies shall be extracted into
     */
    public @NotNull File getDependenciesDir() {
        return dependenciesDir;
    }

    /**
     * @return the file where the scenario shall be extracted into
     */
    public @NotNull File getScenarioDir() {
        return scenarioDir;
    }

    /**
     * The builder for {@link SwarmConfig}
     */
    public static class Builder {

        private @Nullable ScenarioEntity scenario;
        private @Nullable AgentConfig agentConfig;
        private @Nullable RestConfig restConfig;
        private @Nullable InfluxConfig metricsConfig;
        private @Nullable CommanderConfig commanderConfig;
        /**
         * Defaults to an empty directory, so build() fails on this field only if
         * setExtensionsConfig was given null.
         */
        private @Nullable JarDirectory extensionsConfig = JarDirectory.empty();
        private @Nullable File dependenciesDir;
        private @Nullable File scenarioDir;

        /**
         * @param agentConfig the configuration for the Agent
         * @return the same builder instance
         */
        public @NotNull Builder setAgentConfig(final @Nullable AgentConfig agentConfig) {
            this.agentConfig = agentConfig;
            return this;
        }

        /**
         * @param commanderConfig the configuration for the Commander
         * @return the same builder instance
         */
        public @NotNull Builder setCommanderConfig(final @Nullable CommanderConfig commanderConfig) {
            this.commanderConfig = commanderConfig;
            return this;
        }

        /**
         * @param extensionsConfig the configuration for the commander's extensions
         * @return the same builder instance
         */
        public @NotNull Builder setExtensionsConfig(final @NotNull JarDirectory extensionsConfig) {
            this.extensionsConfig = extensionsConfig;
            return this;
        }

        /**
         * @param scenario the scenario which shall be executed by the commander
         * @return the same builder instance
         */
        public @NotNull Builder setScenario(final @Nullable ScenarioEntity scenario) {
            this.scenario = scenario;
            return this;
        }

        /**
         * @param restConfig the configuration for the REST service
         * @return the same builder instance
         */
        public @NotNull Builder setRestConfig(final @Nullable RestConfig restConfig) {
            this.restConfig = restConfig;
            return this;
        }

        /**
         * @param metricsConfig the configuration for the metrics reporter component
         * @return the same builder instance
         */
        public @NotNull Builder setMetricsConfig(final @Nullable InfluxConfig metricsConfig) {
            this.metricsConfig = metricsConfig;
            return this;
        }

        /**
         * @param dependenciesDir the file where the scenario dependencies shall be extracted into.
         * @return the same builder instance
         */
        public @NotNull Builder setDependenciesDir(final @NotNull File dependenciesDir) {
            this.dependenciesDir = dependenciesDir;
            return this;
        }

        /**
         * @param scenarioDir the file where the scenario shall be extracted into.
         * @return the same builder instance
         */
        public @NotNull Builder setScenarioDir(final @NotNull File scenarioDir) {
            this.scenarioDir = scenarioDir;
            return this;
        }

        /**
         * @return {@link SwarmConfig} object created from the given configuration
         * @throws SwarmException signalizes a missing or wrong configuration
         */
        public @NotNull SwarmConfig build() throws SwarmException {
            // At least one role must be configured. Agent and commander configs may both be
            // present.
            if (agentConfig == null && commanderConfig == null) {
                throw new SwarmException("Swarm instance must be configured.");
            }
            // NORMAL mode needs a scenario and REST mode forbids one. Any other mode passes both
            // checks whether or not a scenario is set.
            if (commanderConfig != null
                    && commanderConfig.getMode() == CommanderMode.NORMAL
                    && scenario == null) {
                throw new SwarmException("Scenario must be configured for Swarm commander.");
            }
            if (commanderConfig != null
                    && commanderConfig.getMode() == CommanderMode.REST
                    && scenario != null) {
                throw new SwarmException("Scenario must not be configured when the Commander is in REST mode");
            }
            // There is no default REST config in the builder, so callers must always set one;
            // ConfigLoader does this through findRestConfig.
            if (restConfig == null) {
                throw new SwarmException("RestEndpoint must be configured.");
            }
            if (extensionsConfig == null) {
                throw new SwarmException("Extensions Config must be configured.");
            }
            // Both directories are mandatory and have no builder default, so every caller must
            // pass them explicitly.
            if (dependenciesDir == null) {
                throw new SwarmException("Scenario Dependencies Directory must be configured.");
            }
            if (scenarioDir == null) {
                throw new SwarmException("Scenario Directory must be configured.");
            }
            // The argument order follows the constructor, commander before agent, which differs
            // from the field order.
            return new SwarmConfig(scenario,
                    commanderConfig,
                    agentConfig,
                    extensionsConfig,
                    restConfig,
                    metricsConfig,
                    dependenciesDir,
                    scenarioDir);
        }

    }
}
