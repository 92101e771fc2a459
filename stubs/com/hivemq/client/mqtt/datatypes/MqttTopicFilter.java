/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.datatypes;

import org.jetbrains.annotations.NotNull;

/**
 * A topic filter with MQTT's wildcards: '+' matches one level, '#' (last) matches the rest including the parent
 * level, and a filter starting with a wildcard does not match topics starting with '$'.
 */
public final class MqttTopicFilter {

    private final @NotNull String filter;
    private final @NotNull String @NotNull [] levels;

    private MqttTopicFilter(final @NotNull String filter) {
        this.filter = filter;
        this.levels = filter.split("/", -1);
    }

    public static @NotNull MqttTopicFilter of(final @NotNull String filter) {
        return new MqttTopicFilter(filter);
    }

    public boolean matches(final @NotNull MqttTopic topic) {
        final String name = topic.toString();
        if (name.startsWith("$") && (levels[0].equals("+") || levels[0].equals("#"))) {
            return false;
        }
        final String[] topicLevels = name.split("/", -1);
        for (int i = 0; i < levels.length; i++) {
            if (levels[i].equals("#")) {
                return true;
            }
            if (i >= topicLevels.length || !(levels[i].equals("+") || levels[i].equals(topicLevels[i]))) {
                return false;
            }
        }
        return levels.length == topicLevels.length;
    }

    @Override
    public @NotNull String toString() {
        return filter;
    }
}
