package message;

import app.chunk.Chunk;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Carries a chunk and its id.
 */
public class ChunkMessage extends Message {

    @NotNull
    private final Chunk chunk;
    private final int chunkId;

    public ChunkMessage(@NotNull final Chunk chunk, final int chunkId) {
        this.chunk = chunk;
        this.chunkId = chunkId;
    }

    @NotNull
    public Chunk getChunk() {
        return chunk;
    }

    public int getChunkId() {
        return chunkId;
    }

    @NotNull
    @Override
    public String toString() {
        return "ChunkMessage{" +
                chunk +
                ", id=" + chunkId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChunkMessage)) return false;
        final ChunkMessage that = (ChunkMessage) o;
        return chunkId == that.chunkId &&
                chunk.equals(that.chunk);
    }

    @Override
    public int hashCode() {
        return Objects.hash(chunk, chunkId);
    }
}
