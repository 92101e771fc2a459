/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.datatypes;

import org.jetbrains.annotations.NotNull;

/**
 * A client identifier; toString() gives it back.
 */
public final class MqttClientIdentifier {

    private final @NotNull String identifier;

    private MqttClientIdentifier(final @NotNull String identifier) {
        this.identifier = identifier;
    }

    public static @NotNull MqttClientIdentifier of(final @NotNull String identifier) {
        return new MqttClientIdentifier(identifier);
    }

    @Override
    public @NotNull String toString() {
        return identifier;
    }
}
