package pattern.ids;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.mifmif.common.regex.Generex;
import com.mifmif.common.regex.util.Iterator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Produces identifiers in the fixed order of a Generex iteration over the pattern. The first
 * offset matches are reserved: they are never returned and are skipped again on wrap-around.
 */
public class PatternIdGenerator {

    private static final @NotNull Logger log = LoggerFactory.getLogger(PatternIdGenerator.class);
    private static final @NotNull ImmutableMap<CharSequence, CharSequence> escapes =
            ImmutableMap.of(".", "\\.", "#", "\\#", "+", "\\+");
    private static final @NotNull ImmutableMap<CharSequence, CharSequence> unescapes =
            ImmutableMap.of("\\\\.", ".", "\\\\#", "#", "\\\\+", "+");
    /**
     * A fixed seed makes every instance built from the same pattern produce the same ID sequence.
     */
    private static final int seed =  1155869325;

    private final @NotNull Generex generex;
    private final @NotNull String pattern;
    private final int offset;
    private final int idCount;

    public PatternIdGenerator(@NotNull String pattern, final int offset, final int idCount) {
        this.pattern = escapePattern(pattern);
        this.offset = offset;
        generex = new Generex(this.pattern, new Random(seed));
        this.idCount = idCount;
    }

    /**
     * Generate N number of ids from the pattern, stored in an immutable list.
     *
     * @param requestedIds number of ids the list should have after generating.
     * @param firstId the index to start generating from. e.g. 10 would skip the first 10 ids.
     * @return a list of the requested generated ids.
     */
    public @NotNull ImmutableList<String> generateIds(final int requestedIds, final int firstId) {
        // The asserts below only run with -ea. The capacity check always runs.
        if(!hasCapacity()) {
            log.error("Pattern {} must be large enough to generate idCount {} ids.", pattern, idCount + offset);
            throw new IllegalStateException("Pattern must be large enough to generate idCount ids.");
        }
        assert requestedIds <= idCount : "Number of generated ids cant be greater than specified " +
                "idCount.";
        assert firstId <= idCount : "Offset for generated ids cant be greater than specified idCount.";

        // Let generex create clientid iterator.
        final int actualOffset = firstId + offset;
        final Iterator iterator = generex.iterator();

        // Determine how many items will wrap to the start of clientid array.
        final int front = requestedIds + actualOffset > idCount + offset ? (requestedIds + firstId) %
                idCount + offset : 0;

        // Create a list to forward cache clientids that will wrap (they start again at the offset)
        final List<String> wrapped = new ArrayList<>(front);
        for(int i = 0; i < front; i++) {
            final String id = iterator.next();
            if(i >= offset) {
                wrapped.add(id);
            }
        }

        // Advance the iterator up to the start of the ids.
        for(int i = front; i < actualOffset; i++) {
            iterator.next();
        }

        // Create immutable clientid list from iterator.
        final ImmutableList.Builder<String> ids = ImmutableList.builderWithExpectedSize(requestedIds);
        // Stops at the end of the range, so at most idCount IDs are returned.
        for(int i = Math.max(actualOffset, front); i < idCount + offset && i < actualOffset + requestedIds; i++) {
            ids.add(iterator.next());
        }

        // Append any cached clientids to the end of the list.
        ids.addAll(wrapped);
        return ids.build();
    }

    /**
     * An infinite pattern, or one whose match count comes back negative, is treated as large
     * enough.
     */
    public boolean hasCapacity() {
        if(generex.isInfinite() || generex.matchedStringsSize() < 0) {
            return true;
        }
        return generex.matchedStringsSize() >= idCount + offset;
    }

    /**
     * Makes '.', '#' and '+' literal. For example, "a.b" becomes "a\.b", while an already escaped
     * "a\.b" turns back into "a.b", where the dot matches any character.
     */
    private @NotNull String escapePattern(@NotNull String pattern) {
        if(pattern.isEmpty()) {
            return pattern;
        }
        // Escape characters.
        for(Map.Entry<CharSequence, CharSequence> escapePairs : escapes.entrySet()) {
            pattern = pattern.replace(escapePairs.getKey(), escapePairs.getValue());
        }
        // Remove double escaping.
        for(Map.Entry<CharSequence, CharSequence> unescapesPair : unescapes.entrySet()) {
            pattern = pattern.replace(unescapesPair.getKey(), unescapesPair.getValue());
        }
        return pattern;
    }
}
