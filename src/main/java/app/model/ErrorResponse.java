/*
 * Wraps a list of Error entries that Jackson serializes under the key errors, with factories that
 * build the common case of a single entry.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ErrorResponse {

    @JsonProperty("errors")
    private final @NotNull List<Error> errors;

    public ErrorResponse(@NotNull List<Error> errors) {
        this.errors = errors;
    }

    public @NotNull List<Error> getErrors() {
        return errors;
    }

    /**
     * Builds a response holding exactly one error; List.of returns an unmodifiable list, so
     * callers cannot add further errors to it.
     */
    public static @NotNull ErrorResponse of(final @NotNull String title, final @Nullable String detail) {
        return new ErrorResponse(List.of(new Error(title, detail)));
    }

    public static @NotNull ErrorResponse internalServerError() {
        return ErrorResponse.of("Internal Server Error.", "Internal Server Error.");
    }
}
