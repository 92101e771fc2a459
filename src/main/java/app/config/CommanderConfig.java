package app.config;

import commander.CommanderMode;

import swarm.util.DurationParser;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CommanderConfig {

    public static final int DEFAULT_PORT = 3881;
    public static final int DEFAULT_CONNECT_ATTEMPTS = 5;
    public static final long DEFAULT_CONNECT_RETRY_INTERVAL = DurationParser.parseDuration("5s");

    private final @NotNull List<RemoteAgent> agents;
    private final long connectRetryInterval;
    private final int connectAttempts;

    private final @NotNull CommanderMode mode;

    private CommanderConfig(
            final @NotNull List<RemoteAgent> agents,
            final long connectRetryInterval,
            final int connectAttempts,
            final @NotNull CommanderMode mode) {

        this.agents = agents;
        this.connectRetryInterval = connectRetryInterval;
        this.connectAttempts = connectAttempts;
        this.mode = mode;

    }

    public @NotNull List<RemoteAgent> getAgents() {
        return agents;
    }

    public static @NotNull CommanderConfigBuilder builder() {
        return new CommanderConfigBuilder();
    }

    public long getConnectRetryInterval() {
        return connectRetryInterval;
    }

    public int getConnectAttempts() {
        return connectAttempts;
    }

    public @NotNull CommanderMode getMode() {
        return mode;
    }

    public static class CommanderConfigBuilder {

        private @NotNull List<RemoteAgent> agents = new LinkedList<>();
        private long connectRetryInterval = DEFAULT_CONNECT_RETRY_INTERVAL;
        private int connectAttempts = DEFAULT_CONNECT_ATTEMPTS;
        private @NotNull CommanderMode mode = CommanderMode.NORMAL;

        public @NotNull CommanderConfigBuilder setAgents(final @NotNull List<RemoteAgent> agents) {

            this.agents = agents;
            return this;

        }

        public @NotNull CommanderConfigBuilder setConnectRetryInterval(final long connectRetryInterval) {

            this.connectRetryInterval = connectRetryInterval;
            return this;

        }

        public @NotNull CommanderConfigBuilder setConnectAttempts(final int connectAttempts) {

            this.connectAttempts = connectAttempts;
            return this;

        }

        public @NotNull CommanderConfigBuilder setMode(final @NotNull CommanderMode mode) {

            this.mode = mode;
            return this;

        }

        public @NotNull CommanderConfig build() {

            return new CommanderConfig(agents, connectRetryInterval, connectAttempts, mode);

        }


    }

}
