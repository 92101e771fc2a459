/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5;

import com.hivemq.client.internal.mqtt.SimpleAuthBuilder;
import com.hivemq.client.mqtt.MqttClientConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Mqtt5ClientBuilder {

    private final @NotNull MqttClientConfig config;
    private @Nullable SimpleAuthBuilder<Mqtt5ClientBuilder> simpleAuth;

    public Mqtt5ClientBuilder(final @NotNull MqttClientConfig config) {
        this.config = config;
    }

    public @NotNull SimpleAuthBuilder<Mqtt5ClientBuilder> simpleAuth() {
        simpleAuth = new SimpleAuthBuilder<>(this);
        return simpleAuth;
    }

    public @NotNull Mqtt5RxClient buildRx() {
        return simpleAuth == null ? new Mqtt5RxClient(config, null, null) :
                new Mqtt5RxClient(config, simpleAuth.getUsername(), simpleAuth.getPassword());
    }

    public @NotNull Mqtt5AsyncClient buildAsync() {
        return buildRx().toAsync();
    }
}
