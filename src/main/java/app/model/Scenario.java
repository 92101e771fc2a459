/*
 * Full scenario record with an id, name, optional description, type and the scenario text itself,
 * serialized under hyphenated scenario keys; ScenarioListResponse.ScenarioSummary carries the same
 * fields except the scenario body.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Scenario {

    /**
     * A primitive int, so it always serializes as a number and is never null, unlike the id in
     * ScenarioIdRequest, which is held as a string.
     */
    @JsonProperty("scenario-id")
    private final int id;

    @JsonProperty("scenario-name")
    private final @NotNull String name;

    @JsonProperty("scenario-description")
    private final @Nullable String description;

    @JsonProperty("scenario-type")
    private final @NotNull String type;

    @JsonProperty("scenario")
    private final @NotNull String scenario;

    public Scenario(
            int id,
            @NotNull String name,
            @Nullable String description,
            @NotNull String type,
            @NotNull String scenario
    ) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.scenario = scenario;
    }

    public int getId() {
        return id;
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull String getType() {
        return type;
    }

    public @Nullable String getDescription() {
        return description;
    }

    public @NotNull String getScenario() {
        return scenario;
    }
}
