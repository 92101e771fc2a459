package message;

/**
 * The agent with the given index has received the scenario.
 */
public class ScenarioReceivedMessage extends Message {

    /**
     * Index of the agent.
     */
    private final int agentIndex;

    /**
     * Constructs a message for specifying the agent's index.
     *
     * @param agentIndex index of the agent
     */
    public ScenarioReceivedMessage(final int agentIndex) {
        this.agentIndex = agentIndex;
    }

    public int getAgentIndex() {
        return agentIndex;
    }

    @Override
    public String toString() {
        return "ScenarioReceivedMessage{agentIndex=" + agentIndex + "}";
    }
}
