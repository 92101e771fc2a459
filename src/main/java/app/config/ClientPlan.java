package app.config;

import commander.CommanderMode;

import swarm.util.DurationParser;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ClientPlan {

    public static final int DEFAULT_PORT = 3881;
    public static final int DEFAULT_COUNT = 5;
    public static final long DEFAULT_TIMEOUT = DurationParser.parseDuration("5s");

    private final @NotNull List<ClientSlot> entries;
    private final long timeout;
    private final int count;

    private final @NotNull CommanderMode mode;

    private ClientPlan(
            final @NotNull List<ClientSlot> entries,
            final long timeout,
            final int count,
            final @NotNull CommanderMode mode) {

        this.entries = entries;
        this.timeout = timeout;
        this.count = count;
        this.mode = mode;

    }

    public @NotNull List<ClientSlot> getEntries() {
        return entries;
    }

    public static @NotNull ClientPlanBuilder builder() {
        return new ClientPlanBuilder();
    }

    public long getTimeout() {
        return timeout;
    }

    public int getCount() {
        return count;
    }

    public @NotNull CommanderMode getMode() {
        return mode;
    }

    public static class ClientPlanBuilder {

        private @NotNull List<ClientSlot> entries = new LinkedList<>();
        private long timeout = DEFAULT_TIMEOUT;
        private int count = DEFAULT_COUNT;
        private @NotNull CommanderMode mode = CommanderMode.NORMAL;

        public @NotNull ClientPlanBuilder setEntries(final @NotNull List<ClientSlot> entries) {

            this.entries = entries;
            return this;

        }

        public @NotNull ClientPlanBuilder setTimeout(final long timeout) {

            this.timeout = timeout;
            return this;

        }

        public @NotNull ClientPlanBuilder setCount(final int count) {

            this.count = count;
            return this;

        }

        public @NotNull ClientPlanBuilder setMode(final @NotNull CommanderMode mode) {

            this.mode = mode;
            return this;

        }

        public @NotNull ClientPlan build() {

            return new ClientPlan(entries, timeout, count, mode);

        }


    }

}
