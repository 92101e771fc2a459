/*
 * Serialises a chunk-finished message as a fixed nine-byte frame: a type byte, a length of 4, then
 * the chunk index.
 */
package swarm.encoder;

import message.ChunkFinishedMessage;
import message.MessageType;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class ChunkFinishedEncoder {
    @NotNull
    public ByteBuf encode(@NotNull ByteBufAllocator allocator, @NotNull ChunkFinishedMessage message) {
        // type byte + length int + index int
        final int size = 9;
        ByteBuf buf = allocator.ioBuffer(size);

        buf.writeByte(MessageType.CHUNK_FINISHED.ordinal());
        // The length covers only the index int that follows.
        buf.writeInt(4);
        buf.writeInt(message.getIndex());

        return buf;
    }
}
