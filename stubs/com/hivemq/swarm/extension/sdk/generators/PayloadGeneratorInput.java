/*
 * Replacement for the HiveMQ Swarm extension SDK (com.hivemq.swarm.extension.sdk), written from this project's
 * calls; implemented by the extension jars that extension.ExtensionLoader loads from extensions/.
 */
package com.hivemq.swarm.extension.sdk.generators;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * What a payload generator gets for each publish: the topic, the publish's rate and count, the publish
 * command's extra attributes, the scenario dependencies directory, and the client.
 */
public interface PayloadGeneratorInput {

    @NotNull String getTopic();

    long getRate();

    long getCount();

    @NotNull Map<String, String> getAdditionalAttributes();

    @NotNull File getScenarioDependencies();

    int getClientOffset();

    @NotNull String getClientId();
}
