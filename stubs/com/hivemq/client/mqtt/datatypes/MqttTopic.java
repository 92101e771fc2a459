/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.datatypes;

import org.jetbrains.annotations.NotNull;

/**
 * A topic name; toString() gives it back.
 */
public final class MqttTopic {

    private final @NotNull String topic;

    private MqttTopic(final @NotNull String topic) {
        this.topic = topic;
    }

    public static @NotNull MqttTopic of(final @NotNull String topic) {
        return new MqttTopic(topic);
    }

    @Override
    public @NotNull String toString() {
        return topic;
    }
}
