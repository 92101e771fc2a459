package commander;

import agentstate.AgentState;
import agentstate.AllAgentsConnectedState;
import agentstate.ConnectingState;
import agentstate.ConnectionFailedState;
import agentstate.ScenarioDataDistributedState;
import agentstate.ScenarioFailedState;
import agentstate.ScenarioFinishedState;
import agentstate.ScenarioInProgressState;
import agentstate.ScenarioStoppedState;

import app.config.CommanderConfig;
import app.config.RemoteAgent;
import app.chunk.Chunk;
import app.scenario.model.LifecycleConfig;
import app.scenario.model.StageConfig;
import app.license.model.License;
import app.license.model.LimitedLicense;
import app.transport.NettyTransport;

import com.google.common.collect.ImmutableList;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.inject.Inject;
import javax.inject.Provider;

import license2.LicenseProvider;
import lifecycle.TerminationReason;

import message.ChunkAcceptedMessage;
import message.ChunkFinishedMessage;
import message.ChunkMessage;
import message.ChunkRejectedMessage;
import message.Message;
import message.ChunkStartMessage;
import message.ScenarioDataMessage;
import message.ScenarioReceivedMessage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scenario.ScenarioDataIndex;

import swarm.SwarmException;
import swarm.decoder.SwarmMessageDecoder;
import swarm.encoder.SwarmMessageEncoder;

/**
 * Runs a scenario on the agents: checks it against the licence, connects to every agent, distributes the scenario,
 * then runs the stages one after the other. Each lifecycle of a stage is cut into one chunk per agent; a chunk an agent
 * rejects is offered to the next agent. When every chunk of a stage is accepted they are started, and the next stage
 * begins once every chunk reported finished.
 */
public class Commander {

    private static final @NotNull Logger log = LoggerFactory.getLogger(Commander.class);

    private final @NotNull CommanderConfig commanderConfig;
    private final @NotNull ScenarioDataIndex scenario;
    private final @NotNull LicenseProvider license;
    private final @NotNull NettyTransport transport;
    private final @NotNull SwarmMessageEncoder encoder;
    private final @NotNull Provider<SwarmMessageDecoder> decoder;

    private final @NotNull CompletableFuture<Void> started = new CompletableFuture<>();
    private final @NotNull CompletableFuture<Result> completion = new CompletableFuture<>();
    private final @NotNull List<Consumer<String>> stageListeners = new CopyOnWriteArrayList<>();
    private final @NotNull List<Channel> agents = new CopyOnWriteArrayList<>();
    private final @NotNull Map<Integer, CompletableFuture<Void>> scenarioReceived = new ConcurrentHashMap<>();
    private final @NotNull Map<Integer, CompletableFuture<Boolean>> chunkReplies = new ConcurrentHashMap<>();
    private final @NotNull Map<Integer, CompletableFuture<Void>> chunksFinished = new ConcurrentHashMap<>();
    private int nextChunkIndex;

    @Inject
    public Commander(
            final @NotNull CommanderConfig commanderConfig,
            final @NotNull ScenarioDataIndex scenario,
            final @NotNull LicenseProvider license,
            final @NotNull NettyTransport transport,
            final @NotNull SwarmMessageEncoder encoder,
            final @NotNull Provider<SwarmMessageDecoder> decoder) {
        this.commanderConfig = commanderConfig;
        this.scenario = scenario;
        this.license = license;
        this.transport = transport;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    /**
     * @return completes once the scenario is distributed to every agent and runs, exceptionally if that fails.
     */
    public @NotNull CompletableFuture<Void> start() {
        try {
            checkLicense();
        } catch (final SwarmException e) {
            fail(e, new ScenarioFailedState(e));
            return started;
        }
        final List<RemoteAgent> remoteAgents = commanderConfig.getAgents();
        state(new ConnectingState(remoteAgents.size()));
        final List<CompletableFuture<Void>> connected = new ArrayList<>();
        for (int i = 0; i < remoteAgents.size(); i++) {
            agents.add(null);
            connected.add(connect(i, remoteAgents.get(i), 1));
        }
        CompletableFuture.allOf(connected.toArray(new CompletableFuture[0]))
                .whenComplete((ignored, error) -> {
                    if (error != null) {
                        fail(error.getCause() != null ? error.getCause() : error, new ConnectionFailedState());
                    } else {
                        state(new AllAgentsConnectedState());
                        distribute();
                    }
                });
        return started;
    }

    /**
     * @return completes when the run of the scenario ends, with the reason.
     */
    public @NotNull CompletableFuture<Result> getCompletion() {
        return completion;
    }

    /**
     * @param listener is told the text of each stage when it begins, e.g. "Stage with id 's1' (1/2)."
     */
    public void onStageChange(final @NotNull Consumer<String> listener) {
        stageListeners.add(listener);
    }

    /**
     * Stops the run: the agents are disconnected, which disconnects their clients.
     */
    public void stop() {
        if (completion.complete(new Result(TerminationReason.SCENARIO_STOPPED, null))) {
            state(new ScenarioStoppedState());
            started.completeExceptionally(new SwarmException("The scenario was stopped."));
            close();
        }
    }

    private void checkLicense() throws SwarmException {
        final LimitedLicense limits = license.get().asLimitedLicense();
        final LocalDateTime now = LocalDateTime.now();
        if (now.isBefore(limits.getValidityStart()) || now.isAfter(limits.getValidityEnd())) {
            throw new SwarmException("The license is valid from " + limits.getValidityStart() + " to " +
                    limits.getValidityEnd() + ", not now.");
        }
        final int agentCount = commanderConfig.getAgents().size();
        if (limits.getMaxAgents() != License.NO_LIMIT && agentCount > limits.getMaxAgents()) {
            throw new SwarmException("The license allows " + limits.getMaxAgents() + " agent(s), but " + agentCount +
                    " are configured.");
        }
        final int clientCount = scenario.getScenario().getTotalClientCount();
        if (limits.getMaxClients() != License.NO_LIMIT && clientCount > limits.getMaxClients()) {
            throw new SwarmException("The license allows " + limits.getMaxClients() + " clients, but the scenario has " +
                    clientCount + ".");
        }
    }

    private @NotNull CompletableFuture<Void> connect(final int agentIndex, final @NotNull RemoteAgent remoteAgent, final int attempt) {
        final CompletableFuture<Void> connected = new CompletableFuture<>();
        final String address = remoteAgent.getHost() + ":" + remoteAgent.getPort();
        new Bootstrap()
                .group(transport.eventLoopGroup())
                .channelFactory(transport.channelFactory())
                .handler(new ChannelInitializer<>() {
                    @Override
                    protected void initChannel(final @NotNull Channel channel) {
                        channel.pipeline()
                                .addLast(SwarmMessageDecoder.HANDLER_NAME, decoder.get())
                                .addLast(SwarmMessageEncoder.HANDLER_NAME, encoder)
                                .addLast(new AgentHandler(agentIndex, address));
                    }
                })
                .connect(remoteAgent.getHost(), remoteAgent.getPort())
                .addListener((ChannelFuture future) -> {
                    if (future.isSuccess()) {
                        log.info("Connected to agent {}.", address);
                        agents.set(agentIndex, future.channel());
                        connected.complete(null);
                    } else if (attempt < commanderConfig.getConnectAttempts() && !completion.isDone()) {
                        log.warn("Could not connect to agent {} (attempt {} of {}), retrying in {} ms.", address,
                                attempt, commanderConfig.getConnectAttempts(), TimeUnit.NANOSECONDS.toMillis(commanderConfig.getConnectRetryInterval()));
                        transport.eventLoopGroup().schedule(
                                () -> connect(agentIndex, remoteAgent, attempt + 1).whenComplete((ignored, error) -> {
                                    if (error != null) {
                                        connected.completeExceptionally(error);
                                    } else {
                                        connected.complete(null);
                                    }
                                }), commanderConfig.getConnectRetryInterval(), TimeUnit.NANOSECONDS);
                    } else {
                        connected.completeExceptionally(new SwarmException("Could not connect to agent " + address +
                                " after " + attempt + " attempt(s): " + future.cause().getMessage()));
                    }
                });
        return connected;
    }

    private void distribute() {
        final List<CompletableFuture<Void>> received = new ArrayList<>();
        for (int i = 0; i < agents.size(); i++) {
            final CompletableFuture<Void> agentReceived = new CompletableFuture<>();
            scenarioReceived.put(i, agentReceived);
            received.add(agentReceived);
            agents.get(i).writeAndFlush(new ScenarioDataMessage(i, scenario));
        }
        CompletableFuture.allOf(received.toArray(new CompletableFuture[0])).thenRun(() -> {
            state(new ScenarioDataDistributedState());
            started.complete(null);
            runStage(0);
        });
    }

    private void runStage(final int stageIndex) {
        final ImmutableList<StageConfig> stages = scenario.getScenario().getStages();
        if (completion.isDone()) {
            return;
        }
        if (stageIndex == stages.size()) {
            if (completion.complete(new Result(TerminationReason.SCENARIO_FINISHED, null))) {
                state(new ScenarioFinishedState());
                close();
            }
            return;
        }
        final StageConfig stage = stages.get(stageIndex);
        final String stageText = "Stage with id '" + stage.getId() + "' (" + (stageIndex + 1) + "/" + stages.size() + ").";
        log.info(stageText);
        stageListeners.forEach(listener -> listener.accept(stageText));
        state(new ScenarioInProgressState(stageIndex + 1));

        final Map<Integer, Channel> accepted = new ConcurrentHashMap<>();
        final List<CompletableFuture<Void>> offers = new ArrayList<>();
        for (final LifecycleConfig lifecycle : stage.getLifecycles()) {
            final int clientCount = lifecycle.getClientCount();
            int clientOffset = 0;
            for (int agent = 0; agent < agents.size(); agent++) {
                final int count = clientCount / agents.size() + (agent < clientCount % agents.size() ? 1 : 0);
                if (count > 0) {
                    final ChunkMessage chunk =
                            new ChunkMessage(new Chunk(count, clientOffset, lifecycle.getId()), nextChunkIndex++);
                    offers.add(offer(chunk, agent, 0, accepted));
                    clientOffset += count;
                }
            }
        }
        CompletableFuture.allOf(offers.toArray(new CompletableFuture[0])).whenComplete((ignored, error) -> {
            if (error != null) {
                fail(error.getCause() != null ? error.getCause() : error, null);
                return;
            }
            final List<CompletableFuture<Void>> finished = new ArrayList<>();
            accepted.forEach((index, agent) -> {
                final CompletableFuture<Void> chunkFinished = new CompletableFuture<>();
                chunksFinished.put(index, chunkFinished);
                finished.add(chunkFinished);
                agent.writeAndFlush(new ChunkStartMessage(index));
            });
            CompletableFuture.allOf(finished.toArray(new CompletableFuture[0])).thenRun(() -> runStage(stageIndex + 1));
        });
    }

    private @NotNull CompletableFuture<Void> offer(
            final @NotNull ChunkMessage chunk,
            final int agent,
            final int rejections,
            final @NotNull Map<Integer, Channel> accepted) {
        final CompletableFuture<Boolean> reply = new CompletableFuture<>();
        chunkReplies.put(chunk.getIndex(), reply);
        agents.get(agent).writeAndFlush(chunk);
        return reply.thenCompose(isAccepted -> {
            if (isAccepted) {
                accepted.put(chunk.getIndex(), agents.get(agent));
                return CompletableFuture.completedFuture(null);
            }
            if (rejections + 1 == agents.size()) {
                return CompletableFuture.failedFuture(new SwarmException("No agent accepted " + chunk.getChunk() + "."));
            }
            return offer(chunk, (agent + 1) % agents.size(), rejections + 1, accepted);
        });
    }

    private void fail(final @NotNull Throwable cause, final @Nullable AgentState failedState) {
        if (completion.complete(new Result(TerminationReason.SCENARIO_FAILED, cause))) {
            log.error("The scenario failed: {}", message(cause));
            state(failedState != null ? failedState :
                    new ScenarioFailedState(cause instanceof Exception ? (Exception) cause : null));
            started.completeExceptionally(cause);
            close();
        }
    }

    private void close() {
        agents.stream().filter(Objects::nonNull).forEach(Channel::close);
        transport.eventLoopGroup().shutdownGracefully();
    }

    private static void state(final @NotNull AgentState state) {
        log.info("Agents: {}", state.getStatus());
    }

    private static @NotNull String message(final @NotNull Throwable error) {
        // a SwarmException carries its text in its cause
        return error instanceof SwarmException && error.getCause() != null ?
                error.getCause().getMessage() : String.valueOf(error.getMessage());
    }

    /**
     * How the run of a scenario ended.
     */
    public static class Result {
        private final @NotNull TerminationReason reason;
        private final @Nullable Throwable cause;

        Result(final @NotNull TerminationReason reason, final @Nullable Throwable cause) {
            this.reason = reason;
            this.cause = cause;
        }

        public @NotNull TerminationReason getReason() {
            return reason;
        }

        public @Nullable Throwable getCause() {
            return cause;
        }
    }

    private class AgentHandler extends SimpleChannelInboundHandler<Message> {
        private final int agentIndex;
        private final @NotNull String address;

        AgentHandler(final int agentIndex, final @NotNull String address) {
            this.agentIndex = agentIndex;
            this.address = address;
        }

        @Override
        protected void channelRead0(final @NotNull ChannelHandlerContext ctx, final @NotNull Message message) {
            if (message instanceof ScenarioReceivedMessage) {
                complete(scenarioReceived.remove(((ScenarioReceivedMessage) message).getAgentIndex()), null);
            } else if (message instanceof ChunkAcceptedMessage) {
                complete(chunkReplies.remove(((ChunkAcceptedMessage) message).getIndex()), true);
            } else if (message instanceof ChunkRejectedMessage) {
                complete(chunkReplies.remove(((ChunkRejectedMessage) message).getIndex()), false);
            } else if (message instanceof ChunkFinishedMessage) {
                complete(chunksFinished.remove(((ChunkFinishedMessage) message).getIndex()), null);
            }
        }

        private <T> void complete(final @Nullable CompletableFuture<T> future, final @Nullable T value) {
            if (future != null) {
                future.complete(value);
            }
        }

        @Override
        public void channelInactive(final @NotNull ChannelHandlerContext ctx) {
            if (!completion.isDone()) {
                fail(new SwarmException("The connection to agent " + address + " (agent " + agentIndex +
                        ") was lost."), null);
            }
        }

        @Override
        public void exceptionCaught(final @NotNull ChannelHandlerContext ctx, final @NotNull Throwable cause) {
            fail(cause, null);
        }
    }
}
