package extension;

import com.hivemq.swarm.extension.sdk.ExtensionRegistry;
import com.hivemq.swarm.extension.sdk.SwarmExtension;
import com.hivemq.swarm.extension.sdk.generators.PayloadGenerator;
import com.hivemq.swarm.extension.sdk.security.SecurityProvider;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The payload generators and security providers of the loaded extensions, by key.
 */
public class ExtensionRegistryImpl implements ExtensionRegistry {

    private final @NotNull Map<String, PayloadGenerator> payloadGenerators = new HashMap<>();
    private final @NotNull Map<String, SecurityProvider> securityProviders = new HashMap<>();

    void register(final @NotNull SwarmExtension extension) {
        payloadGenerators.putAll(extension.getPayloadGenerators());
        securityProviders.putAll(extension.getSecurityProviders());
    }

    @Override
    public @Nullable PayloadGenerator getPayloadGenerator(final @NotNull String key) {
        return payloadGenerators.get(key);
    }

    @Override
    public @Nullable SecurityProvider getSecurityProvider(final @NotNull String key) {
        return securityProviders.get(key);
    }
}
