package message;

public enum MessageType {
    /**
     * Carries a chunk.
     */
    CHUNK,

    /**
     * A chunk was started.
     */
    CHUNK_START,

    /**
     * A chunk was accepted.
     */
    CHUNK_ACCEPTED,

    /**
     * A chunk was rejected.
     */
    CHUNK_REJECTED,

    /**
     * A chunk run has finished.
     */
    CHUNK_FINISHED,

    /**
     * Reporting.
     */
    REPORTING,

    /**
     * Carries scenario data.
     */
    SCENARIO_DATA,

    /**
     * Scenario data was received.
     */
    SCENARIO_RECEIVED;

    public static MessageType[] getAll() {
        // Return a copy of the values.
        return values().clone();
    }

    public static MessageType fromName(final String name) {
        return Enum.valueOf(MessageType.class, name);
    }

}
