/*
 * Represents a failed attempt to connect to agents, with CONNECTION_FAILED as its status.
 */
package agentstate;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Connecting to the agents failed.</p>
 */
public class ConnectionFailedState extends AgentState {
    @Override
    @NotNull
    public AgentStatus getStatus() {
        return AgentStatus.CONNECTION_FAILED;
    }
}
