/*
 * A Netty outbound handler that turns each swarm Message into bytes by passing it to the encoder
 * for its type. Anything that is not a Message passes down the pipeline unchanged. It is marked
 * sharable and holds only final references to the injected encoders, so one instance can serve
 * several pipelines. The encoded buffer replaces the message, and the original promise travels
 * with it.
 */
package swarm.encoder;

import message.ChunkAcceptedMessage;
import message.ChunkFinishedMessage;
import message.ChunkMessage;
import message.ChunkRejectedMessage;
import message.Message;
import message.ChunkStartMessage;
import message.ScenarioDataMessage;
import message.ScenarioReceivedMessage;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
@ChannelHandler.Sharable
public class SwarmMessageEncoder extends ChannelOutboundHandlerAdapter {
    @NotNull
    public static final String HANDLER_NAME = "message.encoder";

    @NotNull
    private final ChunkEncoder chunkEncoder;
    @NotNull
    private final ChunkAcceptedEncoder chunkAcceptedEncoder;
    @NotNull
    private final ChunkRejectedEncoder chunkRejectedEncoder;
    @NotNull
    private final ChunkStartEncoder chunkStartEncoder;
    @NotNull
    private final ChunkFinishedEncoder chunkFinishedEncoder;
    @NotNull
    private final ScenarioDataEncoder scenarioDataEncoder;
    @NotNull
    private final ScenarioReceivedEncoder scenarioReceivedEncoder;

    /**
     * Each injected encoder handles exactly one message type; the container supplies them all at
     * construction.
     */
    @Inject
    public SwarmMessageEncoder(
            @NotNull ChunkEncoder chunkEncoder,
            @NotNull ChunkAcceptedEncoder chunkAcceptedEncoder,
            @NotNull ChunkRejectedEncoder chunkRejectedEncoder,
            @NotNull ChunkStartEncoder chunkStartEncoder,
            @NotNull ChunkFinishedEncoder chunkFinishedEncoder,
            @NotNull ScenarioDataEncoder scenarioDataEncoder,
            @NotNull ScenarioReceivedEncoder scenarioReceivedEncoder
    ) {
        this.chunkEncoder = chunkEncoder;
        this.chunkAcceptedEncoder = chunkAcceptedEncoder;
        this.chunkRejectedEncoder = chunkRejectedEncoder;
        this.chunkStartEncoder = chunkStartEncoder;
        this.chunkFinishedEncoder = chunkFinishedEncoder;
        this.scenarioDataEncoder = scenarioDataEncoder;
        this.scenarioReceivedEncoder = scenarioReceivedEncoder;
    }

    @Override
    public void write(@NotNull ChannelHandlerContext context, @NotNull Object message, @NotNull ChannelPromise promise) {
        if (message instanceof Message) {
            ByteBuf encodedMessage;
            if (message instanceof ChunkMessage) {
                // Each encoder allocates from the channel's allocator, so its buffer comes from
                // the same allocator as the channel's other I/O.
                encodedMessage = chunkEncoder.encode(context.alloc(), (ChunkMessage) message);
            } else if (message instanceof ChunkAcceptedMessage) {
                encodedMessage = chunkAcceptedEncoder.encode(context.alloc(), (ChunkAcceptedMessage) message);
            } else if (message instanceof ChunkFinishedMessage) {
                encodedMessage = chunkFinishedEncoder.encode(context.alloc(), (ChunkFinishedMessage) message);
            } else if (message instanceof ChunkStartMessage) {
                encodedMessage = chunkStartEncoder.encode(context.alloc(), (ChunkStartMessage) message);
            } else if (message instanceof ChunkRejectedMessage) {
                encodedMessage = chunkRejectedEncoder.encode(context.alloc(), (ChunkRejectedMessage) message);
            } else if (message instanceof ScenarioDataMessage) {
                encodedMessage = scenarioDataEncoder.encode(context.alloc(), (ScenarioDataMessage) message);
            } else if (message instanceof ScenarioReceivedMessage) {
                encodedMessage = scenarioReceivedEncoder.encode(context.alloc(), (ScenarioReceivedMessage) message);
            } else {
                // A Message subtype with no branch here makes write throw instead of writing. A
                // new message type needs both an encoder and a branch here.
                throw new IllegalStateException("No encoder for swarm message found");
            }

            // The caller's promise is handed on with the encoded buffer, so its future completes
            // when the bytes are written, not when encoding finishes.
            context.write(encodedMessage, promise);
        } else {
            // Objects other than Message flow on to the next handler untouched.
            context.write(message, promise);
        }
    }
}
