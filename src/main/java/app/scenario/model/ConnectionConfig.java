package app.scenario.model;

import app.action.Command;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The whole built scenario, as the commander holds it and the agents receive it.
 */
@Immutable
public class ConnectionConfig {

    private final @NotNull ImmutableMap<String, Broker> brokers;
    private final @NotNull ImmutableMap<String, AgentContext> clientGroups;
    private final @NotNull ImmutableMap<String, MessageMatcher> waitPatterns;
    private final @NotNull ImmutableMap<String, AuthInfo> subscriptions;
    private final @NotNull ImmutableMap<String, Endpoint> topicGroups;
    private final @NotNull ImmutableList<ServerGroup> stages;
    private final int totalClientCount;

    public ConnectionConfig(
            final @NotNull ImmutableMap<String, Broker> brokers,
            final @NotNull ImmutableMap<String, AgentContext> clientGroups,
            final @NotNull ImmutableMap<String, MessageMatcher> waitPatterns,
            final @NotNull ImmutableMap<String, AuthInfo> subscriptions,
            final @NotNull ImmutableMap<String, Endpoint> topicGroups,
            final @NotNull ImmutableList<ServerGroup> stages,
            final int totalClientCount) {
        this.brokers = brokers;
        this.clientGroups = clientGroups;
        this.waitPatterns = waitPatterns;
        this.subscriptions = subscriptions;
        this.topicGroups = topicGroups;
        this.stages = stages;
        this.totalClientCount = totalClientCount;
    }

    /**
     * @return the brokers by broker id
     */
    public @NotNull ImmutableMap<String, Broker> getBrokers() {
        return brokers;
    }

    /**
     * @return the client groups by client group id
     */
    public @NotNull ImmutableMap<String, AgentContext> getClientGroups() {
        return clientGroups;
    }

    public @NotNull ImmutableMap<String, MessageMatcher> getWaitPatterns() {
        return waitPatterns;
    }

    public @NotNull ImmutableMap<String, AuthInfo> getSubscriptions() {
        return subscriptions;
    }

    public @NotNull ImmutableMap<String, Endpoint> getTopicGroups() {
        return topicGroups;
    }

    /**
     * @return the stages in scenario order
     */
    public @NotNull ImmutableList<ServerGroup> getStages() {
        return stages;
    }

    /**
     * @return the sum of the clients of all stages
     */
    public int getTotalClientCount() {
        return totalClientCount;
    }

    /**
     * @return the commands of all lifecycles, stage by stage
     */
    public @NotNull ImmutableList<Command> getCommands() {
        return stages.stream()
                .flatMap(stage -> stage.getClientSettings().stream())
                .flatMap(lifecycle -> lifecycle.getCommands().stream())
                .collect(ImmutableList.toImmutableList());
    }

    /**
     * @return the number of commands of all lifecycles, loop bodies counted once per repetition
     */
    public int getCommandCount() {
        return stages.stream()
                .flatMap(stage -> stage.getClientSettings().stream())
                .mapToInt(ClientSettings::getCommandCount)
                .sum();
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ConnectionConfig other = (ConnectionConfig) o;
        return totalClientCount == other.totalClientCount &&
                brokers.equals(other.brokers) &&
                clientGroups.equals(other.clientGroups) &&
                waitPatterns.equals(other.waitPatterns) &&
                subscriptions.equals(other.subscriptions) &&
                topicGroups.equals(other.topicGroups) &&
                stages.equals(other.stages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(brokers, clientGroups, waitPatterns, subscriptions, topicGroups, stages, totalClientCount);
    }
}
