/*
 * Represents the phase of connecting to agents, with CONNECTING_TO_AGENTS as its status and the
 * agent count fixed at construction.
 */
package agentstate;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Connecting to agents.</p>
 */
public class ConnectingState extends AgentState {

    /**
     * No range check is made, so zero or negative counts pass through as given.
     */
    private final int agentCount;

    public ConnectingState(final int agentCount) {
        this.agentCount = agentCount;
    }

    @Override
    @NotNull
    public AgentStatus getStatus() {
        return AgentStatus.CONNECTING_TO_AGENTS;
    }

    public int getAgentCount() {
        return agentCount;
    }
}
