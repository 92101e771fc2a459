/*
 * Extends a broker address, port and transport with a websocket path. Equality first defers to
 * Broker.equals and then requires the same path.
 */
package app.scenario.model;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class WebsocketBroker extends Broker {

    public static final String PROTOCOL_NAME = "mqtt";
    public static final int PROTOCOL_VERSION = 1;

    /**
     * Must not be null, since equals calls path.equals on it.
     */
    private final @NotNull String path;

    public WebsocketBroker(
            final @NotNull String address,
            final int port,
            final @NotNull Transport transport,
            final @NotNull String path) {
        super(address, port, transport);
        this.path = path;
    }

    public @NotNull String getPath() {
        return path;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof WebsocketBroker)) return false;
        if (!super.equals(o)) return false;
        final WebsocketBroker other = (WebsocketBroker) o;
        return path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Mixes the parent hash with the path, so brokers that are equal under equals also share a
        // hash code.
        return Objects.hash(super.hashCode(), path);
    }
}
