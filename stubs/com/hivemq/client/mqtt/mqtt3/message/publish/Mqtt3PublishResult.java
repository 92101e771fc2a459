/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt3.message.publish;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outcome of one publish: the error is empty once QoS 0 is sent, QoS 1 acknowledged, QoS 2 completed.
 */
public class Mqtt3PublishResult {

    private final @NotNull Mqtt3Publish publish;
    private final @Nullable Throwable error;

    public Mqtt3PublishResult(final @NotNull Mqtt3Publish publish, final @Nullable Throwable error) {
        this.publish = publish;
        this.error = error;
    }

    public @NotNull Mqtt3Publish getPublish() {
        return publish;
    }

    public @NotNull Optional<Throwable> getError() {
        return Optional.ofNullable(error);
    }
}
