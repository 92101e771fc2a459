package discovery;

import commander.CommanderMode;
import swarm.util.Environment;

import app.config.CommanderConfig;
import app.config.RemoteAgent;

import com.google.inject.Inject;

import java.text.ParseException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Discovery of agents using DNS records.
 * Expects an integer value to signal the amount of agents expected to be found before discovery succeeds or fails.
 */
public class DnsAgentDiscovery {

    @NotNull
    public static final String envPrefix = "DNS_DISCOVERY_";
    /**
     * Timeout for a single DNS resolution in seconds
     */
    public static final int resolveTimeoutSeconds = 10;
    /**
     * The address to use for dns discovery
     */
    @NotNull
    public static final String addressKey = "SWARM_DNS_DISCOVERY_ADDRESS";
    /**
     * The expected number of agents that should be discovered
     */
    @NotNull
    public static final String agentCountKey = "SWARM_DNS_DISCOVERY_AGENT_COUNT";
    /**
     * How many discovery attempts to make.
     */
    @NotNull
    public static final String retriesKey = "SWARM_DNS_DISCOVERY_AGENT_RETRIES";
    /**
     * How many retries to do by default
     */
    public static final int defaultRetries = 50;

    private final Logger logger = LoggerFactory.getLogger(DnsAgentDiscovery.class);
    /**
     * Time to wait before retrying the discovery after a failure in seconds
     */
    private static final int retryDelaySeconds = 5;

    @NotNull
    private final Environment environment;
    @NotNull
    private final DnsResolver dnsResolver;

    @Inject
    public DnsAgentDiscovery(@NotNull final Environment environment, @NotNull final DnsResolver dnsResolver) {
        this.environment = environment;
        this.dnsResolver = dnsResolver;
    }

    @NotNull
    public CommanderConfig discoverAgents() {
        final int maxAttempts = environment.getNumberOrDefault(retriesKey, defaultRetries).intValue() + 1;
        int attempts = 1;

        CommanderConfig.CommanderConfigBuilder builder = CommanderConfig.builder().setMode(CommanderMode.REST);

        try {
            final Number number = environment.getNumber(agentCountKey);
            if (number == null) {

                throw new IllegalStateException("Agent count environment variable " + agentCountKey + " must be set");
            }

            int expectedNumber = number.intValue();

            while (attempts <= maxAttempts) {
                final List<String> addresses = dnsResolver.resolveAddresses(environment.getString(addressKey), resolveTimeoutSeconds);
                if (addresses.size() == expectedNumber) {
                    builder.setAgents(addresses.stream().map(address -> new RemoteAgent(address, CommanderConfig.DEFAULT_PORT)).collect(Collectors.toList()));
                    // Kills the event loop group to smoothly terminate.
                    dnsResolver.shutdown();
                    return builder.build();
                }

                logger.info("Agents are not ready yet, {}/{}, retrying in {} seconds...",
                        addresses.size(), expectedNumber, retryDelaySeconds);
                attempts++;
                TimeUnit.SECONDS.sleep(retryDelaySeconds);
            }
        } catch (final ParseException e) {
            logger.error("DNS Discovery agent count is incorrectly formatted. Must be an integer number.", e);
        } catch (final InterruptedException e) {
            logger.debug("Interrupted waiting for config", e);
        }

        logger.error("Failed to discover agents using DNS discovery on address {}", environment.getString(addressKey));
        // Kills the event loop group to smoothly terminate.
        dnsResolver.shutdown();
        throw new IllegalStateException("Failed to discover agents");
    }

}
