/*
 * Serialises a chunk-start message as a nine-byte frame: a type byte, a length of 4, then the
 * chunk index. encode is package-private, so only this package calls it.
 */
package swarm.encoder;

import message.MessageType;
import message.ChunkStartMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class ChunkStartEncoder {
    @NotNull
    ByteBuf encode(@NotNull ByteBufAllocator allocator, @NotNull ChunkStartMessage message) {
        // type byte + length int + index int
        final int size = 9;
        ByteBuf buf = allocator.ioBuffer(size);

        buf.writeByte(MessageType.CHUNK_START.ordinal());
        // The length covers only the index int that follows.
        buf.writeInt(4);
        buf.writeInt(message.getIndex());

        return buf;
    }
}
