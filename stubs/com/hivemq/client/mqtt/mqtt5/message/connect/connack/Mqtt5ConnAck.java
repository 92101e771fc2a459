/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.message.connect.connack;

/**
 * The CONNACK of an accepted connect (Paho fails the connect on an error reason code).
 */
public class Mqtt5ConnAck {

    private final int reasonCode;

    public Mqtt5ConnAck(final int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
