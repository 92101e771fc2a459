package app.handshake;

import app.config.AgentConfig;
import app.transport.NettyTransport;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.util.HashedWheelTimer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.AgentService;

/**
 * Runs the agent: listens for the commander on the configured address and port. The future completes once the agent
 * listens; the stop future once the commander went away, the clients are disconnected and the agent stopped listening.
 */
@Singleton
public class AgentController {

    private static final @NotNull Logger log = LoggerFactory.getLogger(AgentController.class);

    private final @NotNull ServerBootstrap bootstrap;
    private final @NotNull AgentConfig binding;
    private final @NotNull AgentService service;
    private final @NotNull NettyTransport transport;
    private final @NotNull HashedWheelTimer timer;
    private final @NotNull CompletableFuture<Void> future = new CompletableFuture<>();
    private final @NotNull CompletableFuture<Void> stopFuture = new CompletableFuture<>();

    @Inject
    public AgentController(
            final @NotNull ServerBootstrap bootstrap,
            final @NotNull AgentConfig binding,
            final @NotNull AgentService service,
            final @NotNull NettyTransport transport,
            final @NotNull HashedWheelTimer timer) {
        this.bootstrap = bootstrap;
        this.binding = binding;
        this.service = service;
        this.transport = transport;
        this.timer = timer;
    }

    public void start() {
        final ChannelFuture bind = bootstrap.bind(binding.getBindAddress(), binding.getBindPort());
        bind.addListener((bound) -> {
            if (!bound.isSuccess()) {
                log.error("The agent could not listen on {}:{}: {}",
                        binding.getBindAddress(), binding.getBindPort(), bound.cause().getMessage());
                transport.eventLoopGroup().shutdownGracefully();
                future.completeExceptionally(bound.cause());
                return;
            }
            final Channel channel = bind.channel();
            log.info("Agent listening on {}:{}.", binding.getBindAddress(), binding.getBindPort());
            future.complete(null);
            // the listening socket is released once its event loop has ended: only then may a restart listen again
            service.getStopFuture().thenRun(() -> channel.close().addListener((closed) -> {
                timer.stop();
                transport.eventLoopGroup().shutdownGracefully(0, 5, TimeUnit.SECONDS).addListener((terminated) -> {
                    log.info("Agent stopped.");
                    stopFuture.complete(null);
                });
            }));
        });
    }

    public @NotNull CompletableFuture<Void> getFuture() {
        return future;
    }

    public @NotNull CompletableFuture<?> getStopFuture() {
        return stopFuture;
    }
}
