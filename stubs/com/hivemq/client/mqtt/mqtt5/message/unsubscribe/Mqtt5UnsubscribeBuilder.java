/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.message.unsubscribe;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.NotNull;

/**
 * One mutable builder is both Start and Complete: callers add topic filters to a Start, then cast it to Complete.
 */
public final class Mqtt5UnsubscribeBuilder {

    private Mqtt5UnsubscribeBuilder() {
    }

    public static class Start {

        final @NotNull ImmutableList.Builder<String> topicFilters = ImmutableList.builder();

        Start() {
        }

        public @NotNull Complete addTopicFilter(final @NotNull String topicFilter) {
            topicFilters.add(topicFilter);
            return (Complete) this;
        }
    }

    public static final class Complete extends Start {

        Complete() {
        }

        public @NotNull Mqtt5Unsubscribe build() {
            return new Mqtt5Unsubscribe(topicFilters.build());
        }
    }
}
