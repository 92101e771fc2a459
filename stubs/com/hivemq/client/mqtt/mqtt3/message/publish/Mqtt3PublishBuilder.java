/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt3.message.publish;

import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.datatypes.MqttTopic;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class Mqtt3PublishBuilder {

    Mqtt3PublishBuilder() {
    }

    public @NotNull Complete topic(final @NotNull String topic) {
        return new Complete(topic);
    }

    public static class Complete {

        private final @NotNull String topic;
        private @NotNull ByteBuffer payload = ByteBuffer.allocate(0);
        private @NotNull MqttQos qos = MqttQos.AT_MOST_ONCE;
        private boolean retain;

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

        public @NotNull Mqtt3Publish build() {
            return new Mqtt3Publish(MqttTopic.of(topic), payload, qos, retain, null);
        }
    }
}
