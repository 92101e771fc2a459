package runs;

/**
 * The status of a run of a scenario, as the REST API shows it.
 */
public enum RunStatus {
    STARTING,
    RUNNING,
    STOPPING,
    STOPPED,
    FINISHED,
    FAILED
}
