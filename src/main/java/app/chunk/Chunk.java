package app.chunk;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A part of the clients of one lifecycle: {@code clientCount} clients from {@code clientOffset} on.
 * The chunk id is the id of the lifecycle.
 */
@Immutable
public class Chunk {

    private final int clientCount;
    private final int clientOffset;
    private final @NotNull String chunkId;

    public Chunk(final int clientCount, final int clientOffset, final @NotNull String chunkId) {
        this.clientCount = clientCount;
        this.clientOffset = clientOffset;
        this.chunkId = chunkId;
    }

    public int getClientCount() {
        return clientCount;
    }

    public int getClientOffset() {
        return clientOffset;
    }

    public @NotNull String getChunkId() {
        return chunkId;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof Chunk)) return false;
        final Chunk other = (Chunk) o;
        return clientCount == other.clientCount && clientOffset == other.clientOffset && chunkId.equals(other.chunkId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(clientCount, clientOffset, chunkId);
    }

    @Override
    public @NotNull String toString() {
        return "Chunk{" + chunkId + ", clients " + clientOffset + ".." + (clientOffset + clientCount - 1) + '}';
    }
}
