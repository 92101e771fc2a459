/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.message.publish;

import com.google.common.collect.ImmutableList;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.datatypes.MqttTopic;
import com.hivemq.client.mqtt.mqtt5.datatypes.Mqtt5UserProperties;
import com.hivemq.client.mqtt.mqtt5.datatypes.Mqtt5UserProperty;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Mqtt5PublishBuilder {

    Mqtt5PublishBuilder() {
    }

    public @NotNull Complete topic(final @NotNull String topic) {
        return new Complete(topic);
    }

    public static class Complete {

        private final @NotNull String topic;
        private @NotNull ByteBuffer payload = ByteBuffer.allocate(0);
        private @NotNull MqttQos qos = MqttQos.AT_MOST_ONCE;
        private boolean retain;
        private @Nullable Long messageExpiryInterval;
        private final @NotNull ImmutableList.Builder<Mqtt5UserProperty> userProperties = ImmutableList.builder();

        Complete(final @NotNull String topic) {
            this.topic = topic;
        }

        public @NotNull Complete payload(final @NotNull ByteBuffer payload) {
            this.payload = payload;
            return this;
        }

        public @NotNull Complete qos(final @NotNull MqttQos qos) {
            this.qos = qos;
            return this;
        }

        public @NotNull Complete retain(final boolean retain) {
            this.retain = retain;
            return this;
        }

        /** In seconds. */
        public @NotNull Complete messageExpiryInterval(final long messageExpiryInterval) {
            this.messageExpiryInterval = messageExpiryInterval;
            return this;
        }

        public @NotNull UserProperties userProperties() {
            return new UserProperties();
        }

        public @NotNull Mqtt5Publish build() {
            return new Mqtt5Publish(MqttTopic.of(topic), payload, qos, retain, messageExpiryInterval,
                    new Mqtt5UserProperties(userProperties.build()), null);
        }

        public class UserProperties {

            public @NotNull UserProperties add(final @NotNull String name, final @NotNull String value) {
                userProperties.add(new Mqtt5UserProperty(name, value));
                return this;
            }

            public @NotNull Complete applyUserProperties() {
                return Complete.this;
            }
        }
    }
}
