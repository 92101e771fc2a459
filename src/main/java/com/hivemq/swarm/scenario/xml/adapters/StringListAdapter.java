/*
 * Splits a whitespace-separated XML text value into a list of strings for JAXB. Unmarshal goes
 * through parseStringList and marshal through formatStringList.
 */
package com.hivemq.swarm.scenario.xml.adapters;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang.NotImplementedException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringListAdapter
        extends XmlAdapter<String, List<String>> {
    /**
     * For non-blank input this returns a fixed-size list backed by the split array, and otherwise
     * List.of(), so callers cannot add elements to either result.
     */
    @NotNull
    public List<String> parseStringList(@Nullable String v) {
        // Null, empty and whitespace-only input all give an empty list rather than a list holding
        // one empty string. The trim before the split stops leading space from producing an empty
        // first token, so " a  b " gives [a, b].
        if ((v == null) || v.isBlank()) {
            return List.of();
        }

        // Going to use whitespace as delimiter
        return Arrays.asList(v.trim().split("\\s+"));
    }

    @NotNull
    public String formatStringList(@Nullable List<String> v) {
        throw new NotImplementedException();
    }

    @Override
    public @NotNull String marshal(@Nullable List<String> v) {
        return formatStringList(v);
    }

    @Override
    public @NotNull List<String> unmarshal(@Nullable String v) {
        return parseStringList(v);
    }
}
