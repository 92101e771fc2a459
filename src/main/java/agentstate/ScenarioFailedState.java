/*
 * Represents a scenario run that ended in failure, with SCENARIO_FAILED as its status and an
 * optional exception behind it.
 */
package agentstate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Scenario executed but failed.</p>
 */
public class ScenarioFailedState extends AgentState {

    /**
     * May be null, so callers of getCause must handle a null result.
     */
    @Nullable
    private final Exception cause;

    public ScenarioFailedState(@Nullable final Exception cause) {
        this.cause = cause;
    }

    @Override
    @NotNull
    public AgentStatus getStatus() {
        return AgentStatus.SCENARIO_FAILED;
    }

    @Nullable
    public Exception getCause() {
        return cause;
    }
}
