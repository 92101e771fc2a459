/*
 * Generates shardCount filter strings from a pattern once. It hands them out as equal-width slices
 * for sliceCount consumers, wrapping to the list's start when a slice overruns the end.
 */
package topicfilter;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;

import pattern.ids.PatternIdGenerator;

@Immutable
public class ShardedFilters implements FilterSource {

    @NotNull
    private final ImmutableList<String> filters;

    private final int shardCount;

    ShardedFilters(@NotNull final String pattern, final int offset, final int shardCount) {
        this.shardCount = shardCount;
        filters = new PatternIdGenerator(pattern, offset, shardCount).generateIds(shardCount, 0);
    }

    @Override
    @NotNull
    public List<String> slice(final int index, final int sliceCount) {
        // Example: shardCount 10 and sliceCount 3 give size 4; slice 2 spans 8 to 12 and yields
        // filters 8, 9, 0, 1 after the modulo wrap.
        final int size = (int) Math.ceil((double) shardCount / sliceCount);
        final int start = size * index;
        final int end = start + size;
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        for (int i = start; i < end; i++) {
            builder.add(filters.get(i % shardCount));
        }
        return builder.build();
    }
}
