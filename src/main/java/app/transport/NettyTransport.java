/*
 * Supplies the Netty NIO pieces a bootstrap needs: one shared event loop group and factories for
 * server and client socket channels. The default implementation creates its group once, at
 * construction, and returns that same group on every call. Each factory builds a new channel per
 * invocation.
 */
package app.transport;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFactory;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ServerChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

public interface NettyTransport {

    @NotNull
    EventLoopGroup eventLoopGroup();

    @NotNull
    ChannelFactory<? extends ServerChannel> serverChannelFactory();

    @NotNull ChannelFactory<? extends Channel> channelFactory();

    @Singleton
    class DefaultNettyTransport implements NettyTransport {

        @NotNull private final NioEventLoopGroup  group;

        DefaultNettyTransport() {
            group = new NioEventLoopGroup();
        }

        @NotNull
        @Override
        public EventLoopGroup eventLoopGroup() {
            return group;
        }

        @NotNull
        @Override
        public ChannelFactory<? extends ServerChannel> serverChannelFactory() {
            // These are NIO channels, matching the NIO event loop group, so channels made here can
            // register with that group.
            return NioServerSocketChannel::new;
        }

        @NotNull
        @Override
        public ChannelFactory<? extends Channel> channelFactory() {
            return NioSocketChannel::new;
        }
    }
}
