package app.agent;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InboundSinkHandler extends ChannelInboundHandlerAdapter {

    @NotNull
    private static final Logger LOG = LoggerFactory.getLogger(InboundSinkHandler.class);

    @Override
    public void channelRead(final @NotNull ChannelHandlerContext ctx, final @NotNull Object msg) {
        //sink the message and do nothing else.
        LOG.trace("Sinking inbound MQTT packet of type {}", msg.getClass());
    }
}
