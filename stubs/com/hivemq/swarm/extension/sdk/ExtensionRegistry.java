/*
 * Replacement for the HiveMQ Swarm extension SDK (com.hivemq.swarm.extension.sdk), written from this project's
 * calls; implemented by the extension jars that extension.ExtensionLoader loads from extensions/.
 */
package com.hivemq.swarm.extension.sdk;

import com.hivemq.swarm.extension.sdk.generators.PayloadGenerator;
import com.hivemq.swarm.extension.sdk.security.SecurityProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The payload generators and security providers the loaded extensions registered, by key.
 */
public interface ExtensionRegistry {

    @Nullable PayloadGenerator getPayloadGenerator(@NotNull String key);

    @Nullable SecurityProvider getSecurityProvider(@NotNull String key);
}
