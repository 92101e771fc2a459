/*
 * Carries a list of RunDetail values that Jackson serializes under the key runs; the list is kept
 * as passed in.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RunListResponse {

    @JsonProperty("runs")
    private final @NotNull List<RunDetail> runs;

    public RunListResponse(@NotNull List<RunDetail> runs) {
        this.runs = runs;
    }

    public @NotNull List<RunDetail> getRuns() {
        return runs;
    }
}
