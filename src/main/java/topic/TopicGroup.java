/*
 * Holds a topic pattern, a non-negative offset into it and the sizes of a topic group and a client
 * group as one immutable value. Instances are normally made through builder(). Its build() checks
 * the inputs and asks a PatternIdGenerator whether the pattern can expand to the requested number
 * of topic names before it creates the group. Equality and hashing both use all four fields.
 */
package topic;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pattern.ids.PatternIdGenerator;

@Immutable
public class TopicGroup {

    private static final
    @NotNull Logger LOG = LoggerFactory.getLogger(TopicGroup.class);
    private final @NotNull String pattern;
    private final int patternOffset;
    private final int topicGroupSize;
    private final int clientGroupSize;

    /**
     * Stores the values as given; none of the checks in build() run here.
     */
    public TopicGroup(
            @NotNull String pattern,
            int patternOffset,
            int topicGroupSize,
            int clientGroupSize) {
        this.pattern = pattern;
        this.patternOffset = patternOffset;
        this.topicGroupSize = topicGroupSize;
        this.clientGroupSize = clientGroupSize;
    }

    public @NotNull String getPattern() {
        return pattern;
    }

    public int getPatternOffset() {
        return patternOffset;
    }

    public int getTopicGroupSize() {
        return topicGroupSize;
    }

    public int getClientGroupSize() {
        return clientGroupSize;
    }

    public static @NotNull Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means an instance of a subclass never
        // equals a TopicGroup.
        if (o == null || getClass() != o.getClass()) return false;

        final TopicGroup that = (TopicGroup) o;

        return topicGroupSize == that.topicGroupSize && patternOffset == that.patternOffset && clientGroupSize == that.clientGroupSize && pattern.equals(that.pattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pattern, patternOffset, topicGroupSize, clientGroupSize);
    }

    /**
     * Each setter returns this same builder so calls can be chained before build().
     */
    public static class Builder {
        private @Nullable String pattern = null;
        private int patternOffset = 0;
        /**
         * Starts at -1 so an unset size fails the check in build(); the default client group size
         * of zero fails in the same way.
         */
        private int topicGroupSize = -1;
        private int clientGroupSize = 0;

        private Builder() {
        }

        public @NotNull Builder setPattern(final @NotNull String pattern) {
            this.pattern = pattern;
            return this;
        }

        public @NotNull Builder setPatternOffset(final int offset) {
            patternOffset = offset;
            return this;
        }

        public @NotNull Builder setTopicGroupSize(final int topicGroupSize) {
            this.topicGroupSize = topicGroupSize;
            return this;
        }

        public @NotNull Builder setClientGroupSize(final int clientGroupSize) {
            this.clientGroupSize = clientGroupSize;
            return this;
        }

        public @NotNull TopicGroup build() {

            // These three checks run only when the JVM has assertions enabled, unlike the offset
            // and capacity checks below, which always run.
            assert pattern != null : "A pattern must be set";
            assert topicGroupSize > 0 : "The topic group size must be larger than zero";
            assert clientGroupSize > 0 : "The client group size must be larger than zero";

            if (patternOffset < 0) {
                throw new IllegalArgumentException(
                        "The topicNamePatternOffset (" + patternOffset + ") must not be negative");
            }

            // With size 10, the generator must confirm the pattern can expand to 10 topic names
            // from the offset; otherwise the error is logged and build() throws without returning
            // a group.
            if (!new PatternIdGenerator(pattern, patternOffset, topicGroupSize).hasCapacity()) {
                LOG.error("the pattern {} can not expand to {} topic names", pattern, topicGroupSize);
                throw new IllegalStateException("pattern too small");
            }

            return new TopicGroup(pattern, patternOffset, topicGroupSize, clientGroupSize);
        }
    }
}
