/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.message.subscribe.suback;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The SUBACK's reason codes, one per subscription: the granted QoS, or an error code (0x80 and above).
 */
public class Mqtt5SubAck {

    private final @NotNull List<Integer> reasonCodes;

    public Mqtt5SubAck(final @NotNull List<Integer> reasonCodes) {
        this.reasonCodes = reasonCodes;
    }

    public @NotNull List<Integer> getReasonCodes() {
        return reasonCodes;
    }
}
