/*
 * Produces topic names for the clients of a topic group, each client stepping round-robin through
 * its own stretch of the group's names. A counter per topic group and client index sits in a
 * concurrent map that nothing here removes from. The name lists, built from pattern, size and
 * offset, sit in a size- and time-bounded cache. nameFor combines the two, so a rebuilt list
 * continues from the counter's current position.
 */
package topicname;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.Immutable;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import topic.TopicGroup;

@Singleton
public class NameGenerator {

    @NotNull
    private static final Logger logger = LoggerFactory.getLogger(NameGenerator.class);

    @NotNull
    private final Cache<String, NameSequence> cache;

    @NotNull
    private final ConcurrentHashMap<CacheKey, SliceCounter> sequences;

    @Inject
    public NameGenerator() {
        cache =
                CacheBuilder
                        .newBuilder()
                        .maximumSize(100)
                        .expireAfterAccess(10, TimeUnit.MINUTES)
                        .build();

        sequences = new ConcurrentHashMap<>();
    }

    @NotNull
    public String nameFor(@NotNull final TopicGroup topicGroup, final int clientIndex) {

        // computeIfAbsent creates at most one counter per key, so concurrent callers for the same
        // client share one position.
        final SliceCounter counter = sequences.computeIfAbsent(new CacheKey(topicGroup, clientIndex), SliceCounter::new);

        return
                sequenceFor(topicGroup.getPattern(), topicGroup.getTopicGroupSize(), topicGroup.getPatternOffset())
                        .nameAt(counter.nextIndex());
    }

    @NotNull
    private NameSequence sequenceFor(@NotNull final String pattern, final int topicGroupSize, final int patternOffset) {
        try {
            // The string key joins pattern, group size and offset; NameSequence takes offset
            // before count, the reverse of this method's parameter order.
            return cache.get(pattern + "/" + topicGroupSize + "/" + patternOffset, () -> new NameSequence(pattern, patternOffset, topicGroupSize));
        } catch (final ExecutionException e) {
            logger.error("could not initialize TopicNameGenerator for pattern {}", pattern);
            throw new RuntimeException(e);
        }
    }

    @Immutable
    static final class CacheKey {

        private final int index;

        @NotNull
        private final TopicGroup source;

        private CacheKey(@NotNull final TopicGroup source, final int index) {
            this.source = source;
            this.index = index;
        }

        @Override
        public boolean equals(@Nullable final Object o) {

            if (this == o) {
                return true;
            }

            if (!(o instanceof CacheKey)) {
                return false;
            }

            final CacheKey other = (CacheKey) o;

            // Key equality rests on TopicGroup's own equals and hashCode.
            return index == other.index && source.equals(other.source);
        }

        @Override
        public int hashCode() {
            return Objects.hash(index, source);
        }
    }

    static final class SliceCounter {

        private int next = 0;

        private final int period;

        private final int offset;

        public SliceCounter(@NotNull final CacheKey key) {

            final int clientGroupSize = key.source.getClientGroupSize();
            // Example: 10 topics and 4 clients give period ceil(2.5) = 3, so client 3 gets offset
            // 9.
            period = (int) Math.ceil((double) key.source.getTopicGroupSize() / clientGroupSize);
            offset = period * key.index;
        }

        // cycles through this client's own slice of the topic group
        private synchronized int nextIndex() {
            // Postfix ++ and % bind before +, so this is offset + (next % period): offset 9 and
            // period 3 return 9, 10, 11, 9. NameSequence's modulo then folds 10 and 11 back to
            // names 0 and 1. Being synchronized gives concurrent callers on one counter distinct
            // steps.
            return offset + next++ % period;
        }
    }
}
