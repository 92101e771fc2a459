package agentstate;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a state of the agents.
 */
public abstract class AgentState {

    /**
     * Returns the status of this state.
     *
     * @return status
     */
    @NotNull
    public abstract AgentStatus getStatus();
}
