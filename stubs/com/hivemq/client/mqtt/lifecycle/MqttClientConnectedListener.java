/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.lifecycle;

import org.jetbrains.annotations.NotNull;

/**
 * Called when a client has connected (CONNACK accepted).
 */
@FunctionalInterface
public interface MqttClientConnectedListener {

    void onConnected(@NotNull MqttClientConnectedContext context);
}
