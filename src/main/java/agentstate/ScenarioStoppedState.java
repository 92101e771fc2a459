/*
 * Represents a scenario that was stopped, with SCENARIO_STOPPED as its status.
 */
package agentstate;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Scenario was stopped</p>
 */
public class ScenarioStoppedState extends AgentState {

    @NotNull
    @Override
    public AgentStatus getStatus() {
        return AgentStatus.SCENARIO_STOPPED;
    }
}
