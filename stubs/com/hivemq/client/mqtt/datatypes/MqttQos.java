/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho. The order of the constants is the QoS code.
 */
package com.hivemq.client.mqtt.datatypes;

import org.jetbrains.annotations.Nullable;

public enum MqttQos {
    AT_MOST_ONCE,
    AT_LEAST_ONCE,
    EXACTLY_ONCE;

    public static @Nullable MqttQos fromCode(final int code) {
        return code >= 0 && code < values().length ? values()[code] : null;
    }

    public int getCode() {
        return ordinal();
    }
}
