/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt3.message.publish;

import com.hivemq.client.internal.mqtt.PahoPublish;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.datatypes.MqttTopic;

import io.reactivex.functions.Action;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Mqtt3Publish extends PahoPublish {

    public Mqtt3Publish(
            final @NotNull MqttTopic topic,
            final @NotNull ByteBuffer payload,
            final @NotNull MqttQos qos,
            final boolean retain,
            final @Nullable Action acknowledgement) {

        super(topic, payload, qos, retain, acknowledgement);
    }

    public static @NotNull Mqtt3PublishBuilder builder() {
        return new Mqtt3PublishBuilder();
    }
}
