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
public class ScenarioConfig {

    private final @NotNull ImmutableMap<String, Broker> brokers;
    private final @NotNull ImmutableMap<String, ClientGroupConfig> clientGroups;
    private final @NotNull ImmutableMap<String, MessageMatcher> waitPatterns;
    private final @NotNull ImmutableMap<String, SubscriptionConfig> subscriptions;
    private final @NotNull ImmutableMap<String, TopicGroupConfig> topicGroups;
    private final @NotNull ImmutableList<StageConfig> stages;
    private final int totalClientCount;

    public ScenarioConfig(
            final @NotNull ImmutableMap<String, Broker> brokers,
            final @NotNull ImmutableMap<String, ClientGroupConfig> clientGroups,
            final @NotNull ImmutableMap<String, MessageMatcher> waitPatterns,
            final @NotNull ImmutableMap<String, SubscriptionConfig> subscriptions,
            final @NotNull ImmutableMap<String, TopicGroupConfig> topicGroups,
            final @NotNull ImmutableList<StageConfig> stages,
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
    public @NotNull ImmutableMap<String, ClientGroupConfig> getClientGroups() {
        return clientGroups;
    }

    public @NotNull ImmutableMap<String, MessageMatcher> getWaitPatterns() {
        return waitPatterns;
    }

    public @NotNull ImmutableMap<String, SubscriptionConfig> getSubscriptions() {
        return subscriptions;
    }

    public @NotNull ImmutableMap<String, TopicGroupConfig> getTopicGroups() {
        return topicGroups;
    }

    /**
     * @return the stages in scenario order
     */
    public @NotNull ImmutableList<StageConfig> getStages() {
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
                .flatMap(stage -> stage.getLifecycles().stream())
                .flatMap(lifecycle -> lifecycle.getCommands().stream())
                .collect(ImmutableList.toImmutableList());
    }

    /**
     * @return the number of commands of all lifecycles, loop bodies counted once per repetition
     */
    public int getCommandCount() {
        return stages.stream()
                .flatMap(stage -> stage.getLifecycles().stream())
                .mapToInt(LifecycleConfig::getCommandCount)
                .sum();
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ScenarioConfig other = (ScenarioConfig) o;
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
