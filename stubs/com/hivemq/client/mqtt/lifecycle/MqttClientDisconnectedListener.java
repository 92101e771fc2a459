/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.lifecycle;

import org.jetbrains.annotations.NotNull;

/**
 * Called when a connected client is disconnected: by its own DISCONNECT, by the broker or by a lost connection.
 */
@FunctionalInterface
public interface MqttClientDisconnectedListener {

    void onDisconnected(@NotNull MqttClientDisconnectedContext context);
}
