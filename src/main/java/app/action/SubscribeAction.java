/*
 * Describes a subscribe step as a list of subscription ids, a list of topic filters, one QoS for
 * the request and an acknowledgement delay, reported as the SUBSCRIBE command type. Both lists are
 * Guava immutable lists, and equality and hashing use all four fields.
 */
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

    private final @NotNull ImmutableList<String> subscriptionIds;
    private final @NotNull ImmutableList<TopicFilter> subscriptions;
    private final @NotNull MqttQos qos;
    /**
     * A single delay shared by the whole step. The constructor accepts any long, including zero or
     * negative values.
     */
    private final long ackDelay;

    public SubscribeAction(
            final @NotNull ImmutableList<String> subscriptionIds,
            final @NotNull ImmutableList<TopicFilter> subscriptions,
            final @NotNull MqttQos qos,
            final long ackDelay) {
        this.subscriptionIds = subscriptionIds;
        this.subscriptions = subscriptions;
        this.qos = qos;
        this.ackDelay = ackDelay;
    }

    @Override
    public @NotNull CommandType type() {
        return CommandType.SUBSCRIBE;
    }

    public @NotNull ImmutableList<String> getSubscriptionIds() {
        return subscriptionIds;
    }

    public @NotNull ImmutableList<TopicFilter> getSubscriptions() {
        return subscriptions;
    }

    public @NotNull MqttQos getQos() {
        return qos;
    }

    public long getAckDelay() {
        return ackDelay;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof SubscribeAction)) return false;
        final SubscribeAction other = (SubscribeAction) o;
        // List equality is positional, so the same filters in a different order make two subscribe
        // steps unequal. qos is an enum from the HiveMQ client and is compared with ==.
        return subscriptionIds.equals(other.subscriptionIds) &&
                subscriptions.equals(other.subscriptions) &&
                qos == other.qos &&
                ackDelay == other.ackDelay;
    }

    @Override
    public int hashCode() {
        return Objects.hash(subscriptionIds, subscriptions, qos, ackDelay);
    }
}
