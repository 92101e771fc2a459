/*
 * Serialises a chunk message as a type byte, a length int, then the index, client count, client
 * offset and a length-prefixed lifecycle id.
 */
package swarm.encoder;

import app.chunk.Chunk;
import message.ChunkMessage;
import message.MessageType;

import com.google.common.annotations.VisibleForTesting;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class ChunkEncoder {
    @NotNull
    public ByteBuf encode(@NotNull ByteBufAllocator allocator, @NotNull ChunkMessage message) {
        Chunk chunk = message.getChunk();
        int length = encodedLength(message);
        ByteBuf buf = allocator.ioBuffer(length);
        buf.writeByte(MessageType.CHUNK.ordinal());
        // The length counts only the bytes after this field: three ints plus the string. For
        // example, id "abc" gives 4+4+4+(4+3)=19.
        buf.writeInt(length);
        buf.writeInt(message.getIndex());
        buf.writeInt(chunk.getClientCount());
        buf.writeInt(chunk.getClientOffset());
        WireFormat.writeString(buf, chunk.getLifecycleId());
        return buf;
    }

    @VisibleForTesting
    public int encodedLength(@NotNull ChunkMessage message) {
        // Must stay in step with the writes after the length field in encode.
        return 4 + 4 + 4 + WireFormat.encodedStringSize(message.getChunk().getLifecycleId());
    }
}
