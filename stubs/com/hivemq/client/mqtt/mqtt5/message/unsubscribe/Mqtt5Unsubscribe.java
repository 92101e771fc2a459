/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.message.unsubscribe;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.NotNull;

public class Mqtt5Unsubscribe {

    private final @NotNull ImmutableList<String> topicFilters;

    Mqtt5Unsubscribe(final @NotNull ImmutableList<String> topicFilters) {
        this.topicFilters = topicFilters;
    }

    public static @NotNull Mqtt5UnsubscribeBuilder.Start builder() {
        return new Mqtt5UnsubscribeBuilder.Complete();
    }

    public @NotNull ImmutableList<String> getTopicFilters() {
        return topicFilters;
    }
}
