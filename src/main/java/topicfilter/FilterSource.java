/*
 * Declares slice, which returns a non-null string list for an index and count.
 */
package topicfilter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface FilterSource {

    @NotNull
    List<String> slice(final int index, final int sliceCount);
}
