/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.message.subscribe;

import com.google.common.collect.ImmutableList;
import com.hivemq.client.mqtt.datatypes.MqttQos;

import org.jetbrains.annotations.NotNull;

/**
 * A SUBSCRIBE: topic filters and their QoS, by index.
 */
public class Mqtt5Subscribe {

    private final @NotNull ImmutableList<String> topicFilters;
    private final @NotNull ImmutableList<MqttQos> qos;

    Mqtt5Subscribe(final @NotNull ImmutableList<String> topicFilters, final @NotNull ImmutableList<MqttQos> qos) {
        this.topicFilters = topicFilters;
        this.qos = qos;
    }

    public static @NotNull Mqtt5SubscribeBuilder.Start builder() {
        return new Mqtt5SubscribeBuilder.Complete();
    }

    public @NotNull ImmutableList<String> getTopicFilters() {
        return topicFilters;
    }

    public @NotNull ImmutableList<MqttQos> getQos() {
        return qos;
    }
}
