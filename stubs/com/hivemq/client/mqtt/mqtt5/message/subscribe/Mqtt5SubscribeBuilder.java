/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.message.subscribe;

import com.hivemq.client.internal.mqtt.SubscriptionsBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * One mutable builder is both Start and Complete: callers add subscriptions to a Start, then cast it to Complete.
 */
public final class Mqtt5SubscribeBuilder {

    private Mqtt5SubscribeBuilder() {
    }

    public static class Start extends SubscriptionsBuilder<Complete> {

        Start() {
        }
    }

    public static final class Complete extends Start {

        Complete() {
        }

        public @NotNull Mqtt5Subscribe build() {
            return new Mqtt5Subscribe(topicFilters.build(), qos.build());
        }
    }
}
