package app.scenario.model;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class WebsocketBroker extends Broker {

    public static final String PROTOCOL_NAME = "mqtt";
    public static final int PROTOCOL_VERSION = 1;

    private final @NotNull String topic;

    public WebsocketBroker(
            final @NotNull String name,
            final int version,
            final @NotNull Transport retainHandling,
            final @NotNull String topic) {
        super(name, version, retainHandling);
        this.topic = topic;
    }

    public @NotNull String getTopic() {
        return topic;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof WebsocketBroker)) return false;
        if (!super.equals(o)) return false;
        final WebsocketBroker other = (WebsocketBroker) o;
        return topic.equals(other.topic);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), topic);
    }
}
