package agentstate;

public enum AgentStatus {
    /**
     * Connecting to agents.
     */
    CONNECTING_TO_AGENTS,

    /**
     * All agents are connected.
     */
    ALL_AGENTS_CONNECTED,

    /**
     * Connecting to the agents failed.
     */
    CONNECTION_FAILED,

    /**
     * Scenario data was distributed to the agents.
     */
    SCENARIO_DATA_DISTRIBUTED,

    /**
     * Scenario is currently running.
     */
    SCENARIO_IN_PROGRESS,

    /**
     * Scenario finished.
     */
    SCENARIO_FINISHED,

    /**
     * Scenario failed.
     */
    SCENARIO_FAILED,

    /**
     * Scenario was stopped.
     */
    SCENARIO_STOPPED;

    public static AgentStatus[] getAll() {
        // Return a copy of the values.
        return values().clone();
    }

    public static AgentStatus fromName(final String name) {
        return Enum.valueOf(AgentStatus.class, name);
    }
}
