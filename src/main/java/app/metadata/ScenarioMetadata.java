package app.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The content of the scenario store's metadata file: one entry per stored scenario.
 */
public class ScenarioMetadata {

    @JsonProperty(value = "scenarios")
    @NotNull
    private List<ScenarioEntry> entries = new ArrayList<>();

    public @NotNull List<ScenarioEntry> getEntries() {
        return entries;
    }
}
