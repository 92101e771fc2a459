/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.lifecycle;

/**
 * Handed to {@link MqttClientDisconnectedListener}; the callers read nothing from it.
 */
public interface MqttClientDisconnectedContext {
}
