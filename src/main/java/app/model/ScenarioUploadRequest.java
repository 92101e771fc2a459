/*
 * Mutable JSON body for uploading a scenario: Jackson builds it through the no-argument
 * constructor and fills the annotated private fields, and any key missing from the input leaves
 * its field null.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.Nullable;

public class ScenarioUploadRequest {

    @JsonProperty("scenario-name")
    private @Nullable String name;

    @JsonProperty("scenario-description")
    private @Nullable String description;

    @JsonProperty("scenario-type")
    private @Nullable String type;

    @JsonProperty("scenario")
    private @Nullable String scenario;

    public ScenarioUploadRequest() {
    }

    /**
     * Takes the scenario text first, ahead of name, description and type, an order that differs
     * from the field order; all four are strings, so a misordered call still compiles.
     */
    public ScenarioUploadRequest(
            @Nullable String scenario,
            @Nullable String name,
            @Nullable String description,
            @Nullable String type
    ) {
        this.scenario = scenario;
        this.name = name;
        this.description = description;
        this.type = type;
    }

    public @Nullable String getScenario() {
        return scenario;
    }

    public @Nullable String getName() {
        return name;
    }

    public @Nullable String getType() {
        return type;
    }

    public @Nullable String getDescription() {
        return description;
    }
}
