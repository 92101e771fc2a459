/*
 * Immutable holder for one jar path string, filled with an absolute path by
 * JarDirectory.fromDirectory.
 */
package app.config;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;

@Immutable
public class JarPath {

    private final @NotNull String path;

    public JarPath(final @NotNull String path) {

        this.path = path;

    }

    public @NotNull String getPath() {
        return path;
    }

}
