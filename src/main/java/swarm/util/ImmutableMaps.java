/*
 * Turns a map keyed by QName into an immutable map keyed by each QName's string form, with the
 * values unchanged.
 */
package swarm.util;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.xml.namespace.QName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImmutableMaps {
    public static @NotNull ImmutableMap<String, String> stringifyKeys(final @Nullable Map<QName, String> qNameStringMap){

        // A null input gives an empty map rather than null.
        if (qNameStringMap == null) {
            return ImmutableMap.of();
        }

        final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        for (final Map.Entry<QName, String> props : qNameStringMap.entrySet()) {
            // The Guava builder rejects null values, so a null value in the input throws here.
            builder.put(props.getKey().toString(), props.getValue());
        }

        return builder.build();
    }
}
