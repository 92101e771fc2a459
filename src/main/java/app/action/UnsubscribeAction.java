/*
 * Describes an unsubscribe step by the subscription ids and topic filters to drop, reported as the
 * UNSUBSCRIBE command type. It mirrors SubscribeAction without the QoS or delay, and equality and
 * hashing use only the two immutable lists.
 */
package app.action;

import topic.TopicFilter;

import com.google.common.collect.ImmutableList;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class UnsubscribeAction extends Command {

    private final @NotNull ImmutableList<String> subscriptionIds;
    private final @NotNull ImmutableList<TopicFilter> subscriptions;

    public UnsubscribeAction(
            final @NotNull ImmutableList<String> subscriptionIds,
            final @NotNull ImmutableList<TopicFilter> subscriptions) {
        this.subscriptionIds = subscriptionIds;
        this.subscriptions = subscriptions;
    }

    @Override
    public @NotNull CommandType type() {
        return CommandType.UNSUBSCRIBE;
    }

    public @NotNull ImmutableList<String> getSubscriptionIds() {
        return subscriptionIds;
    }

    public @NotNull ImmutableList<TopicFilter> getSubscriptions() {
        return subscriptions;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof UnsubscribeAction)) return false;
        final UnsubscribeAction other = (UnsubscribeAction) o;
        // Both lists compare element by element in order, so [a, b] and [b, a] are different
        // steps. Either list may be empty, and two empty lists compare equal.
        return subscriptionIds.equals(other.subscriptionIds) && subscriptions.equals(other.subscriptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(subscriptionIds, subscriptions);
    }
}
