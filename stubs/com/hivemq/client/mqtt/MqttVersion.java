/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho (mqttv3 for MQTT_3_1_1, mqttv5 for MQTT_5_0).
 */
package com.hivemq.client.mqtt;

public enum MqttVersion {
    MQTT_3_1_1,
    MQTT_5_0
}
