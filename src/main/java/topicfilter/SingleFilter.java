/*
 * Implements FilterSource with one pattern kept in an immutable single-element list.
 */
package topicfilter;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;

@Immutable
public class SingleFilter implements FilterSource {

    @NotNull
    private final ImmutableList<@NotNull String> filters;

    SingleFilter(@NotNull final String pattern) {
        filters = ImmutableList.of(pattern);
    }

    @Override
    @NotNull
    public List<String> slice(final int index, final int sliceCount) {
        // Ignores both arguments, so every slice, whatever its index or count, gets the same one
        // pattern.
        return filters;
    }
}
