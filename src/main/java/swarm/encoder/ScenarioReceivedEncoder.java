/*
 * Builds the nine-byte acknowledgement that an agent received its scenario: type byte, length int
 * of 4, then the agent index.
 */
package swarm.encoder;

import message.MessageType;
import message.ScenarioReceivedMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;

import org.jetbrains.annotations.NotNull;

public class ScenarioReceivedEncoder {
    public ByteBuf encode(@NotNull ByteBufAllocator allocator, @NotNull ScenarioReceivedMessage message) {
        // type byte + length int + agent index int
        final int size = 9;
        ByteBuf buf = allocator.ioBuffer(size);
        buf.writeByte(MessageType.SCENARIO_RECEIVED.ordinal());

        // 4 is the size of the agent-index int that follows.
        buf.writeInt(4);
        buf.writeInt(message.getAgentIndex());
        return buf;
    }
}
