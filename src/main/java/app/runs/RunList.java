/*
 * Holds the scenario runs from a JSON object's "runs" array, an empty list if the key is absent.
 */
package app.runs;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RunList {

    @JsonProperty(value = "runs")
    @NotNull
    private List<ScenarioRun> runs = List.of();

    public @NotNull List<ScenarioRun> getRuns() {
        return runs;
    }
}
