package app.scenario.model;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A broker of the scenario: address, port and transport.
 */
@Immutable
public class Broker {

    private final @NotNull String address;
    private final int port;
    private final @NotNull Transport transport;

    public Broker(
            final @NotNull String address,
            final int port,
            final @NotNull Transport transport) {
        this.address = address;
        this.port = port;
        this.transport = transport;
    }

    public @NotNull String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public @NotNull Transport getTransport() {
        return transport;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Broker other = (Broker) o;
        return port == other.port && address.equals(other.address) && transport == other.transport;
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, port, transport);
    }

    /**
     * The transport of a broker; the ordinal is its value on the wire.
     */
    public enum Transport {
        TCP,
        TLS;

        public static @NotNull Transport fromValue(final byte value) {
            return values()[value];
        }
    }
}
