/*
 * Pairs an agent index with a scenario data index as a value-style message. Equality and hashing
 * both use exactly these two fields, so equal messages hash alike and can serve as map keys or set
 * elements.
 */
package message;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;

import scenario.ScenarioDataIndex;

/**
 * Carries the scenario data index for an agent.
 * <p>
 * Immutable by declaration.
 */
@Immutable
public class ScenarioDataMessage extends Message {

    /**
     * Index of the agent.
     */
    private final int agentIndex;
    /**
     * equals calls scenario.equals directly and so relies on this field never being null.
     */
    @NotNull
    private final ScenarioDataIndex scenario;

    public ScenarioDataMessage(final int agentIndex, @NotNull final ScenarioDataIndex scenario) {
        this.agentIndex = agentIndex;
        this.scenario = scenario;
    }

    @NotNull
    public ScenarioDataIndex getScenario() {
        return scenario;
    }

    public int getAgentIndex() {
        return agentIndex;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // A null argument fails this instanceof test and yields false, while instances of
        // subclasses pass it.
        if (!(o instanceof ScenarioDataMessage)) return false;
        final ScenarioDataMessage that = (ScenarioDataMessage) o;
        return agentIndex == that.agentIndex && scenario.equals(that.scenario);
    }

    @Override
    public int hashCode() {
        return Objects.hash(agentIndex, scenario);
    }
}
