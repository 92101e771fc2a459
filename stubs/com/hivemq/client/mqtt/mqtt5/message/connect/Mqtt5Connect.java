/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.message.connect;

import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Mqtt5Connect {

    private final int keepAlive;
    private final boolean cleanStart;
    private final long sessionExpiryInterval;
    private final @Nullable Mqtt5Publish willPublish;

    Mqtt5Connect(
            final int keepAlive,
            final boolean cleanStart,
            final long sessionExpiryInterval,
            final @Nullable Mqtt5Publish willPublish) {

        this.keepAlive = keepAlive;
        this.cleanStart = cleanStart;
        this.sessionExpiryInterval = sessionExpiryInterval;
        this.willPublish = willPublish;
    }

    public static @NotNull Mqtt5ConnectBuilder builder() {
        return new Mqtt5ConnectBuilder();
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    public boolean isCleanStart() {
        return cleanStart;
    }

    /** In seconds. */
    public long getSessionExpiryInterval() {
        return sessionExpiryInterval;
    }

    public @Nullable Mqtt5Publish getWillPublish() {
        return willPublish;
    }
}
