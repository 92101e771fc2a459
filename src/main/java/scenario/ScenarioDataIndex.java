/*
 * Builds lookup tables over a scenario config once, in the constructor, and answers
 * ScenarioDataStore queries from them. Lifecycles from every stage are keyed by lifecycle id to
 * their command lists, client groups and configs. Wait patterns arrive keyed by client group id
 * from ClientWaitPatterns. Commands are reached by global index through FlatCommands. Each getter
 * turns a missing key or a bad index into an IllegalStateException that names it.
 */
package scenario;

import app.action.Command;
import app.scenario.model.ClientGroupConfig;
import app.scenario.model.LifecycleConfig;
import app.scenario.model.ScenarioConfig;
import app.scenario.model.MessageMatcher;
import app.scenario.build.ClientWaitPatterns;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioDataIndex implements ScenarioDataStore {

    @NotNull
    private static final Logger logger = LoggerFactory.getLogger(ScenarioDataIndex.class);

    @NotNull
    private final ScenarioConfig scenario;

    @NotNull
    private final ImmutableMap<String, ImmutableList<Command>> commandLists;

    @NotNull
    private final ImmutableMap<String, ClientGroupConfig> clientGroups;

    @NotNull
    private final ImmutableMap<String, ImmutableList<MessageMatcher>> waitPatterns;

    @NotNull
    private final ImmutableMap<String, LifecycleConfig> lifecycles;

    @NotNull
    private final FlatCommands commandTable;

    public ScenarioDataIndex(@NotNull final ScenarioConfig scenario) {

        this.scenario = scenario;

        if (logger.isDebugEnabled()) {
            logger.debug("Indexing scenario data.");
        }

        // Each index method walks every stage's lifecycles in order, and
        // ImmutableMap.Builder.build throws IllegalArgumentException on a repeated key, so
        // lifecycle ids must be unique across all stages.
        commandLists = indexCommands(scenario);

        clientGroups = indexClientGroups(scenario);

        waitPatterns = ClientWaitPatterns.mapWaitPatternsByClientGroup(scenario);

        lifecycles = indexLifecycles(scenario);

        // The index taken by getCommand is a position in the flattened command list of the whole
        // scenario, not a position within one lifecycle.
        commandTable = new FlatCommands(scenario);
    }

    @NotNull
    private ImmutableMap<String, LifecycleConfig> indexLifecycles(@NotNull final ScenarioConfig config) {

        final ImmutableMap.Builder<String, LifecycleConfig> builder = ImmutableMap.builder();

        config.getStages()
            .stream()
            .flatMap(stage -> stage.getLifecycles().stream())
            .forEach(lifecycle -> builder.put(lifecycle.getId(), lifecycle));

        return builder.build();
    }

    @NotNull
    private ImmutableMap<String, ClientGroupConfig> indexClientGroups(@NotNull final ScenarioConfig scenario) {

        final ImmutableMap.Builder<String, ClientGroupConfig> builder = ImmutableMap.builder();

        scenario.getStages()
            .stream()
            .flatMap(stage -> stage.getLifecycles().stream())
            .forEach(lifecycle -> {

                final String clientGroupId = lifecycle.getClientGroup();
                // The group is resolved here, at build time, so getClientGroup is one map lookup;
                // ImmutableMap rejects null values, so a lifecycle whose group lookup yields null
                // makes construction fail.
                final ClientGroupConfig clientGroup = scenario.getClientGroups().get(clientGroupId);

                builder.put(lifecycle.getId(), clientGroup);
            });

        return builder.build();
    }

    @NotNull
    private ImmutableMap<String, ImmutableList<Command>> indexCommands(@NotNull final ScenarioConfig config) {

        final ImmutableMap.Builder<String, ImmutableList<Command>> builder = ImmutableMap.builder();

        config.getStages()
            .stream()
            .flatMap(stage -> stage.getLifecycles().stream())
            .forEach(scenarioSpec -> builder.put(scenarioSpec.getId(), scenarioSpec.getCommands()));

        return builder.build();
    }

    @NotNull
    public ScenarioConfig getScenario() {
        return scenario;
    }

    @Override
    @NotNull
    public ClientGroupConfig getClientGroup(@NotNull final String lifecycleId) {

        final ClientGroupConfig clientGroup = clientGroups.get(lifecycleId);

        // A null here means the lifecycle id was never indexed, and the caller gets an exception
        // rather than a null.
        if (clientGroup == null) {
            throw new IllegalStateException("LifeCycle '" + lifecycleId + "' is not registered.");
        }

        return clientGroup;
    }

    @Override
    @NotNull
    public ImmutableList<MessageMatcher> getWaitPatterns(@NotNull final String clientGroupId) {

        // Unlike the other getters, this map is keyed by client group id rather than lifecycle id.
        final ImmutableList<MessageMatcher> list = waitPatterns.get(clientGroupId);

        if (list == null) {
            throw new IllegalStateException("ClientGroup '" + clientGroupId + "' is not registered.");
        }

        return list;
    }

    @Override
    @NotNull
    public LifecycleConfig getLifecycle(@NotNull final String lifecycleId) {

        final LifecycleConfig lifecycle = lifecycles.get(lifecycleId);

        if (lifecycle == null) {
            throw new IllegalStateException("LifeCycle '" + lifecycleId + "' is not registered.");
        }

        return lifecycle;
    }

    @Override
    @NotNull
    public Command getCommand(final int index) {
        // commandAt indexes the array directly, so any index below zero or past the last slot
        // raises ArrayIndexOutOfBoundsException, which is rethrown as IllegalStateException
        // without the original attached as cause.
        try {
            return commandTable.commandAt(index);
        } catch (final ArrayIndexOutOfBoundsException e) {
            throw new IllegalStateException("No Command was found for actionID '" + index + "'");
        }
    }

    @Override
    public boolean equals(@Nullable final Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof ScenarioDataIndex)) {
            return false;
        }

        final ScenarioDataIndex other = (ScenarioDataIndex) o;

        // Two indexes are equal only when the config and all six derived tables match.
        return
                scenario.equals(other.scenario) &&
                commandLists.equals(other.commandLists) &&
                clientGroups.equals(other.clientGroups) &&
                waitPatterns.equals(other.waitPatterns) &&
                lifecycles.equals(other.lifecycles) &&
                commandTable.equals(other.commandTable);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps the two consistent.
        return Objects.hash(scenario, commandLists, clientGroups, waitPatterns, lifecycles, commandTable);
    }
}
