/*
 * Immutable JSON response pairing the commander's status text with an optional run id; Jackson
 * reads the annotated private fields and writes them under hyphenated keys, and unlike the other
 * run models the run id here is a nullable string.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommanderStatusResponse {

    @JsonProperty("commander-status")
    private final @NotNull String commanderStatus;

    @JsonProperty("run-id")
    private final @Nullable String runId;

    public CommanderStatusResponse(@NotNull String commanderStatus, @Nullable String runId) {
        this.commanderStatus = commanderStatus;
        this.runId = runId;
    }

    public @NotNull String getCommanderStatus() {
        return commanderStatus;
    }

    public @Nullable String getRunId() {
        return runId;
    }
}
