/*
 * Frames a scenario message as a type byte, a length int, the agent index and the scenario bytes
 * from the injected ScenarioCodec; encodedLength asks the same codec for the size, so the two must
 * agree.
 */
package swarm.encoder;

import message.ScenarioDataMessage;
import message.MessageType;

import com.google.common.annotations.VisibleForTesting;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import scenario.ScenarioCodec;

public class ScenarioDataEncoder {
    @NotNull
    private final ScenarioCodec scenarioCodec;

    @Inject
    public ScenarioDataEncoder(@NotNull ScenarioCodec scenarioCodec) {
        this.scenarioCodec = scenarioCodec;
    }

    @NotNull
    public ByteBuf encode(@NotNull ByteBufAllocator allocator, @NotNull ScenarioDataMessage message) {
        // Counts the agent-index int plus scenario bytes, not the type byte or length field: a
        // 20-byte scenario gives 24.
        int length = encodedLength(message);
        ByteBuf buf = allocator.ioBuffer(length);
        buf.writeByte(MessageType.SCENARIO_DATA.ordinal());
        buf.writeInt(length);
        buf.writeInt(message.getAgentIndex());
        scenarioCodec.encode(buf, message.getScenario().getScenario());
        return buf;
    }

    @VisibleForTesting
    public int encodedLength(@NotNull ScenarioDataMessage message) {
        return 4 + scenarioCodec.encodedLength(message.getScenario().getScenario());
    }
}
