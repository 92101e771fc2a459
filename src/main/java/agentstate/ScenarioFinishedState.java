/*
 * Represents a scenario that ran to completion, with SCENARIO_FINISHED as its status.
 */
package agentstate;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Scenario finished.</p>
 */
public class ScenarioFinishedState extends AgentState {

    @NotNull
    @Override
    public AgentStatus getStatus() {
        return AgentStatus.SCENARIO_FINISHED;
    }
}
