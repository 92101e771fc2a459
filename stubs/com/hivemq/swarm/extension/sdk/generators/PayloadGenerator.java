/*
 * Replacement for the HiveMQ Swarm extension SDK (com.hivemq.swarm.extension.sdk), written from this project's
 * calls; implemented by the extension jars that extension.ExtensionLoader loads from extensions/.
 */
package com.hivemq.swarm.extension.sdk.generators;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the payload of each publish; called from many clients at once.
 */
public interface PayloadGenerator {

    @NotNull ByteBuffer nextPayload(@NotNull PayloadGeneratorInput input);
}
