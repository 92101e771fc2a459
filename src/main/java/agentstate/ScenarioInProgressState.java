/*
 * Represents a running scenario, with SCENARIO_IN_PROGRESS as its status and a progress value
 * fixed at construction.
 */
package agentstate;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Scenario currently running.</p>
 */
public class ScenarioInProgressState extends AgentState {

    /**
     * No range is enforced, so any int given to the constructor is returned unchanged.
     */
    private final int progress;

    public ScenarioInProgressState(final int progress) {
        this.progress = progress;
    }

    @NotNull
    @Override
    public AgentStatus getStatus() {
        return AgentStatus.SCENARIO_IN_PROGRESS;
    }

    public int getProgress() {
        return progress;
    }
}
