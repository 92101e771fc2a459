/*
 * Reads configuration values by name from an injected EnvironmentProvider and offers typed
 * accessors. Missing or unusable values fall back to caller-supplied defaults, and parse failures
 * are logged as warnings. Numbers are parsed with the default-locale NumberFormat, which reads the
 * longest leading number, so "12abc" yields 12. getSubProperties collects every entry under a key
 * prefix.
 */
package swarm.util;

import com.google.common.collect.Maps;

import java.text.NumberFormat;
import java.text.ParseException;
import java.time.Duration;
import java.util.Map;
import java.util.Objects;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class Environment {
    private static final @NotNull Logger log = LoggerFactory.getLogger(Environment.class);

    private final @NotNull EnvironmentProvider source;
    final @NotNull NumberFormat numberFormat;

    public Environment(@NotNull final EnvironmentProvider source) {
        this.source = source;
        numberFormat = NumberFormat.getInstance();
    }

    public boolean hasValue(final @NotNull String name) {
        final String value = source.getProperty(name);
        // A blank value counts as absent here.
        return value != null && !value.isBlank();
    }

    public @Nullable String getString(final @NotNull String name) {
        return source.getProperty(name);
    }

    public @NotNull String getStringOrDefault(final @NotNull String name, final @NotNull String defaultValue) {
        final String value = Objects.requireNonNullElse(getString(name), defaultValue);
        // Only an empty string falls back, so whitespace is returned as is, unlike in hasValue.
        if (value.isEmpty()) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Returns null only when the name is absent. A blank or non-numeric value throws
     * ParseException.
     */
    public @Nullable Number getNumber(final @NotNull String name) throws ParseException {
        final String value = getString(name);
        if (value == null) {
            return null;
        }
        return numberFormat.parse(value);
    }

    public @NotNull Number getNumberOrDefault(final @NotNull String name, final @NotNull Number defaultValue) {
        final String value = getString(name);
        if (value == null || value.isBlank()) {
            return defaultValue;
        }

        try {
            return numberFormat.parse(value);
        } catch (final @NotNull ParseException e) {
            log.warn("Could not parse number {} using default {}", value, defaultValue);
            return defaultValue;
        }
    }

    public @NotNull Duration getDurationOrDefault(final @NotNull String name, final @NotNull Duration defaultValue) {
        final String value = getString(name);
        if (value == null || value.isBlank()) {
            return defaultValue;
        }

        try {
            // The number is taken as whole seconds. intValue truncates, so "1.9" gives one second
            // in a locale using "." as the decimal separator.
            return Duration.ofSeconds(numberFormat.parse(value).intValue());
        } catch (final @NotNull ParseException e) {
            log.warn("Could not parse number {} using default {}", value, defaultValue);
            return defaultValue;
        }
    }

    /**
     * Keys lose the prefix: with prefix "mqtt.", "mqtt.host" becomes "host", and a key equal to
     * the prefix becomes "".
     */
    public @NotNull Map<String, String> getSubProperties(final @NotNull String prefix) {
        final Map<String, String> subProperties = Maps.newHashMap();
        for (final Map.Entry<String, String> entry : source.getProperties().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                subProperties.put(entry.getKey().substring(prefix.length()), entry.getValue());
            }
        }
        return subProperties;
    }

    public interface EnvironmentProvider {
        @NotNull
        Map<String, String> getProperties();

        @Nullable
        String getProperty(final @NotNull String name);
    }
}
