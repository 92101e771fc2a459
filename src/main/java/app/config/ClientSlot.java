package app.config;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class ClientSlot {

    private final @NotNull String name;
    private final int quota;

    private final @NotNull AtomicInteger counter;

    public ClientSlot(
            final @NotNull String name,
            final int quota) {

        this.name = name;
        this.quota = quota;

        this.counter = new AtomicInteger(0);

    }

    public @NotNull String getName() {
        return name;
    }

    public int getQuota() {
        return quota;
    }

    public int nextSequence() {

        return counter.incrementAndGet();

    }

    public int currentSequence() {

        return counter.get();

    }

}
