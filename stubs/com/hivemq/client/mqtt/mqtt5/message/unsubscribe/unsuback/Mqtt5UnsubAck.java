/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.message.unsubscribe.unsuback;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The UNSUBACK's reason codes, one per topic filter: 0x00, 0x11 (no subscription
 * existed) or an error code (0x80 and above).
 */
public class Mqtt5UnsubAck {

    private final @NotNull List<Integer> reasonCodes;

    public Mqtt5UnsubAck(final @NotNull List<Integer> reasonCodes) {
        this.reasonCodes = reasonCodes;
    }

    public @NotNull List<Integer> getReasonCodes() {
        return reasonCodes;
    }
}
