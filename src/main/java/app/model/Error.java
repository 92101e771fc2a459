/*
 * Holds one error entry with a required title and an optional detail, serialized by Jackson under
 * the keys title and detail; ErrorResponse wraps these in its errors list.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Error {

    @JsonProperty("title")
    private final @NotNull String title;

    @JsonProperty("detail")
    private final @Nullable String detail;

    public Error(
        final @NotNull String title,
        final @Nullable String detail
    ) {
        this.title = title;
        this.detail = detail;
    }

    public @NotNull String getTitle() {
        return title;
    }

    public @Nullable String getDetail() {
        return detail;
    }
}
