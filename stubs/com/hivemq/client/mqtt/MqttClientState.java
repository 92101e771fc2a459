/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt;

public enum MqttClientState {
    DISCONNECTED,
    CONNECTED;

    public boolean isConnected() {
        return this == CONNECTED;
    }
}
