package app.registry;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Announces the services of this swarm instance once they are up.
 */
public final class ServiceRegistry {

    private static final @NotNull Logger LOG = LoggerFactory.getLogger(ServiceRegistry.class);

    private ServiceRegistry() {
    }

    public static void register(final @NotNull String message) {
        LOG.info(message);
    }
}
