/*
 * Replacement for the HiveMQ Swarm extension SDK (com.hivemq.swarm.extension.sdk), written from this project's
 * calls; implemented by the extension jars that extension.ExtensionLoader loads from extensions/.
 */
package com.hivemq.swarm.extension.sdk.security;

import org.jetbrains.annotations.NotNull;

/**
 * Gives a client its credentials and TLS material before it connects.
 */
public interface SecurityProvider {

    void provideSecurity(@NotNull SecurityProviderInput input, @NotNull SecurityProviderOutput output);
}
