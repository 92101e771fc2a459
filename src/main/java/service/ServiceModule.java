package service;

import app.transport.NettyTransport;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

import javax.inject.Provider;

import org.jetbrains.annotations.NotNull;

import swarm.decoder.SwarmMessageDecoder;
import swarm.encoder.SwarmMessageEncoder;

/**
 * The agent's service for the commander: a server bootstrap whose pipeline decodes the swarm messages, encodes the
 * answers and hands each message to the {@link AgentService}.
 */
public class ServiceModule extends AbstractModule {

    @Provides
    @NotNull ServerBootstrap serverBootstrap(
            final @NotNull NettyTransport transport,
            final @NotNull Provider<SwarmMessageDecoder> decoder,
            final @NotNull SwarmMessageEncoder encoder,
            final @NotNull AgentService service) {

        return new ServerBootstrap()
                .group(transport.eventLoopGroup())
                .channelFactory(transport.serverChannelFactory())
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(final @NotNull SocketChannel channel) {
                        channel.pipeline()
                                .addLast(SwarmMessageDecoder.HANDLER_NAME, decoder.get())
                                .addLast(SwarmMessageEncoder.HANDLER_NAME, encoder)
                                .addLast(AgentService.HANDLER_NAME, service);
                    }
                });
    }
}
