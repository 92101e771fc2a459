/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.internal.mqtt;

import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.datatypes.MqttTopic;

import io.reactivex.functions.Action;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the MQTT 3 and MQTT 5 publishes share. An incoming publish carries the action that sends its PUBACK/PUBCOMP
 * through Paho; acknowledge() runs it once.
 */
public abstract class PahoPublish {

    private final @NotNull MqttTopic topic;
    private final @NotNull ByteBuffer payload;
    private final @NotNull MqttQos qos;
    private final boolean retain;
    private final @Nullable Action acknowledgement;
    private final @NotNull AtomicBoolean acknowledged = new AtomicBoolean();

    protected PahoPublish(
            final @NotNull MqttTopic topic,
            final @NotNull ByteBuffer payload,
            final @NotNull MqttQos qos,
            final boolean retain,
            final @Nullable Action acknowledgement) {

        this.topic = topic;
        this.payload = payload;
        this.qos = qos;
        this.retain = retain;
        this.acknowledgement = acknowledgement;
    }

    public @NotNull MqttTopic getTopic() {
        return topic;
    }

    public byte @NotNull [] getPayloadAsBytes() {
        // a duplicate, as payload sources hand the same buffer out again
        final ByteBuffer buffer = payload.duplicate();
        final byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    public @NotNull MqttQos getQos() {
        return qos;
    }

    public boolean isRetain() {
        return retain;
    }

    public void acknowledge() {
        if (acknowledgement != null && acknowledged.compareAndSet(false, true)) {
            try {
                acknowledgement.run();
            } catch (final Exception ignored) {
                // the connection is gone: the broker sends the publish again in the next session
            }
        }
    }
}
