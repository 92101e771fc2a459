/*
 * Returns one main-section attribute from the MANIFEST.MF that ResourceLocator finds for the given
 * class. The result is null when no manifest is found, when reading fails with IOException, or
 * when the attribute is absent. try-with-resources closes the stream.
 */
package swarm.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;

import org.jetbrains.annotations.NotNull;

public class Manifest {
    public static String readManifestAttribute(final @NotNull Class clazz, @NotNull String attribute) {

        try {
            final URL manifestUrl = ResourceLocator.getResourceUrl(clazz, "META-INF/MANIFEST.MF");

            if (manifestUrl != null) {
                try (InputStream stream = manifestUrl.openStream()) {
                    final java.util.jar.Manifest manifest = new java.util.jar.Manifest(stream);
                    final Attributes mainAttributes = manifest.getMainAttributes();
                    return mainAttributes.getValue(attribute);
                }
            }
        } catch (IOException ignored) {
            // manifest could not be read
        }

        return null;
     }
}
