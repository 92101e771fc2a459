package app.agent;

import app.scenario.model.ClientGroupConfig;

import java.util.LinkedList;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pool of clients sharing one client group, stored in chunks of CHUNK_SIZE.
 */
public class ClientPool {

    static final int CHUNK_SIZE = 16;

    @NotNull
    private final ClientGroupConfig clientGroup;

    @NotNull
    private final LinkedList<@NotNull Agent @NotNull []> chunks = new LinkedList<>();

    private @NotNull Agent @NotNull [] tailChunk = new Agent[CHUNK_SIZE];

    private int tailSize;

    private int reservedCount;

    public ClientPool(final @NotNull ClientGroupConfig clientGroup) {
        this.clientGroup = clientGroup;
    }

    public int getSize() {
        return (chunks.size() * CHUNK_SIZE) + tailSize;
    }

    /**
     * The number of available slots in the pool.
     */
    public int getAvailable() {
        return getSize() - reservedCount;
    }

    public boolean tryReserve(int clientCount) {
        if (clientCount <= getAvailable()) {
            reservedCount += clientCount;
            return true;
        }
        return false;
    }

    public void addAll(
            final @NotNull ClientGroup group) {

        final Agent[][] addClients = group.clients;

        for (int i = 0; i < addClients.length - 1; i++) {
            chunks.addLast(addClients[i]);
        }

        final var lastChunk = addClients[addClients.length - 1];
        final var lastCount = group.clientCount % CHUNK_SIZE;

        if (lastCount == 0) {
            chunks.addLast(lastChunk);
        } else {
            moveRange(lastChunk, 0, lastCount);
        }
    }

    public @NotNull ClientGroup take(int clientCount) {
        if (clientCount > reservedCount) {
            throw new IllegalArgumentException("count (" + clientCount + ") not reserved (" + reservedCount + ")");
        }
        reservedCount -= clientCount;

        final var chunkCount = (clientCount + CHUNK_SIZE - 1) / CHUNK_SIZE;

        final var remainingCount = clientCount % CHUNK_SIZE;

        final @NotNull Agent @NotNull [] @NotNull [] result = new Agent[chunkCount][];

        //we have available chunks
        if (chunkCount <= chunks.size()) {
            for (int i = 0; i < result.length; i++) {
                result[i] = chunks.removeFirst();
            }

            if (remainingCount != 0) {
                final var index = result.length - 1;
                moveRange(result[index], remainingCount, CHUNK_SIZE);
            }
        } else {
            //we borrow from the tail chunk

            for (int i = 0; i < result.length - 1; i++) {
                result[i] = chunks.removeFirst();
            }

            final var borrowChunk = this.tailChunk;
            final var borrowChunkSize = tailSize;

            result[result.length - 1] = borrowChunk;
            this.tailChunk = new Agent[CHUNK_SIZE];
            tailSize = 0;

            if (remainingCount < borrowChunkSize) {
                moveRange(borrowChunk, remainingCount, borrowChunkSize);
            }
        }

        return new ClientGroup(result, clientCount);
    }

    // moves the agents in [sourceFrom, sourceTo) to the tail chunk and clears their source slots
    private void moveRange(final @Nullable Agent @NotNull [] sourceArray,
                            final int sourceFrom,
                            final int sourceTo) {
        for(int i = sourceFrom; i < sourceTo; i++) {
            final var agent = sourceArray[i];
            sourceArray[i] = null;

            tailChunk[tailSize] = agent;
            tailSize++;
            if (tailSize == CHUNK_SIZE) {
                chunks.addLast(tailChunk);
                tailChunk = new Agent[CHUNK_SIZE];
                tailSize = 0;
            }
        }
    }

    public @NotNull CompletableFuture<Void> closeAll() {
        final @NotNull var futures = new LinkedList<CompletableFuture<Void>>();
        for(Agent[] agents: chunks) {
            for(Agent agent: agents) {
                futures.add(agent.disconnectAsync());
            }
        }

        for(Agent agent: tailChunk) {
            if (agent != null) {
                futures.add(agent.disconnectAsync());
            }
        }

        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
    }
}
