/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.datatypes;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.NotNull;

public class Mqtt5UserProperties {

    private final @NotNull ImmutableList<Mqtt5UserProperty> properties;

    public Mqtt5UserProperties(final @NotNull ImmutableList<Mqtt5UserProperty> properties) {
        this.properties = properties;
    }

    public @NotNull ImmutableList<Mqtt5UserProperty> asList() {
        return properties;
    }
}
