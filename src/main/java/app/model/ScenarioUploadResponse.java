package app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable JSON reply to a scenario upload, carrying the stored scenario's numeric id with its
 * name, optional description and type under the same hyphenated keys the upload request uses.
 */
public class ScenarioUploadResponse {

    @JsonProperty("scenario-id")
    private final int id;

    @JsonProperty("scenario-name")
    private final @NotNull String name;

    @JsonProperty("scenario-description")
    private final @Nullable String description;

    @JsonProperty("scenario-type")
    private final @NotNull String type;

    /**
     * The id is a primitive int, so it always serializes as a number and cannot be absent; only
     * the description may be null.
     */
    public ScenarioUploadResponse(
        int id,
        @NotNull String name,
        @Nullable String description,
        @NotNull String type
    ) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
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

}
