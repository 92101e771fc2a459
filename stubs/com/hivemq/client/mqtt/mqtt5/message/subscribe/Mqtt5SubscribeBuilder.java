/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.message.subscribe;

import com.google.common.collect.ImmutableList;
import com.hivemq.client.mqtt.datatypes.MqttQos;

import org.jetbrains.annotations.NotNull;

/**
 * One mutable builder is both Start and Complete: callers add subscriptions to a Start, then cast it to Complete.
 */
public final class Mqtt5SubscribeBuilder {

    private Mqtt5SubscribeBuilder() {
    }

    public static class Start {

        final @NotNull ImmutableList.Builder<String> topicFilters = ImmutableList.builder();
        final @NotNull ImmutableList.Builder<MqttQos> qos = ImmutableList.builder();

        Start() {
        }

        public @NotNull Subscription addSubscription() {
            return new Subscription((Complete) this);
        }
    }

    public static final class Complete extends Start {

        Complete() {
        }

        public @NotNull Mqtt5Subscribe build() {
            return new Mqtt5Subscribe(topicFilters.build(), qos.build());
        }
    }

    public static final class Subscription {

        private final @NotNull Complete parent;
        private @NotNull String topicFilter = "";
        private @NotNull MqttQos qos = MqttQos.EXACTLY_ONCE;

        Subscription(final @NotNull Complete parent) {
            this.parent = parent;
        }

        public @NotNull Subscription topicFilter(final @NotNull String topicFilter) {
            this.topicFilter = topicFilter;
            return this;
        }

        public @NotNull Subscription qos(final @NotNull MqttQos qos) {
            this.qos = qos;
            return this;
        }

        public @NotNull Complete applySubscription() {
            parent.topicFilters.add(topicFilter);
            parent.qos.add(qos);
            return parent;
        }
    }
}
