/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt3.message.subscribe;

import com.hivemq.client.internal.mqtt.SubscriptionsBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * One mutable builder is both Start and Complete: callers add subscriptions to a Start, then cast it to Complete.
 */
public final class Mqtt3SubscribeBuilder {

    private Mqtt3SubscribeBuilder() {
    }

    public static class Start extends SubscriptionsBuilder<Complete> {

        Start() {
        }
    }

    public static final class Complete extends Start {

        Complete() {
        }

        public @NotNull Mqtt3Subscribe build() {
            return new Mqtt3Subscribe(topicFilters.build(), qos.build());
        }
    }
}
