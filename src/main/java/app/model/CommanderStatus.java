/*
 * Enumerates four states and maps each one to a string constant spelled exactly like that
 * constant's own name.
 */
package app.model;

import org.jetbrains.annotations.NotNull;

public enum CommanderStatus {
    READY,
    STARTING,
    RUNNING,
    STOPPING;

    public static final String READY_NAME = "READY";
    public static final String STARTING_NAME = "STARTING";
    public static final String RUNNING_NAME = "RUNNING";
    public static final String STOPPING_NAME = "STOPPING";

    @NotNull
    public static String asString(@NotNull CommanderStatus status) {
        if (status == READY) {
            return READY_NAME;
        }
        if (status == STARTING) {
            return STARTING_NAME;
        }
        if (status == RUNNING) {
            return RUNNING_NAME;
        }
        // Reached by STOPPING and also by a null argument, since == comparisons against null yield
        // false rather than throwing.
        return STOPPING_NAME;
    }
}
