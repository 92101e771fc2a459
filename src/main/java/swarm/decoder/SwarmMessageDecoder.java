package swarm.decoder;

import app.chunk.Chunk;
import app.decode.ByteBufReaders;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import javax.inject.Inject;

import message.ChunkAcceptedMessage;
import message.ChunkFinishedMessage;
import message.ChunkMessage;
import message.ChunkRejectedMessage;
import message.Message;
import message.MessageType;
import message.ChunkStartMessage;
import message.ScenarioDataMessage;
import message.ScenarioReceivedMessage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import scenario.ScenarioDataIndex;

import value.decoders.ScenarioConfigDecoder;

/**
 * Reads the frames that {@link swarm.encoder.SwarmMessageEncoder} writes (1 byte {@link MessageType} ordinal, int
 * length of the rest, payload) back into swarm messages.
 */
public class SwarmMessageDecoder extends LengthFieldBasedFrameDecoder {

    @NotNull
    public static final String HANDLER_NAME = "message.decoder";

    private static final int MAX_FRAME_LENGTH = 64 * 1024 * 1024;

    @NotNull
    private final ScenarioConfigDecoder scenarioDecoder;

    @Inject
    public SwarmMessageDecoder(@NotNull final ScenarioConfigDecoder scenarioDecoder) {
        super(MAX_FRAME_LENGTH, 1, 4);
        this.scenarioDecoder = scenarioDecoder;
    }

    @Override
    protected @Nullable Object decode(@NotNull final ChannelHandlerContext ctx, @NotNull final ByteBuf in)
            throws Exception {
        final ByteBuf frame = (ByteBuf) super.decode(ctx, in);
        if (frame == null) {
            return null;
        }
        try {
            final MessageType type = MessageType.getAll()[frame.readByte()];
            frame.readInt();
            return decodeMessage(type, frame);
        } finally {
            frame.release();
        }
    }

    private @NotNull Message decodeMessage(@NotNull final MessageType type, @NotNull final ByteBuf buf) {
        switch (type) {
            case CHUNK:
                final int index = buf.readInt();
                final int clientCount = buf.readInt();
                final int clientOffset = buf.readInt();
                return new ChunkMessage(new Chunk(clientCount, clientOffset, ByteBufReaders.readString(buf)), index);
            case CHUNK_START:
                return new ChunkStartMessage(buf.readInt());
            case CHUNK_ACCEPTED:
                return new ChunkAcceptedMessage(buf.readInt());
            case CHUNK_REJECTED:
                return new ChunkRejectedMessage(buf.readInt());
            case CHUNK_FINISHED:
                return new ChunkFinishedMessage(buf.readInt());
            case SCENARIO_DATA:
                final int agentIndex = buf.readInt();
                return new ScenarioDataMessage(agentIndex, new ScenarioDataIndex(scenarioDecoder.decode(buf)));
            case SCENARIO_RECEIVED:
                return new ScenarioReceivedMessage(buf.readInt());
            default:
                throw new IllegalStateException("No decoder for swarm message type " + type);
        }
    }
}
