package app.action;

import topic.TopicFilter;

import com.google.common.collect.ImmutableList;
import com.hivemq.client.mqtt.datatypes.MqttQos;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class SubscribeAction extends Command {

    private final @NotNull ImmutableList<String> topicFilters;
    private final @NotNull ImmutableList<TopicFilter> subscriptions;
    private final @NotNull MqttQos qos;
    private final long subscriptionIdentifier;

    public SubscribeAction(
            final @NotNull ImmutableList<String> topicFilters,
            final @NotNull ImmutableList<TopicFilter> subscriptions,
            final @NotNull MqttQos qos,
            final long subscriptionIdentifier) {
        this.topicFilters = topicFilters;
        this.subscriptions = subscriptions;
        this.qos = qos;
        this.subscriptionIdentifier = subscriptionIdentifier;
    }

    @Override
    public @NotNull CommandType type() {
        return CommandType.SUBSCRIBE;
    }

    public @NotNull ImmutableList<String> getTopicFilters() {
        return topicFilters;
    }

    public @NotNull ImmutableList<TopicFilter> getSubscriptions() {
        return subscriptions;
    }

    public @NotNull MqttQos getQos() {
        return qos;
    }

    public long getSubscriptionIdentifier() {
        return subscriptionIdentifier;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof SubscribeAction)) return false;
        final SubscribeAction other = (SubscribeAction) o;
        return topicFilters.equals(other.topicFilters) &&
                subscriptions.equals(other.subscriptions) &&
                qos == other.qos &&
                subscriptionIdentifier == other.subscriptionIdentifier;
    }

    @Override
    public int hashCode() {
        return Objects.hash(topicFilters, subscriptions, qos, subscriptionIdentifier);
    }
}
