package agentstate;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Agents got data for the scenario.</p>
 */
public class ScenarioDataDistributedState extends AgentState {
    @NotNull
    @Override
    public AgentStatus getStatus() {
        return AgentStatus.SCENARIO_DATA_DISTRIBUTED;
    }
}
