/*
 * Pairs a remote host and port with a per-instance sequence counter that starts at zero.
 */
package app.config;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class RemoteAgent {

    private final @NotNull String host;
    private final int port;

    private final @NotNull AtomicInteger counter;

    public RemoteAgent(
            final @NotNull String host,
            final int port) {

        this.host = host;
        this.port = port;

        this.counter = new AtomicInteger(0);

    }

    public @NotNull String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Increments atomically and returns the new value, so the first call yields 1 and concurrent
     * callers each get a distinct number.
     */
    public int nextSequence() {

        return counter.incrementAndGet();

    }

    /**
     * Reads without incrementing, returning 0 before any nextSequence call.
     */
    public int currentSequence() {

        return counter.get();

    }

}
