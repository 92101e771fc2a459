/*
 * Read-only lookup contract for scenario data: client groups and lifecycles by lifecycle id, wait
 * patterns by client group id, and commands by their global flattened index, with every result
 * annotated @NotNull.
 */
package scenario;

import app.action.Command;
import app.scenario.model.ClientGroupConfig;
import app.scenario.model.LifecycleConfig;
import app.scenario.model.MessageMatcher;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.NotNull;

public interface ScenarioDataStore {

    @NotNull
    ClientGroupConfig getClientGroup(@NotNull final String lifecycleId);

    @NotNull
    ImmutableList<MessageMatcher> getWaitPatterns(@NotNull final String clientGroupId);

    @NotNull
    LifecycleConfig getLifecycle(@NotNull final String lifecycleId);

    @NotNull
    Command getCommand(final int globalIndex);
}
