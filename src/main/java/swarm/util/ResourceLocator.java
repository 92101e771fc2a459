/*
 * Looks up a named classpath resource through a class's loader and returns a single URL. When
 * several matches exist, it prefers one whose path contains hivemq.jar. It returns null for null
 * arguments, for no match, and for a lookup that fails with an IOException.
 */
package swarm.util;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceLocator {
    private static final Logger log = LoggerFactory.getLogger(ResourceLocator.class);

    public static @Nullable URL getResourceUrl(final @Nullable Class clazz, final @Nullable String name) {
        try {
            if (clazz == null || name == null) {
                return null;
            }

            // getResources returns every match visible to the loader, not just the first, so
            // duplicates across jars can be compared.
            final Enumeration<URL> resources = clazz.getClassLoader().getResources(name);
            final List<URL> urls = new ArrayList<>();
            while (resources.hasMoreElements()) {
                urls.add(resources.nextElement());
            }

            if (urls.isEmpty()) {
                return null;
            }

            URL url = null;

            if (urls.size() == 1) {
                url = urls.get(0);
            } else {
                // For example, with matches in a.jar and lib/hivemq.jar, the second is chosen;
                // with matches only in a.jar and b.jar, a.jar is chosen.
                final Optional<URL> hivemqJar =
                        urls.stream()
                                .filter((u) -> u.getPath().contains("hivemq.jar"))
                                .findFirst();

                url = hivemqJar.orElse(urls.get(0));
            }

            return url;
        } catch (final IOException e) {
            // The failure is logged at warn with only the name; the stack trace goes to debug.
            log.warn("Could not read resource " + name);
            log.debug("Original exception: ", e);
            return null;
        }
    }
}
