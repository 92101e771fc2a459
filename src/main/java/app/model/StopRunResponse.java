/*
 * Immutable JSON reply to stopping a run; it has the same fields, keys and constructor shape as
 * StartRunResponse and differs only in the fixed status it reports.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StopRunResponse {

    @JsonProperty("run-id")
    private final int runId;

    @JsonProperty("scenario-id")
    private final int scenarioId;

    @JsonProperty("scenario-name")
    private final @NotNull String scenarioName;

    @JsonProperty("scenario-description")
    private final @Nullable String scenarioDescription;

    @JsonProperty("scenario-type")
    private final @NotNull String scenarioType;

    /**
     * Set at declaration with no constructor parameter, so every instance reports STOPPING
     * whatever the run's state when the reply is written; changing the reported status means
     * changing this line, not the callers.
     */
    @JsonProperty("run-status")
    private final @NotNull String runStatus = "STOPPING";

    /**
     * Takes the same five arguments in the same order as StartRunResponse, so code building either
     * reply can pass identical values.
     */
    public StopRunResponse(
            int runId,
            int scenarioId,
            @NotNull String scenarioName,
            @Nullable String scenarioDescription,
            @NotNull String scenarioType
    ) {
        this.runId = runId;
        this.scenarioId = scenarioId;
        this.scenarioName = scenarioName;
        this.scenarioDescription = scenarioDescription;
        this.scenarioType = scenarioType;
    }

    public int getRunId() {
        return runId;
    }

    public int getScenarioId() {
        return scenarioId;
    }

    public @NotNull String getScenarioName() {
        return scenarioName;
    }

    public @Nullable String getScenarioDescription() {
        return scenarioDescription;
    }

    public @NotNull String getScenarioType() {
        return scenarioType;
    }

    public @NotNull String getRunStatus() {
        return runStatus;
    }
}
