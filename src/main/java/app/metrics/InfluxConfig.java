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

    private final @Nullable String database;
    private final @Nullable String username;
    private final @Nullable String password;
    private final @NotNull String prefix;
    private final @NotNull Map<String, String> tags;
    private final @NotNull Duration interval;

    private InfluxConfig(final @Nullable String database,
                         final @Nullable String username,
                         final @Nullable String password,
                         final @NotNull String prefix,
                         final @NotNull Map<String, String> tags,
                         final @NotNull Duration interval) {
        this.database = database;
        this.username = username;
        this.password = password;
        this.prefix = prefix;
        this.tags = tags;
        this.interval = interval;
    }

    public @Nullable String getDatabase() {
        return database;
    }

    public @Nullable String getUsername() {
        return username;
    }

    public @Nullable String getPassword() {
        return password;
    }

    public @NotNull String getPrefix() {
        return prefix;
    }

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
        private @Nullable String database;
        private @Nullable String username;
        private @Nullable String password;
        private @Nullable String prefix = "";
        private @Nullable Map<String, String> tags = ImmutableMap.of();
        private @Nullable Duration interval = AgentMetrics.DEFAULT_INTERVAL;

        private Builder() {
        }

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
            return new InfluxConfig(database, username, password, prefix, tags, interval);
        }

        public @NotNull Builder setDatabase(final @Nullable String database) {
            this.database = database;
            return this;
        }

        public @NotNull Builder setUsername(final @Nullable String username) {
            this.username = username;
            return this;
        }

        public @NotNull Builder setPassword(final @Nullable String password) {
            this.password = password;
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
