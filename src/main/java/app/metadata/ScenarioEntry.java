package app.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A stored scenario as the metadata file records it: its id, name, description, type and the path of its file.
 */
public class ScenarioEntry {

    @JsonProperty(value = "id")
    private int id;

    @JsonProperty(value = "name")
    @NotNull
    private String name;

    @JsonProperty(value = "description")
    @Nullable
    private String description;

    @JsonProperty(value = "type")
    @NotNull
    private String type;

    @JsonProperty(value = "file")
    @NotNull
    private String file;

    public ScenarioEntry() {
    }

    public ScenarioEntry(
            final int id,
            final @NotNull String name,
            final @Nullable String description,
            final @NotNull String type,
            final @NotNull String file) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.file = file;
    }

    public int getId() {
        return id;
    }

    public @NotNull String getName() {
        return name;
    }

    public @Nullable String getDescription() {
        return description;
    }

    public @NotNull String getType() {
        return type;
    }

    public @NotNull String getFile() {
        return file;
    }
}
