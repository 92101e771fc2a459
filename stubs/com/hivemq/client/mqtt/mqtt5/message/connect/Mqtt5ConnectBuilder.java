/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5.message.connect;

import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Mqtt5ConnectBuilder {

    private int keepAlive = 60;
    private boolean cleanStart = true;
    private long sessionExpiryInterval;
    private @Nullable Mqtt5Publish willPublish;

    Mqtt5ConnectBuilder() {
    }

    public @NotNull Mqtt5ConnectBuilder keepAlive(final int keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public @NotNull Mqtt5ConnectBuilder cleanStart(final boolean cleanStart) {
        this.cleanStart = cleanStart;
        return this;
    }

    /** In seconds. */
    public @NotNull Mqtt5ConnectBuilder sessionExpiryInterval(final long sessionExpiryInterval) {
        this.sessionExpiryInterval = sessionExpiryInterval;
        return this;
    }

    public @NotNull Mqtt5ConnectBuilder willPublish(final @Nullable Mqtt5Publish willPublish) {
        this.willPublish = willPublish;
        return this;
    }

    public @NotNull Mqtt5Connect build() {
        return new Mqtt5Connect(keepAlive, cleanStart, sessionExpiryInterval, willPublish);
    }
}
