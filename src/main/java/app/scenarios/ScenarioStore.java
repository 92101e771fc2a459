package app.scenarios;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScenarioStore {

    /**
     * Adds a scenario to the store and returns the id it got assigned.
     *
     * @param name        the name of the scenario.
     * @param content     the content of the scenario as a base64 string.
     * @param description the optional description of the scenario.
     * @param type        the type of the scenario (XML or VM).
     *
     * @return the id the scenario got.
     */
    int addScenario(@NotNull String name, @NotNull String content, @Nullable String description, @NotNull ScenarioType type) throws ScenarioException;

    /**
     * Gets the scenario with the given id or null if the scenario does not exist in the store.
     *
     * @param id the id of the scenario.
     *
     * @return the scenario with the given id or null if the scenario does not exist in the store.
     */
    @Nullable ScenarioInfo getScenario(int id);

    /**
     * Gets all scenario infos that are currently in the store or an empty list if the store is empty.
     *
     * @return all scenario infos that are currently in the store or an empty list if the store is empty.
     */
    @NotNull List<ScenarioInfo> getScenarios();

    /**
     * Deletes the scenario with the given id from the store. This method is idempotent - if the scenario does not exist
     * then no exception is thrown.
     *
     * @param id the id of the scenario to delete.
     */
    void deleteScenario(int id);
}
