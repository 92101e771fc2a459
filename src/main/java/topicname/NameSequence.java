/*
 * Holds a fixed list of names generated from a pattern and returns them by position, wrapping
 * indexes that run past the end.
 */
package topicname;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.NotNull;

import pattern.ids.PatternIdGenerator;

public class NameSequence {

    @NotNull
    private final ImmutableList<String> names;

    NameSequence(@NotNull final String pattern, final int offset, final int nameCount) {
        names = new PatternIdGenerator(pattern, offset, nameCount).generateIds(nameCount, 0);
    }

    @NotNull
    public String nameAt(final int index) {
        // Example: with 10 names, index 11 returns name 1; a negative index leaves a negative
        // remainder, and get throws IndexOutOfBoundsException.
        return names.get(index % names.size());
    }
}
