package scenario;

import app.action.Command;
import app.scenario.model.AgentContext;
import app.scenario.model.ClientSettings;
import app.scenario.model.MessageMatcher;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.NotNull;

public interface ScenarioDataStore {

    @NotNull
    AgentContext getLifeCycle(@NotNull final String name);

    @NotNull
    ImmutableList<MessageMatcher> getClientGroup(@NotNull final String name);

    @NotNull
    ClientSettings getScenarioSpec(@NotNull final String name);

    @NotNull
    Command getCommand(final int globalIndex);
}
