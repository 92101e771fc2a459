/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt3.message.connect.connack;

/**
 * The CONNACK of an accepted connect (Paho fails the connect on any other return code).
 */
public class Mqtt3ConnAck {

    private final int returnCode;

    public Mqtt3ConnAck(final int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
