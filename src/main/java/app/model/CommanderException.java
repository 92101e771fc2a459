/*
 * Checked exception carrying an optional message and cause, each constructor passing its arguments
 * straight to Exception.
 */
package app.model;

import org.jetbrains.annotations.NotNull;

public class CommanderException extends Exception {

    public CommanderException() {}

    public CommanderException(@NotNull String message) {
        super(message);
    }

    public CommanderException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }
}
