/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.datatypes;

import org.jetbrains.annotations.NotNull;

public class Mqtt5UserProperty {

    private final @NotNull String name;
    private final @NotNull String value;

    public Mqtt5UserProperty(final @NotNull String name, final @NotNull String value) {
        this.name = name;
        this.value = value;
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull String getValue() {
        return value;
    }
}
