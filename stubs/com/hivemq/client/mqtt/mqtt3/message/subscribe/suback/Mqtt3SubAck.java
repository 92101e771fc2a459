/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt3.message.subscribe.suback;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The SUBACK's return codes, one per subscription: the granted QoS, or 0x80 (failure).
 */
public class Mqtt3SubAck {

    private final @NotNull List<Integer> returnCodes;

    public Mqtt3SubAck(final @NotNull List<Integer> returnCodes) {
        this.returnCodes = returnCodes;
    }

    public @NotNull List<Integer> getReturnCodes() {
        return returnCodes;
    }
}
