package discovery;

import app.config.CommanderConfig;
import app.config.AgentConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper class to contain configs for both the commander and the agent.
 */

public class CommanderAgentConfig {

    @Nullable
    final CommanderConfig commanderConfig;
    @Nullable
    final AgentConfig agentConfig;

    public CommanderAgentConfig(@Nullable final CommanderConfig commanderConfig,
                                @Nullable final AgentConfig agentConfig) {
        this.commanderConfig = commanderConfig;
        this.agentConfig = agentConfig;
    }

    @Nullable
    public CommanderConfig getCommanderConfig() {
        return commanderConfig;
    }

    @Nullable
    public AgentConfig getAgentConfig() {
        return agentConfig;
    }

    public static CommanderAgentConfigBuilder builder() {
        return new CommanderAgentConfigBuilder();
    }

    public static final class CommanderAgentConfigBuilder {

        @Nullable
        private CommanderConfig commanderConfig;
        @Nullable
        private AgentConfig agentConfig;

        private CommanderAgentConfigBuilder() {

        }

        public CommanderAgentConfig build() {
            return new CommanderAgentConfig(commanderConfig, agentConfig);
        }

        @NotNull
        public CommanderAgentConfigBuilder withCommanderConfig(@Nullable final CommanderConfig commanderConfig) {
            this.commanderConfig = commanderConfig;
            return this;
        }

        @NotNull
        public CommanderAgentConfigBuilder withAgentConfig(@Nullable final AgentConfig agentConfig) {
            this.agentConfig = agentConfig;
            return this;
        }
    }
}
