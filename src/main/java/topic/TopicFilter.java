/*
 * Immutable description of a subscription target: a topic name pattern with a non-negative offset,
 * or a literal filter, plus a topic count. Callers set values on Builder, and build() checks the
 * offset only when no filter is given. equals and hashCode cover all four fields, with the two
 * nullable strings compared null-safely.
 */
package topic;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class TopicFilter {
    private final @Nullable String pattern;
    private final int patternOffset;

    private final @Nullable String filter;
    /**
     * Holds -1 when setTopicCount was never called on the builder.
     */
    private final int topicCount;

    private TopicFilter(
            final @Nullable String pattern,
            final int patternOffset,
            final @Nullable String filter,
            final int topicCount) {
        this.pattern = pattern;
        this.patternOffset = patternOffset;
        this.topicCount = topicCount;
        this.filter = filter;
    }

    public @Nullable String
    getPattern() {
        return pattern;
    }

    public int getPatternOffset() {
        return patternOffset;
    }

    public @Nullable String getFilter() {
        return filter;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public static @NotNull Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final TopicFilter that = (TopicFilter) o;

        // Objects.equals is used for the nullable fields, so two filters that both lack a pattern,
        // or both lack a filter, can still compare equal.
        return topicCount == that.topicCount &&
                Objects.equals(pattern, that.pattern) &&
                patternOffset == that.patternOffset &&
                Objects.equals(filter, that.filter);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pattern, patternOffset, filter, topicCount);
    }

    public static class Builder {
        private @Nullable String pattern;
        private int patternOffset;
        private @Nullable String filter;
        /**
         * This default of -1 is passed to the built object unless setTopicCount overrides it.
         */
        private int topicCount = -1;

        private Builder() {
        }

        public @NotNull Builder setPattern(final @Nullable String pattern) {
            this.pattern = pattern;
            return this;
        }

        public @NotNull Builder setPatternOffset(final int offset) {
            patternOffset = offset;
            return this;
        }

        public @NotNull Builder setFilter(final @Nullable String filter) {
            this.filter = filter;
            return this;
        }

        public @NotNull Builder setTopicCount(final int topicCount) {
            this.topicCount = topicCount;
            return this;
        }

        public @NotNull TopicFilter build() {
            // The assert only runs when the JVM has assertions enabled; otherwise a builder with
            // neither value set still builds.
            assert pattern != null || filter != null : "Either a pattern or a filter must be set";

            // The offset is only validated when there is no literal filter. A pattern with offset
            // -2 and no filter throws, while the same offset with a filter set is accepted.
            if (filter == null) {
                if (patternOffset < 0) {
                    throw new IllegalArgumentException(
                            "The topicNamePatternOffset (" + patternOffset + ") must not be negative");
                }
            }

            return new TopicFilter(pattern, patternOffset, filter, topicCount);
        }
    }

}
