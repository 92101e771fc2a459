package app.action;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class ReceiveAction extends Command {

    private final @Nullable String topic;
    private final int packetId;
    private final long timeout;

    public ReceiveAction(
            final @Nullable String topic,
            final int packetId,
            final long timeout) {
        this.topic = topic;
        this.packetId = packetId;
        this.timeout = timeout;
    }

    public @Nullable String getTopic() {
        return topic;
    }

    @Override
    public @NotNull CommandType type() {
        return CommandType.RECEIVE;
    }

    public int getPacketId() {
        return packetId;
    }

    public long getTimeout() {
        return timeout;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof ReceiveAction)) return false;
        final ReceiveAction other = (ReceiveAction) o;
        return Objects.equals(topic, other.topic) && packetId == other.packetId && timeout == other.timeout;
    }

    @Override
    public int hashCode() {
        return Objects.hash(topic, packetId, timeout);
    }
}
