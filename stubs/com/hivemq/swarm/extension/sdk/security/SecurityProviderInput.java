/*
 * Replacement for the HiveMQ Swarm extension SDK (com.hivemq.swarm.extension.sdk), written from this project's
 * calls; implemented by the extension jars that extension.ExtensionLoader loads from extensions/.
 */
package com.hivemq.swarm.extension.sdk.security;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The client, the connect command's extra attributes and the scenario dependencies directory.
 */
public interface SecurityProviderInput {

    @NotNull String getClientId();

    @NotNull Map<String, String> getAdditionalAttributes();

    @NotNull File getScenarioDependencies();
}
