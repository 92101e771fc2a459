package app.agent;

import app.chunk.Chunk;

import io.reactivex.Completable;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * One simulated MQTT client of an agent.
 */
public interface Agent {

    /**
     * @return runs the commands of the chunk's lifecycle for this client, completes when they are done
     */
    @NotNull Completable send(@NotNull Chunk chunk);

    @NotNull CompletableFuture<Void> disconnectAsync();
}
