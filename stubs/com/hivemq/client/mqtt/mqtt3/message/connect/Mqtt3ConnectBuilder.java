/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt3.message.connect;

import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Mqtt3ConnectBuilder {

    private int keepAlive = 60;
    private boolean cleanSession = true;
    private @Nullable Mqtt3Publish willPublish;

    Mqtt3ConnectBuilder() {
    }

    public @NotNull Mqtt3ConnectBuilder keepAlive(final int keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public @NotNull Mqtt3ConnectBuilder cleanSession(final boolean cleanSession) {
        this.cleanSession = cleanSession;
        return this;
    }

    public @NotNull Mqtt3ConnectBuilder willPublish(final @Nullable Mqtt3Publish willPublish) {
        this.willPublish = willPublish;
        return this;
    }

    public @NotNull Mqtt3Connect build() {
        return new Mqtt3Connect(keepAlive, cleanSession, willPublish);
    }
}
