package app.scenario.model;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A topic group of the scenario.
 */
@Immutable
public class TopicGroupConfig {

    private final @NotNull String id;
    private final @NotNull String topicNamePattern;
    private final int topicNamePatternOffset;
    private final int count;

    public TopicGroupConfig(
            final @NotNull String id,
            final @NotNull String topicNamePattern,
            final int topicNamePatternOffset,
            final int count) {
        this.id = id;
        this.topicNamePattern = topicNamePattern;
        this.topicNamePatternOffset = topicNamePatternOffset;
        this.count = count;
    }

    public @NotNull String getId() {
        return id;
    }

    public @NotNull String getTopicNamePattern() {
        return topicNamePattern;
    }

    public int getTopicNamePatternOffset() {
        return topicNamePatternOffset;
    }

    public int getCount() {
        return count;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final TopicGroupConfig other = (TopicGroupConfig) o;
        return topicNamePatternOffset == other.topicNamePatternOffset &&
                count == other.count &&
                id.equals(other.id) &&
                topicNamePattern.equals(other.topicNamePattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, topicNamePattern, topicNamePatternOffset, count);
    }
}
