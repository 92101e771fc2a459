/*
 * Marks the state where every agent is connected, with ALL_AGENTS_CONNECTED as its status.
 */
package agentstate;

import org.jetbrains.annotations.NotNull;

/**
 * <p>All agents are connected.</p>
 */
public class AllAgentsConnectedState extends AgentState {

    @Override
    @NotNull
    public AgentStatus getStatus() {
        return AgentStatus.ALL_AGENTS_CONNECTED;
    }

}
