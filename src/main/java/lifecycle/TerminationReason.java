package lifecycle;

/**
 * Why a commander's run of a scenario ended.
 */
public enum TerminationReason {
    SCENARIO_FINISHED,
    SCENARIO_STOPPED,
    SCENARIO_FAILED
}
