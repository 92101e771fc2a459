package app.agent;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutboundSinkHandler extends ChannelOutboundHandlerAdapter {

    @NotNull
    private static final Logger LOG = LoggerFactory.getLogger(OutboundSinkHandler.class);

    @Override
    public void write(final @NotNull ChannelHandlerContext ctx, final @NotNull Object msg, final @NotNull ChannelPromise promise) {
        LOG.trace("Sinking inbound MQTT packet of type {}", msg.getClass());
        //sink the outbound message and report success.
        promise.setSuccess();
    }
}
