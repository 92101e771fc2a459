/*
 * Builds an immutable list of JarPath values from the entries of one directory, or an empty list.
 * fromDirectory lists only the directory's direct entries and keeps each entry whose absolute path
 * ends in ".jar", case-sensitively. A listing IOException does not propagate: it is logged and
 * yields an empty JarDirectory, as empty() does.
 */
package app.config;

import com.beust.jcommander.internal.Lists;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
public class JarDirectory {

    private static final @NotNull Logger logger = LoggerFactory.getLogger(JarDirectory.class);

    private final @NotNull ImmutableList<JarPath> jars;

    /**
     * Stores the given list as it is, with no copy.
     */
    public JarDirectory(final @NotNull ImmutableList<JarPath> jars) {

        this.jars = jars;

    }

    public @NotNull ImmutableList<JarPath> getJars() {
        return jars;
    }

    public static @NotNull JarDirectory empty() {

        return new JarDirectory(ImmutableList.of());

    }

    public static @NotNull JarDirectory fromDirectory(final @NotNull String directory) {

        List<JarPath> list;

        // Files.list is not recursive, and try-with-resources closes the directory stream it
        // opens.
        try (Stream<Path> files = Files.list(Path.of(directory))) {
            list = files
                    .filter(path -> path.toFile().getAbsolutePath().endsWith(".jar"))
                    .map(path -> new JarPath(path.toFile().getAbsolutePath()))
                    .collect(Collectors.toList());
        } catch (final IOException e) {
            // Only the exception message goes to the error log; the stack trace is logged only
            // when trace is enabled.
            if (logger.isErrorEnabled()) {
                logger.error("Failed to list files in directory '{}'", e.getMessage());
            }
            if (logger.isTraceEnabled()) {
                logger.trace("Failed to list files in directory.", e);
            }
            // A failed listing falls through to an empty list, so callers get no jars rather than
            // an exception.
            list = Lists.newArrayList();
        }

        // The builder copies the collected list into an ImmutableList before it is wrapped.
        return new JarDirectory(ImmutableList.<JarPath>builder().addAll(list).build());

    }

}
