/*
 * Checked exception for scenario problems, built from a message, a cause, or both.
 */
package com.hivemq.swarm.scenario.xml;

import org.jetbrains.annotations.NotNull;

public class InvalidScenarioException extends Exception {

    public InvalidScenarioException(final @NotNull String message) {
        super(message);
    }

    /**
     * The constructors that take a cause are package-private, so only code in this package can
     * wrap an underlying failure.
     */
    InvalidScenarioException(final @NotNull Throwable cause) {
        super(cause);
    }

    InvalidScenarioException(final @NotNull String message, final @NotNull Throwable cause) {
        super(message, cause);
    }
}
