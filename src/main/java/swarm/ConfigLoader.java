package swarm;

import commander.CommanderMode;

import app.config.CommanderConfig;
import app.config.JarDirectory;
import app.config.AgentConfig;

import app.metrics.InfluxConfig;

import cli.CliOptions;

import com.google.common.collect.ImmutableList;
import com.hivemq.swarm.scenario.xml.ScenarioEntity;

import config.ConfigurationSource;
import config.EnvironmentConfigSource;
import config.FileConfigurationSource;
import config.ScenarioDependenciesDir;
import config.ScenarioDir;

import rest.RestConfig;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible to load the Swarm config
 * from the different configuration sources.
 * The class itself defines which config part is retrieved from
 * which source. The order of the injected configuration sources
 * defines the priority of the sources (in that case, the first
 * config source in the list has the greatest priority).
 */
@Singleton
public class ConfigLoader {

    private final static @NotNull Logger logger = LoggerFactory.getLogger(ConfigLoader.class);

    private final @NotNull List<ConfigurationSource> sources;
    private final @NotNull CliOptions loaderOptions;
    private final @NotNull FileConfigurationSource defaultSource;
    private final @NotNull File dependenciesDir;
    private final @NotNull File scenarioDir;

    /**
     * @param loaderOptions      the config loader options given via CLI
     * @param environmentSource  the configuration source for environment
     *                           settings
     * @param fileSource         the configuration source for file settings
     * @param defaultSource      the configuration source for the default settings
     * @param dependenciesDir      the directory where the scenario dependencies shall be extracted into.
     * @param scenarioDir     the directory where the scenario shall be extracted into.
     */
    @Inject
    public ConfigLoader(final @NotNull CliOptions loaderOptions,
                        final @NotNull EnvironmentConfigSource environmentSource,
                        final @NotNull FileConfigurationSource fileSource,
                        final @NotNull FileConfigurationSource defaultSource,
                        final @ScenarioDependenciesDir @NotNull File dependenciesDir,
                        final @ScenarioDir @NotNull File scenarioDir) {
        this.defaultSource = defaultSource;
        this.dependenciesDir = dependenciesDir;
        this.scenarioDir = scenarioDir;
        // The list order is the lookup priority: environment first, then file, then defaults.
        // Every find method returns the first non-null result, so reordering this list changes
        // which source wins.
        sources = ImmutableList.of(environmentSource, fileSource, defaultSource);
        this.loaderOptions = loaderOptions;
    }

    /**
     * Loads the configuration from all sources with following priority.
     * 1. Environment
     * 2. File
     * 3. Default
     * <p>
     * If some of the configuration is not specified in the sources
     * with a higher priority it will be searched for in the sources
     * with a lower priority.
     *
     * @return the Swarm configuration
     * @throws SwarmException signalizes an unsuccessful data load
     */
    public @NotNull SwarmConfig load() throws SwarmException {
        try {
            // Refreshing before any lookup makes this load read current values instead of whatever
            // the sources held from an earlier call.
            if (loaderOptions.shouldResetSources()) {
                resetSources();
            }
            final CommanderConfig commanderConfig = findCommanderConfig();
            final AgentConfig agentConfig = findAgentConfig();
            final InfluxConfig metricsConfig = findMetricsConfig();
            ScenarioEntity scenario = null;
            // The scenario is looked up only in NORMAL mode. In every other mode it stays null,
            // which SwarmConfig.build() requires for REST mode.
            if (commanderConfig != null && commanderConfig.getMode() == CommanderMode.NORMAL) {
                scenario = findScenario();
                if (scenario == null) {
                    throw new SwarmException("Scenario must be configured for the Commander.");
                }
            }

            // findExtensionsConfig and findRestConfig run inside this chain, after the scenario
            // check, so a SwarmException from them still reaches the catch below.
            return SwarmConfig.builder()
                    .setAgentConfig(agentConfig)
                    .setCommanderConfig(commanderConfig)
                    .setExtensionsConfig(findExtensionsConfig())
                    .setScenario(scenario)
                    .setDependenciesDir(dependenciesDir)
                    .setScenarioDir(scenarioDir)
                    .setRestConfig(findRestConfig())
                    .setMetricsConfig(metricsConfig)
                    .build();
        } catch (final SwarmException e) {
            // Refreshing on failure lets a later load start from fresh sources. Only
            // SwarmException triggers this; other exceptions propagate without a reset.
            resetSources();
            throw e;
        }
    }

    private @NotNull RestConfig findRestConfig() throws SwarmException {
        for (final ConfigurationSource source : sources) {
            final RestConfig config = source.getRestConfig();
            if (config != null) {
                logger.debug("Using REST config '{}' from configuration source '{}'.", config.toString(), source.getName());
                return config;
            }
        }
        // Falls back to defaults when no source has a REST config, so the result is never null.
        return RestConfig.createDefault();
    }

    private @NotNull InfluxConfig findMetricsConfig() throws SwarmException {
        for (final ConfigurationSource source : sources) {
            final InfluxConfig config = source.getMetricsConfig();
            if (config != null) {
                logger.debug("Using MetricsConfig config from configuration source '{}'.", source.getName());
                return config;
            }
        }
        // Never null: without a source value the reporter gets InfluxConfig.createDefault().
        return InfluxConfig.createDefault();
    }

    private @Nullable ScenarioEntity findScenario() {
        for (final ConfigurationSource source : sources) {
            final ScenarioEntity scenario = source.getScenario();
            if (scenario != null) {
                logger.debug("Using scenario from configuration source '{}'.", source.getName());
                return scenario;
            }
        }
        // load() turns this null into a SwarmException when the Commander runs in NORMAL mode.
        return null;
    }

    private @Nullable AgentConfig findAgentConfig() throws SwarmException {
        for (final ConfigurationSource source : sources) {
            final AgentConfig config = source.getAgentConfig();
            if (config != null) {
                logger.debug("Using agent config from configuration source '{}'.", source.getName());
                return config;
            }
        }
        // A missing agent config is allowed here. SwarmConfig.build() rejects it only when the
        // commander config is missing too.
        return null;
    }

    private @Nullable CommanderConfig findCommanderConfig() throws SwarmException {
        for (final ConfigurationSource source : sources) {
            final CommanderConfig config = source.getCommanderConfig();
            if (config != null) {
                logger.debug("Using commander config from configuration source '{}'.", source.getName());
                return config;
            }
        }
        final CommanderConfig config = defaultSource.getCommanderConfig();
        if (config != null) {
            logger.debug("Using commander config from configuration source '{}'.",
                    defaultSource.getName());
            return config;
        }
        return null;
    }

    private @NotNull JarDirectory findExtensionsConfig() {
        // Extensions come only from the default source; environment and file settings are never
        // consulted for them.
        return defaultSource.getExtensionsConfig();
    }

    /**
     * Prints the usage of the command line options.
     */
    public void printHelp() {
        System.out.println(loaderOptions.getUsage());
    }

    /**
     * Resets all configuration sources.
     */
    public void resetSources() {
        // Refreshes every source, including the default source.
        for (final ConfigurationSource source : sources) {
            source.refresh();
        }
    }


}
