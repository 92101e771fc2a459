package app.scenario.model;

import com.hivemq.client.mqtt.MqttVersion;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A client group of the scenario.
 */
@Immutable
public final class ClientGroupConfig {

    private final @NotNull String id;
    private final int count;
    private final int clientIdOffset;
    private final @NotNull String clientIdPattern;
    private final @NotNull MqttVersion version;

    private ClientGroupConfig(
            final @NotNull String id,
            final int count,
            final int clientIdOffset,
            final @NotNull String clientIdPattern,
            final @NotNull MqttVersion version) {
        this.id = id;
        this.count = count;
        this.clientIdOffset = clientIdOffset;
        this.clientIdPattern = clientIdPattern;
        this.version = version;
    }

    public static @NotNull Builder builder() {
        return new Builder();
    }

    public @NotNull String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public int getClientIdOffset() {
        return clientIdOffset;
    }

    public @NotNull String getClientIdPattern() {
        return clientIdPattern;
    }

    public @NotNull MqttVersion getVersion() {
        return version;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ClientGroupConfig other = (ClientGroupConfig) o;
        return count == other.count &&
                clientIdOffset == other.clientIdOffset &&
                id.equals(other.id) &&
                clientIdPattern.equals(other.clientIdPattern) &&
                version == other.version;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, count, clientIdOffset, clientIdPattern, version);
    }

    public static class Builder {
        private @Nullable String id;
        private int count;
        private int clientIdOffset;
        private @Nullable String clientIdPattern;
        private @Nullable MqttVersion version;

        private Builder() {
        }

        public @NotNull Builder setId(final @NotNull String id) {
            this.id = id;
            return this;
        }

        public @NotNull Builder setCount(final int count) {
            this.count = count;
            return this;
        }

        public @NotNull Builder setClientIdPatternOffset(final int clientIdOffset) {
            this.clientIdOffset = clientIdOffset;
            return this;
        }

        public @NotNull Builder setClientIdPattern(final @NotNull String clientIdPattern) {
            this.clientIdPattern = clientIdPattern;
            return this;
        }

        public @NotNull Builder setMqttVersion(final @NotNull MqttVersion version) {
            this.version = version;
            return this;
        }

        public @NotNull ClientGroupConfig build() {
            if (id == null || clientIdPattern == null || version == null) {
                throw new IllegalArgumentException("A client group needs an id, a clientIdPattern and an MQTT version");
            }
            return new ClientGroupConfig(id, count, clientIdOffset, clientIdPattern, version);
        }
    }
}
