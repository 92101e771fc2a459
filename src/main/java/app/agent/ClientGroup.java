package app.agent;

import app.chunk.Chunk;
import message.ChunkMessage;

import com.google.common.annotations.VisibleForTesting;

import io.reactivex.Completable;

import org.jetbrains.annotations.NotNull;

public class ClientGroup {
    final int clientCount;
    @VisibleForTesting
    final @NotNull Agent @NotNull [] @NotNull [] clients;

    public ClientGroup(
            final @NotNull SwarmAgent swarmAgent,
            final @NotNull Chunk chunk) {

        clientCount = chunk.getClientCount();

        //lay out the clients in a 2-dimensional array. Each chunk is CHUNK_SIZE long.
        final var chunkCount = (clientCount + ClientPool.CHUNK_SIZE - 1) / ClientPool.CHUNK_SIZE;
        clients = new Agent[chunkCount][];

        for (int i = 0; i < clients.length; i++) {
            clients[i] = new Agent[ClientPool.CHUNK_SIZE];
        }

        final var clientGroup = swarmAgent.getScenario().getClientGroup(chunk.getLifecycleId());
        final var version = clientGroup.getVersion();

        //create the client instances
        for (int i = 0; i < clientCount; i++) {
            final var clientChunk = clients[i / ClientPool.CHUNK_SIZE];
            final var clientId = chunk.getClientOffset() + i;

            final AbstractAgent abstractAgent;
            switch (version) {
                case MQTT_5_0: abstractAgent = new Mqtt5Agent(swarmAgent, clientGroup, clientId); break;
                case MQTT_3_1_1: abstractAgent = new Mqtt3Agent(swarmAgent, clientGroup, clientId); break;
                default: throw new IllegalStateException("MQTT version " + version + " not supported");
            }

            clientChunk[i % ClientPool.CHUNK_SIZE] = abstractAgent;
        }
    }

    ClientGroup(final @NotNull Agent @NotNull [] @NotNull [] subGroup, final int clientCount) {
        clients = subGroup;
        this.clientCount = clientCount;
    }

    public @NotNull Completable sendAll(final @NotNull ChunkMessage chunkMessage) {
        final Completable[] completables = new Completable[clientCount];
        for (int i = 0; i < clientCount; i++) {
            final var client = clients[i / ClientPool.CHUNK_SIZE][i % ClientPool.CHUNK_SIZE];
            completables[i] = client.send(chunkMessage.getChunk());
        }

        return Completable.mergeArrayDelayError(completables);
    }

    public int getCount() {
        return clientCount;
    }
}
