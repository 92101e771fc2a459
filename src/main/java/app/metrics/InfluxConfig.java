/*
 * Holds the settings for reporting metrics to InfluxDB: host, database, auth string, name prefix,
 * tags and reporting interval. Instances come only from the nested Builder. Its defaults are an
 * empty prefix, empty tags and AgentMetrics.DEFAULT_INTERVAL, so createDefault yields a usable
 * config with host, database and auth string left null. The build step rejects a null prefix, tags
 * or interval with IllegalStateException, and the finished object has no setters.
 */
package app.metrics;

import com.google.common.collect.ImmutableMap;

import java.time.Duration;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration settings for the InfluxDB connection
 */
public class InfluxConfig {

    /**
     * Host, database and auth string stay null unless their builder setters were called, as in
     * createDefault, so readers must handle their absence.
     */
    private final @Nullable String host;
    private final @Nullable String database;
    private final @Nullable String authString;
    private final @NotNull String prefix;
    private final @NotNull Map<String, String> tags;
    private final @NotNull Duration interval;

    private InfluxConfig(final @Nullable String host,
                         final @Nullable String database,
                         final @Nullable String authString,
                         final @NotNull String prefix,
                         final @NotNull Map<String, String> tags,
                         final @NotNull Duration interval) {
        this.host = host;
        this.database = database;
        this.authString = authString;
        this.prefix = prefix;
        this.tags = tags;
        this.interval = interval;
    }

    public @Nullable String getHost() {
        return host;
    }

    public @Nullable String getDatabase() {
        return database;
    }

    public @Nullable String getAuthString() {
        return authString;
    }

    public @NotNull String getPrefix() {
        return prefix;
    }

    /**
     * Returns the same map reference that was given to setTags; no copy is made here, so a mutable
     * map passed in can still change afterwards.
     */
    public @NotNull Map<String, String> getTags() {
        return tags;
    }

    public @NotNull Duration getInterval() {
        return interval;
    }

    public static @NotNull InfluxConfig createDefault() {
        return InfluxConfig.builder().build();
    }

    public static @NotNull Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private @Nullable String host;
        private @Nullable String database;
        private @Nullable String authString;
        /**
         * These defaults make a bare builder valid: an empty prefix and an empty immutable tag
         * map.
         */
        private @Nullable String prefix = "";
        private @Nullable Map<String, String> tags = ImmutableMap.of();
        private @Nullable Duration interval = AgentMetrics.DEFAULT_INTERVAL;

        private Builder() {
        }

        /**
         * Only the three fields with defaults are checked. They are null only if a setter was
         * passed null, and that then fails here with IllegalStateException rather than later in a
         * consumer.
         */
        public @NotNull InfluxConfig build() {
            if (prefix == null) {
                throw new IllegalStateException("InfluxDB prefix must be configured.");
            }
            if (tags == null) {
                throw new IllegalStateException("InfluxDB tags must be configured.");
            }
            if (interval == null) {
                throw new IllegalStateException("InfluxDB interval must be configured.");
            }
            return new InfluxConfig(host, database, authString, prefix, tags, interval);
        }

        public @NotNull Builder setHost(final @Nullable String host) {
            this.host = host;
            return this;
        }

        public @NotNull Builder setDatabase(final @Nullable String database) {
            this.database = database;
            return this;
        }

        public @NotNull Builder setAuthString(final @Nullable String authString) {
            this.authString = authString;
            return this;
        }

        public @NotNull Builder setPrefix(final @NotNull String prefix) {
            this.prefix = prefix;
            return this;
        }


        public @NotNull Builder setTags(final @NotNull Map<String, String> tags) {
            this.tags = tags;
            return this;
        }


        public @NotNull Builder setInterval(final @NotNull Duration interval) {
            this.interval = interval;
            return this;
        }
    }
}
