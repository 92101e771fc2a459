/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt;

/**
 * Which incoming publishes a global publish flow receives; ALL is the only one used.
 */
public enum MqttGlobalPublishFilter {
    ALL
}
