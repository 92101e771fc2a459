/*
 * Holds one ScenarioDataStore for injection. It is empty until setScenario is called, and get or
 * getScenario throws IllegalStateException before then.
 */
package scenario;

import com.google.inject.Provider;
import com.google.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ScenarioDataProvider implements Provider<ScenarioDataStore> {

    @Nullable
    private volatile ScenarioDataStore scenario;

    @NotNull
    public ScenarioDataStore getScenario() {
        // Reads the volatile field once, so the null check and the return see the same value.
        final ScenarioDataStore scenario = this.scenario;
        if (scenario == null) {
            throw new IllegalStateException("scenario must be distributed before the ScenarioDataStore can be accessed.");
        }
        return scenario;
    }

    public void setScenario(@NotNull final ScenarioDataStore scenario) {
        this.scenario = scenario;
    }

    @Override
    @NotNull
    public ScenarioDataStore get() {
        return getScenario();
    }
}
