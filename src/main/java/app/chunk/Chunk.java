package app.chunk;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A part of the clients of one lifecycle: {@code clientCount} clients from {@code clientOffset} on.
 */
@Immutable
public class Chunk {

    private final int clientCount;
    private final int clientOffset;
    private final @NotNull String lifecycleId;

    public Chunk(final int clientCount, final int clientOffset, final @NotNull String lifecycleId) {
        this.clientCount = clientCount;
        this.clientOffset = clientOffset;
        this.lifecycleId = lifecycleId;
    }

    public int getClientCount() {
        return clientCount;
    }

    public int getClientOffset() {
        return clientOffset;
    }

    public @NotNull String getLifecycleId() {
        return lifecycleId;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof Chunk)) return false;
        final Chunk other = (Chunk) o;
        return clientCount == other.clientCount && clientOffset == other.clientOffset && lifecycleId.equals(other.lifecycleId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(clientCount, clientOffset, lifecycleId);
    }

    @Override
    public @NotNull String toString() {
        return "Chunk{" + lifecycleId + ", clients " + clientOffset + ".." + (clientOffset + clientCount - 1) + '}';
    }
}
