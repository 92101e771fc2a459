package scenario;

import app.action.Command;
import app.scenario.model.AgentContext;
import app.scenario.model.ClientSettings;
import app.scenario.model.ConnectionConfig;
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
    private final ConnectionConfig scenario;

    @NotNull
    private final ImmutableMap<String, ImmutableList<Command>> commandLists;

    @NotNull
    private final ImmutableMap<String, AgentContext> lifeCycles;

    @NotNull
    private final ImmutableMap<String, ImmutableList<MessageMatcher>> clientGroups;

    @NotNull
    private final ImmutableMap<String, ClientSettings> scenarioSpecs;

    @NotNull
    private final FlatCommands commandTable;

    public ScenarioDataIndex(@NotNull final ConnectionConfig scenario) {

        this.scenario = scenario;

        if (logger.isDebugEnabled()) {
            logger.debug("Indexing scenario data.");
        }

        commandLists = indexCommands(scenario);

        lifeCycles = indexLifeCycles(scenario);

        clientGroups = ClientWaitPatterns.mapWaitPatternsByClientGroup(scenario);

        scenarioSpecs = indexEntries(scenario);

        commandTable = new FlatCommands(scenario);
    }

    @NotNull
    private ImmutableMap<String, ClientSettings> indexEntries(@NotNull final ConnectionConfig config) {

        final ImmutableMap.Builder<String, ClientSettings> builder = ImmutableMap.builder();

        config.getStages()
            .stream()
            .flatMap(serverGroup -> serverGroup.getClientSettings().stream())
            .forEach(clientSettings -> builder.put(clientSettings.getId(), clientSettings));

        return builder.build();
    }

    @NotNull
    private ImmutableMap<String, AgentContext> indexLifeCycles(@NotNull final ConnectionConfig scenario) {

        final ImmutableMap.Builder<String, AgentContext> builder = ImmutableMap.builder();

        scenario.getStages()
            .stream()
            .flatMap(serverGroup -> serverGroup.getClientSettings().stream())
            .forEach(clientSettings -> {

                final String agentKey = clientSettings.getClientGroup();
                final AgentContext agentContext = scenario.getClientGroups().get(agentKey);

                builder.put(clientSettings.getId(), agentContext);
            });

        return builder.build();
    }

    @NotNull
    private ImmutableMap<String, ImmutableList<Command>> indexCommands(@NotNull final ConnectionConfig config) {

        final ImmutableMap.Builder<String, ImmutableList<Command>> builder = ImmutableMap.builder();

        config.getStages()
            .stream()
            .flatMap(serverGroup -> serverGroup.getClientSettings().stream())
            .forEach(scenarioSpec -> builder.put(scenarioSpec.getId(), scenarioSpec.getCommands()));

        return builder.build();
    }

    @NotNull
    public ConnectionConfig getScenario() {
        return scenario;
    }

    @Override
    @NotNull
    public AgentContext getLifeCycle(@NotNull final String name) {

        final AgentContext lifeCycle = lifeCycles.get(name);

        if (lifeCycle == null) {
            throw new IllegalStateException("LifeCycle '" + name + "' is not registered.");
        }

        return lifeCycle;
    }

    @Override
    @NotNull
    public ImmutableList<MessageMatcher> getClientGroup(@NotNull final String name) {

        final ImmutableList<MessageMatcher> list = clientGroups.get(name);

        if (list == null) {
            throw new IllegalStateException("ClientGroup '" + name + "' is not registered.");
        }

        return list;
    }

    @Override
    @NotNull
    public ClientSettings getScenarioSpec(@NotNull final String name) {

        final ClientSettings spec = scenarioSpecs.get(name);

        if (spec == null) {
            throw new IllegalStateException("LifeCycle '" + name + "' is not registered.");
        }

        return spec;
    }

    @Override
    @NotNull
    public Command getCommand(final int index) {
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

        return
                scenario.equals(other.scenario) &&
                commandLists.equals(other.commandLists) &&
                lifeCycles.equals(other.lifeCycles) &&
                clientGroups.equals(other.clientGroups) &&
                scenarioSpecs.equals(other.scenarioSpecs) &&
                commandTable.equals(other.commandTable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(scenario, commandLists, lifeCycles, clientGroups, scenarioSpecs, commandTable);
    }
}
