/*
 * Records a scenario's id, name, type, optional description and associated file. Every field is
 * final and set once by the constructor, and the getters return the stored values.
 */
package app.scenarios;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScenarioInfo {

    private final int id;

    private final @NotNull String name;

    private final @NotNull ScenarioType type;

    /**
     * The only field that may be null, so callers of getDescription must handle null.
     */
    private final @Nullable String description;

    private final @NotNull File file;

    /**
     * Stores the arguments as given, with no validation in this constructor.
     */
    public ScenarioInfo(
            final int id,
            final @NotNull String name,
            final @NotNull ScenarioType type,
            final @Nullable String description,
            final @NotNull File file) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.description = description;
        this.file = file;
    }

    public int getId() {
        return id;
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull ScenarioType getType() {
        return type;
    }

    public @Nullable String getDescription() {
        return description;
    }

    public @NotNull File getFile() {
        return file;
    }
}
