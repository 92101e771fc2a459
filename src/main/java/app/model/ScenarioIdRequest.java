/*
 * Request body carrying one scenario-id held as a string rather than an int; the no-argument
 * constructor lets Jackson build it, and the value stays null when omitted.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.Nullable;

public class ScenarioIdRequest {

    @JsonProperty("scenario-id")
    private @Nullable String scenarioId;

    public ScenarioIdRequest() {
    }

    public ScenarioIdRequest(final @Nullable String scenarioId) {
        this.scenarioId = scenarioId;
    }

    public @Nullable String getScenarioId() {
        return scenarioId;
    }
}
