/*
 * Replacement for the HiveMQ Swarm extension SDK (com.hivemq.swarm.extension.sdk), written from this project's
 * calls; implemented by the extension jars that extension.ExtensionLoader loads from extensions/.
 */
package com.hivemq.swarm.extension.sdk;

import com.hivemq.swarm.extension.sdk.generators.PayloadGenerator;
import com.hivemq.swarm.extension.sdk.security.SecurityProvider;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The entry class of an extension jar, named in its META-INF/services/com.hivemq.swarm.extension.sdk.SwarmExtension (found with
 * java.util.ServiceLoader; public, with a public no-argument constructor). It registers its payload generators
 * (named by a publish's payloadGeneratorType) and security providers (named by a connect's securityProvider)
 * under their keys.
 */
public interface SwarmExtension {

    default @NotNull Map<String, PayloadGenerator> getPayloadGenerators() {
        return Map.of();
    }

    default @NotNull Map<String, SecurityProvider> getSecurityProviders() {
        return Map.of();
    }
}
