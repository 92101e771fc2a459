/*
 * Request body carrying one run-status string; the no-argument constructor lets Jackson build it,
 * leaving the field null when the key is absent.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.Nullable;

public class RunStatusRequest {

    @JsonProperty("run-status")
    private @Nullable String runStatus;

    public RunStatusRequest() {
    }

    public RunStatusRequest(final @Nullable String runStatus) {
        this.runStatus = runStatus;
    }

    public @Nullable String getRunStatus() {
        return runStatus;
    }
}
