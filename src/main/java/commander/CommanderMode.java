package commander;

/**
 * How a commander runs: one scenario from the configuration (NORMAL) or scenarios and runs over the REST API (REST).
 */
public enum CommanderMode {
    NORMAL,
    REST
}
