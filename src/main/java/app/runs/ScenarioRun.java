/*
 * Maps one scenario-run JSON object onto fields whose hyphenated keys are named through Jackson
 * annotations. Jackson builds an instance with the no-argument constructor and fills the fields
 * that the input supplies, while the full constructor sets all seven fields at once. Getters and
 * setters read and replace each field as stored.
 */
package app.runs;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScenarioRun {

    @JsonProperty(value = "run-id")
    @NotNull
    private Integer runId;

    @JsonProperty(value = "scenario-id")
    @NotNull
    private Integer scenarioId;

    @JsonProperty(value = "scenario-name")
    @NotNull
    private String scenarioName;

    @JsonProperty(value = "scenario-description")
    @Nullable
    private String scenarioDescription;

    @JsonProperty(value = "scenario-type")
    @NotNull
    private String scenarioType;

    @JsonProperty(value = "run-status")
    @Nullable
    private String runStatus;

    @JsonProperty(value = "scenario-stage")
    @Nullable
    private String scenarioStage;

    /**
     * Leaves every field null until Jackson or the setters assign it, so the int getters must not
     * run before run-id and scenario-id are set.
     */
    public ScenarioRun() {
    }

    /**
     * Boxes runId and scenarioId into the Integer fields, so an instance built here can always be
     * read through the int getters.
     */
    public ScenarioRun(
            final int runId,
            final int scenarioId,
            final @NotNull String scenarioName,
            final @Nullable String scenarioDescription,
            final @NotNull String scenarioType,
            final @Nullable String runStatus,
            final @Nullable String scenarioStage) {
        this.runId = runId;
        this.scenarioId = scenarioId;
        this.scenarioName = scenarioName;
        this.scenarioDescription = scenarioDescription;
        this.scenarioType = scenarioType;
        this.runStatus = runStatus;
        this.scenarioStage = scenarioStage;
    }

    /**
     * Unboxes the stored Integer, throwing NullPointerException if it was never set, for example
     * when the JSON had no run-id key.
     */
    public int getRunId() {
        return runId;
    }

    /**
     * Follows the same unboxing rule as getRunId: a scenario-id key, the full constructor or
     * setScenarioId must have supplied a value.
     */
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

    public @Nullable String getScenarioStage() {
        return scenarioStage;
    }

    public @Nullable String getRunStatus() {
        return runStatus;
    }

    public void setRunId(final int runId) {
        this.runId = runId;
    }

    public void setScenarioId(final int scenarioId) {
        this.scenarioId = scenarioId;
    }

    public void setScenarioName(final @NotNull String scenarioName) {
        this.scenarioName = scenarioName;
    }

    public void setScenarioDescription(final @Nullable String scenarioDescription) {
        this.scenarioDescription = scenarioDescription;
    }

    public void setScenarioType(final @NotNull String scenarioType) {
        this.scenarioType = scenarioType;
    }

    public void setRunStatus(final @Nullable String runStatus) {
        this.runStatus = runStatus;
    }

    public void setScenarioStage(final @Nullable String scenarioStage) {
        this.scenarioStage = scenarioStage;
    }
}
