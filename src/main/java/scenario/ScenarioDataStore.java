package scenario;

import app.action.Command;
import app.scenario.model.ClientGroupConfig;
import app.scenario.model.LifecycleConfig;
import app.scenario.model.MessageMatcher;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.NotNull;

public interface ScenarioDataStore {

    @NotNull
    ClientGroupConfig getLifeCycle(@NotNull final String name);

    @NotNull
    ImmutableList<MessageMatcher> getClientGroup(@NotNull final String name);

    @NotNull
    LifecycleConfig getScenarioSpec(@NotNull final String name);

    @NotNull
    Command getCommand(final int globalIndex);
}
