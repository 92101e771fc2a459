/*
 * Checked exception that callers must declare or catch, with an optional message.
 */
package app.scenarios;

import org.jetbrains.annotations.NotNull;

public class ScenarioException extends Exception {

    public ScenarioException() {
    }

    public ScenarioException(final @NotNull String message) {
        super(message);
    }
}
