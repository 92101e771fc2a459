package app.scenario.model;

import app.action.Command;

import com.google.common.collect.ImmutableList;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A lifecycle of a stage: the commands that the clients of one client group run.
 */
@Immutable
public class LifecycleConfig {

    private final @NotNull String id;
    private final @NotNull String clientGroup;
    private final @NotNull ImmutableList<Command> commands;
    private final boolean resume;
    private final boolean connected;
    private final int clientIndex;
    private final int clientCount;
    private final int commandCount;
    private final long expectedDuration;

    public LifecycleConfig(
            final @NotNull String id,
            final @NotNull String clientGroup,
            final @NotNull ImmutableList<Command> commands,
            final boolean resume,
            final boolean connected,
            final int clientIndex,
            final int clientCount,
            final int commandCount,
            final long expectedDuration) {
        this.id = id;
        this.clientGroup = clientGroup;
        this.commands = commands;
        this.resume = resume;
        this.connected = connected;
        this.clientIndex = clientIndex;
        this.clientCount = clientCount;
        this.commandCount = commandCount;
        this.expectedDuration = expectedDuration;
    }

    /**
     * @return the lifecycle id
     */
    public @NotNull String getId() {
        return id;
    }

    /**
     * @return the id of the client group that runs this lifecycle
     */
    public @NotNull String getClientGroup() {
        return clientGroup;
    }

    public @NotNull ImmutableList<Command> getCommands() {
        return commands;
    }

    public boolean isResume() {
        return resume;
    }

    /**
     * @return whether the clients are still connected at the end of this lifecycle
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * @return the index of the first client of this lifecycle in the scenario
     */
    public int getClientIndex() {
        return clientIndex;
    }

    public int getClientCount() {
        return clientCount;
    }

    public int getCommandCount() {
        return commandCount;
    }

    public long getExpectedDuration() {
        return expectedDuration;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final LifecycleConfig other = (LifecycleConfig) o;
        return resume == other.resume &&
                connected == other.connected &&
                clientIndex == other.clientIndex &&
                clientCount == other.clientCount &&
                commandCount == other.commandCount &&
                expectedDuration == other.expectedDuration &&
                id.equals(other.id) &&
                clientGroup.equals(other.clientGroup) &&
                commands.equals(other.commands);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, clientGroup, commands, resume, connected, clientIndex, clientCount, commandCount, expectedDuration);
    }
}
