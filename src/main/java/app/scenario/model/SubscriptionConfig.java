package app.scenario.model;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A subscription of the scenario: a topic group (optionally as a wildcard filter) or a topic filter.
 */
@Immutable
public class SubscriptionConfig {

    private final @NotNull String id;
    private final @Nullable String topicGroup;
    private final boolean wildCard;
    private final @Nullable String topicFilter;

    public SubscriptionConfig(
            final @NotNull String id,
            final @Nullable String topicGroup,
            final boolean wildCard,
            final @Nullable String topicFilter) {
        this.id = id;
        this.topicGroup = topicGroup;
        this.wildCard = wildCard;
        this.topicFilter = topicFilter;
    }

    public @NotNull String getId() {
        return id;
    }

    public @Nullable String getTopicGroup() {
        return topicGroup;
    }

    public boolean isWildCard() {
        return wildCard;
    }

    public @Nullable String getTopicFilter() {
        return topicFilter;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final SubscriptionConfig other = (SubscriptionConfig) o;
        return wildCard == other.wildCard &&
                id.equals(other.id) &&
                Objects.equals(topicGroup, other.topicGroup) &&
                Objects.equals(topicFilter, other.topicFilter);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, topicGroup, wildCard, topicFilter);
    }
}
