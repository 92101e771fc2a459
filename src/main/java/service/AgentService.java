package service;

import app.chunk.Chunk;
import app.agent.ClientGroup;
import app.agent.ClientPool;
import app.agent.SwarmAgent;
import app.scenario.model.ClientGroupConfig;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Singleton;

import message.ChunkAcceptedMessage;
import message.ChunkFinishedMessage;
import message.ChunkMessage;
import message.ChunkRejectedMessage;
import message.Message;
import message.ChunkStartMessage;
import message.ScenarioDataMessage;
import message.ScenarioReceivedMessage;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scenario.ScenarioDataProvider;
import scenario.ScenarioDataStore;

/**
 * Handles the commander's messages on the agent: takes the scenario, accepts or rejects chunks of clients, runs an
 * accepted chunk when the commander starts it and reports it finished. A lifecycle that resumes the clients of an
 * earlier stage runs on the clients kept in the pool of its client group; a chunk is rejected when the pool does not
 * hold enough of them. When the commander goes away every client is disconnected and the stop future completes.
 */
@Singleton
@ChannelHandler.Sharable
public class AgentService extends SimpleChannelInboundHandler<Message> {

    @NotNull
    public static final String HANDLER_NAME = "agent.service";

    private static final @NotNull Logger log = LoggerFactory.getLogger(AgentService.class);

    private final @NotNull SwarmAgent swarmAgent;
    private final @NotNull ScenarioDataProvider scenarioProvider;
    private final @NotNull Map<String, ClientPool> pools = new HashMap<>();
    private final @NotNull Map<Integer, ChunkMessage> acceptedChunks = new HashMap<>();
    // returns the clients of a running chunk to the pool of their client group
    private final @NotNull Map<Integer, Runnable> runningChunks = new HashMap<>();
    private final @NotNull List<Disposable> runs = new ArrayList<>();
    private final @NotNull CompletableFuture<Void> stopFuture = new CompletableFuture<>();

    @Inject
    public AgentService(final @NotNull SwarmAgent swarmAgent, final @NotNull ScenarioDataProvider scenarioProvider) {
        this.swarmAgent = swarmAgent;
        this.scenarioProvider = scenarioProvider;
    }

    @Override
    protected void channelRead0(final @NotNull ChannelHandlerContext ctx, final @NotNull Message message) {
        if (message instanceof ScenarioDataMessage) {
            final ScenarioDataMessage scenarioData = (ScenarioDataMessage) message;
            scenarioProvider.setScenario(scenarioData.getScenario());
            log.info("Received the scenario as agent {}.", scenarioData.getAgentIndex());
            ctx.writeAndFlush(new ScenarioReceivedMessage(scenarioData.getAgentIndex()));
        } else if (message instanceof ChunkMessage) {
            final ChunkMessage chunkMessage = (ChunkMessage) message;
            if (reserve(chunkMessage)) {
                ctx.writeAndFlush(new ChunkAcceptedMessage(chunkMessage.getIndex()));
            } else {
                log.info("Rejected {}: not enough clients of its client group on this agent.", chunkMessage.getChunk());
                ctx.writeAndFlush(new ChunkRejectedMessage(chunkMessage.getIndex()));
            }
        } else if (message instanceof ChunkStartMessage) {
            run(ctx, ((ChunkStartMessage) message).getIndex());
        } else {
            log.warn("Unexpected message {} from the commander.", message.getClass().getSimpleName());
        }
    }

    private synchronized boolean reserve(final @NotNull ChunkMessage chunkMessage) {
        final Chunk chunk = chunkMessage.getChunk();
        final ScenarioDataStore scenario = scenarioProvider.getScenario();
        final ClientGroupConfig clientGroup = scenario.getClientGroup(chunk.getLifecycleId());
        if (scenario.getLifecycle(chunk.getLifecycleId()).isResume()) {
            final ClientPool pool = pools.get(clientGroup.getId());
            if (pool == null || !pool.tryReserve(chunk.getClientCount())) {
                return false;
            }
        } else {
            // the lifecycle starts with new clients: those kept from earlier stages are done
            final ClientPool old = pools.put(clientGroup.getId(), new ClientPool(clientGroup));
            if (old != null) {
                old.closeAll();
            }
        }
        acceptedChunks.put(chunkMessage.getIndex(), chunkMessage);
        return true;
    }

    private synchronized void run(final @NotNull ChannelHandlerContext ctx, final int index) {
        final ChunkMessage chunkMessage = acceptedChunks.remove(index);
        if (chunkMessage == null) {
            log.warn("The commander started chunk {}, which was not accepted.", index);
            return;
        }
        final Chunk chunk = chunkMessage.getChunk();
        final ScenarioDataStore scenario = scenarioProvider.getScenario();
        final ClientPool pool = pools.get(scenario.getClientGroup(chunk.getLifecycleId()).getId());
        final ClientGroup group = scenario.getLifecycle(chunk.getLifecycleId()).isResume() ?
                pool.take(chunk.getClientCount()) : new ClientGroup(swarmAgent, chunk);
        runningChunks.put(index, () -> pool.addAll(group));
        log.debug("Running {}.", chunk);
        runs.add(group.sendAll(chunkMessage).subscribe(
                () -> finished(ctx, index),
                (error) -> {
                    log.warn("Clients of {} failed: {}", chunk, error.getMessage());
                    log.debug("Original exception:", error);
                    finished(ctx, index);
                }));
    }

    private synchronized void finished(final @NotNull ChannelHandlerContext ctx, final int index) {
        final Runnable returnClients = runningChunks.remove(index);
        if (returnClients != null) {
            returnClients.run();
            ctx.writeAndFlush(new ChunkFinishedMessage(index));
        }
    }

    @Override
    public void channelInactive(final @NotNull ChannelHandlerContext ctx) {
        log.info("The commander disconnected, disconnecting all clients.");
        // no other commander is served until the agent restarted
        ctx.channel().parent().close();
        final List<CompletableFuture<Void>> closed = new ArrayList<>();
        synchronized (this) {
            runs.forEach(Disposable::dispose);
            runningChunks.values().forEach(Runnable::run);
            runningChunks.clear();
            pools.values().forEach((pool) -> closed.add(pool.closeAll()));
        }
        CompletableFuture.allOf(closed.toArray(new CompletableFuture[0]))
                .whenComplete((ignored, error) -> stopFuture.complete(null));
    }

    @Override
    public void exceptionCaught(final @NotNull ChannelHandlerContext ctx, final @NotNull Throwable cause) {
        log.error("Connection to the commander failed: {}", cause.getMessage());
        log.debug("Original exception:", cause);
        ctx.close();
    }

    /**
     * @return completes when the commander went away and every client of this agent is disconnected.
     */
    public @NotNull CompletableFuture<Void> getStopFuture() {
        return stopFuture;
    }
}
