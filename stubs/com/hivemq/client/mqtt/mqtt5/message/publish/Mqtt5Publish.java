/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.message.publish;

import com.hivemq.client.internal.mqtt.PahoPublish;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.datatypes.MqttTopic;
import com.hivemq.client.mqtt.mqtt5.datatypes.Mqtt5UserProperties;

import io.reactivex.functions.Action;

import java.nio.ByteBuffer;
import java.util.OptionalLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Mqtt5Publish extends PahoPublish {

    private final @Nullable Long messageExpiryInterval;
    private final @NotNull Mqtt5UserProperties userProperties;

    public Mqtt5Publish(
            final @NotNull MqttTopic topic,
            final @NotNull ByteBuffer payload,
            final @NotNull MqttQos qos,
            final boolean retain,
            final @Nullable Long messageExpiryInterval,
            final @NotNull Mqtt5UserProperties userProperties,
            final @Nullable Action acknowledgement) {

        super(topic, payload, qos, retain, acknowledgement);
        this.messageExpiryInterval = messageExpiryInterval;
        this.userProperties = userProperties;
    }

    public static @NotNull Mqtt5PublishBuilder builder() {
        return new Mqtt5PublishBuilder();
    }

    /** In seconds; empty if the publish does not expire. */
    public @NotNull OptionalLong getMessageExpiryInterval() {
        return messageExpiryInterval == null ? OptionalLong.empty() : OptionalLong.of(messageExpiryInterval);
    }

    public @NotNull Mqtt5UserProperties getUserProperties() {
        return userProperties;
    }
}
