/*
 * Holds the patterns that describe which message to wait for: a required wait pattern, an optional
 * topic name pattern or topic filter, and a message pattern. Instances come only from the nested
 * Builder, whose build method enforces which fields must or may be set, and they are compared by
 * value.
 */
package app.scenario.model;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public final class MessageMatcher {

    private final @NotNull String waitPattern;
    private final @Nullable String topicNamePattern;
    private final @Nullable String topicFilter;
    /**
     * Never null in a built instance, since build rejects a null value even though the builder
     * setter accepts one.
     */
    private final @NotNull String messagePattern;

    private MessageMatcher(
            final @NotNull String waitPattern,
            final @Nullable String topicNamePattern,
            final @Nullable String topicFilter,
            final @NotNull String messagePattern) {
        this.waitPattern = waitPattern;
        this.topicNamePattern = topicNamePattern;
        this.topicFilter = topicFilter;
        this.messagePattern = messagePattern;
    }

    public @NotNull String getWaitPattern() {
        return waitPattern;
    }

    public @Nullable String getTopicNamePattern() {
        return topicNamePattern;
    }

    public @Nullable String getTopicFilter() {
        return topicFilter;
    }

    public @NotNull String getMessagePattern() {
        return messagePattern;
    }

    public static @NotNull Builder newBuilder() {
        return new Builder();
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof; because the class is final, both would accept the
        // same objects here.
        if (o == null || getClass() != o.getClass()) return false;
        final MessageMatcher other = (MessageMatcher) o;
        return waitPattern.equals(other.waitPattern) &&
                Objects.equals(topicNamePattern, other.topicNamePattern) &&
                Objects.equals(topicFilter, other.topicFilter) &&
                Objects.equals(messagePattern, other.messagePattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(waitPattern, topicNamePattern, topicFilter, messagePattern);
    }

    /**
     * Mutable and chained: each setter overwrites the previous value and returns the same builder,
     * and build does not reset it, so one builder can produce several matchers from its current
     * state.
     */
    public static class Builder {
        private @Nullable String waitPattern;
        private @Nullable String topicNamePattern;
        private @Nullable String topicFilter;
        /**
         * Defaults to ".*", so a matcher can be built without calling setMessagePattern;
         * explicitly setting null makes build fail.
         */
        private @Nullable String messagePattern = ".*";

        private Builder() {
        }

        public @NotNull Builder setWaitPattern(final @NotNull String waitPattern) {
            this.waitPattern = waitPattern;
            return this;
        }

        public @NotNull Builder setTopicNamePattern(final @Nullable String topicNamePattern) {
            this.topicNamePattern = topicNamePattern;
            return this;
        }

        public @NotNull Builder setTopicFilter(final @Nullable String topicFilter) {
            this.topicFilter = topicFilter;
            return this;
        }

        public @NotNull Builder setMessagePattern(final @Nullable String messagePattern) {
            this.messagePattern = messagePattern;
            return this;
        }

        public @NotNull MessageMatcher build() {
            if (waitPattern == null) {
                throw new IllegalArgumentException("A waitPattern must be set");
            }
            if (messagePattern == null) {
                throw new IllegalArgumentException("A messagePattern must be set");
            }
            // The two topic fields are mutually exclusive but both may stay null; e.g.
            // setTopicNamePattern("a").setTopicFilter("b") throws here, while resetting either one
            // to null first lets the build pass.
            if (topicNamePattern != null && topicFilter != null) {
                throw new IllegalArgumentException("Only one of topicNamePattern or topicFilter may be set");
            }
            return new MessageMatcher(waitPattern, topicNamePattern, topicFilter, messagePattern);
        }
    }
}
