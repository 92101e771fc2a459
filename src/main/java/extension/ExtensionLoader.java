package extension;

import app.config.JarPath;

import com.codahale.metrics.MetricRegistry;
import com.hivemq.swarm.extension.sdk.SwarmExtension;

import swarm.SwarmConfig;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the extension jars of the extensions directory, each in its own class loader: the jar's
 * {@link SwarmExtension} entry classes (java.util.ServiceLoader) register their payload generators and security
 * providers. A jar that fails to load is logged and skipped.
 */
public class ExtensionLoader {

    private static final @NotNull Logger log = LoggerFactory.getLogger(ExtensionLoader.class);

    /**
     * @param metricRegistry the agent's metrics, handed in by Swarm; the loader records none
     */
    public ExtensionLoader(final @NotNull MetricRegistry metricRegistry) {
    }

    public @NotNull ExtensionRegistryImpl loadExtensions(final @NotNull SwarmConfig config) {
        final ExtensionRegistryImpl registry = new ExtensionRegistryImpl();
        for (final JarPath jar : config.getExtensionsConfig().getJars()) {
            try {
                final URLClassLoader classLoader = new URLClassLoader(new URL[]{new File(jar.getPath()).toURI().toURL()},
                        SwarmExtension.class.getClassLoader());
                try {
                    // only the jar's own entries, not those its parent class loader sees
                    final List<SwarmExtension> extensions = ServiceLoader.load(SwarmExtension.class, classLoader).stream()
                            .filter((provider) -> provider.type().getClassLoader() == classLoader)
                            .map(ServiceLoader.Provider::get)
                            .collect(Collectors.toList());
                    if (extensions.isEmpty()) {
                        throw new IllegalStateException("no " + SwarmExtension.class.getName() + " entry found");
                    }
                    extensions.forEach(registry::register);
                } catch (final Exception | LinkageError | ServiceConfigurationError e) {
                    // a skipped jar keeps no open file
                    classLoader.close();
                    throw e;
                }
                log.info("Loaded extension '{}'.", jar.getPath());
            } catch (final Exception | LinkageError | ServiceConfigurationError e) {
                log.error("Failed to load extension '{}', it is skipped: {}", jar.getPath(), e.toString());
            }
        }
        return registry;
    }
}
