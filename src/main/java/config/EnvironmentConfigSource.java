package config;

import app.config.CommanderConfig;
import app.config.RemoteAgent;
import app.config.AgentConfig;
import app.metrics.InfluxConfig;
import discovery.DnsAgentDiscovery;
import rest.RestConfig;

import com.hivemq.swarm.scenario.xml.ScenarioEntity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import swarm.SwarmException;
import swarm.util.DurationParser;
import swarm.util.Environment;

/**
 * A configuration source that reads the commander configuration from the environment variables. It has the highest
 * priority. Every other part of the configuration is left to the file source.
 */
@Singleton
public class EnvironmentConfigSource implements ConfigurationSource {

    @NotNull
    public static final String SOURCE_NAME = "Environment Configuration Source";
    /**
     * The agents of the commander, as whitespace separated host:port pairs
     */
    @NotNull
    public static final String agentsKey = "SWARM_COMMANDER_AGENTS";
    /**
     * How often the commander tries to connect to an agent
     */
    @NotNull
    public static final String connectRetriesKey = "SWARM_COMMANDER_CONNECT_RETRIES";
    /**
     * The time between the connect attempts of the commander, as a duration like 5s
     */
    @NotNull
    public static final String connectIntervalKey = "SWARM_COMMANDER_CONNECT_INTERVAL";

    @NotNull
    private final Environment environment;
    @NotNull
    private final DnsAgentDiscovery dnsAgentDiscovery;

    @Inject
    public EnvironmentConfigSource(@NotNull final Environment environment,
                                   @NotNull final DnsAgentDiscovery dnsAgentDiscovery) {
        this.environment = environment;
        this.dnsAgentDiscovery = dnsAgentDiscovery;
    }

    @Override
    @Nullable
    public ScenarioEntity getScenario() {
        return null;
    }

    @Override
    @Nullable
    public CommanderConfig getCommanderConfig() throws SwarmException {
        if (environment.hasValue(DnsAgentDiscovery.addressKey)) {
            return dnsAgentDiscovery.discoverAgents();
        }
        final String agents = environment.getString(agentsKey);
        if (agents == null || agents.isBlank()) {
            return null;
        }
        final String interval = environment.getString(connectIntervalKey);
        try {
            final List<RemoteAgent> entries = new ArrayList<>();
            for (final String agent : agents.trim().split("\\s+")) {
                final int separator = agent.lastIndexOf(':');
                if (separator < 0) {
                    throw new IllegalArgumentException(agent);
                }
                entries.add(new RemoteAgent(agent.substring(0, separator), Integer.parseInt(agent.substring(separator + 1))));
            }
            return CommanderConfig.builder()
                    .setAgents(entries)
                    .setConnectAttempts(environment.getNumberOrDefault(connectRetriesKey, CommanderConfig.DEFAULT_CONNECT_ATTEMPTS).intValue())
                    .setConnectRetryInterval(interval == null || interval.isBlank() ? CommanderConfig.DEFAULT_CONNECT_RETRY_INTERVAL : DurationParser.parseDuration(interval))
                    .build();
        } catch (final IllegalArgumentException e) {
            throw new SwarmException("Invalid commander configuration in the environment: " +
                    agentsKey + "='" + agents + "', " + connectIntervalKey + "='" + interval + "'.");
        }
    }

    @Override
    @Nullable
    public AgentConfig getAgentConfig() {
        return null;
    }

    @Override
    @Nullable
    public RestConfig getRestConfig() {
        return null;
    }

    @Override
    @Nullable
    public InfluxConfig getMetricsConfig() {
        return null;
    }

    @NotNull
    @Override
    public String getName() {
        return SOURCE_NAME;
    }

    @Override
    public void refresh() {
        // Nothing to do here - the environment does not change
    }
}
