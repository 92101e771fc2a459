package swarm;

import org.jetbrains.annotations.NotNull;

/**
 * Signalizes that something has gone wrong within the Swarm application.
 */
public class SwarmException extends Exception {

    /**
     * @param cause the throwable cause
     */
    public SwarmException(final @NotNull Throwable cause) {
        super(cause);
    }

    /**
     * @param message the error message
     */
    public SwarmException(final @NotNull String message) {
        super(new IllegalArgumentException(message));
    }

}
