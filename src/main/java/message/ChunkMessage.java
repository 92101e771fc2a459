/*
 * Wraps a chunk together with the index it is sent under, with both fixed at construction, and
 * bases equality and hashing on that pair so messages can be compared or used as keys.
 */
package message;

import app.chunk.Chunk;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Carries a chunk and its index.
 */
public class ChunkMessage extends Message {

    @NotNull
    private final Chunk chunk;
    private final int index;

    public ChunkMessage(@NotNull final Chunk chunk, final int index) {
        this.chunk = chunk;
        this.index = index;
    }

    @NotNull
    public Chunk getChunk() {
        return chunk;
    }

    public int getIndex() {
        return index;
    }

    @NotNull
    @Override
    public String toString() {
        return "ChunkMessage{" +
                chunk +
                ", id=" + index +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChunkMessage)) return false;
        final ChunkMessage that = (ChunkMessage) o;
        // Two messages are equal only when both the index and the chunk match, which keeps equals
        // consistent with the hashCode below that hashes the same two fields.
        return index == that.index &&
                chunk.equals(that.chunk);
    }

    @Override
    public int hashCode() {
        return Objects.hash(chunk, index);
    }
}
