/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt3;

import com.hivemq.client.internal.mqtt.SimpleAuthBuilder;
import com.hivemq.client.mqtt.MqttClientConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Mqtt3ClientBuilder {

    private final @NotNull MqttClientConfig config;
    private @Nullable SimpleAuthBuilder<Mqtt3ClientBuilder> simpleAuth;

    public Mqtt3ClientBuilder(final @NotNull MqttClientConfig config) {
        this.config = config;
    }

    public @NotNull SimpleAuthBuilder<Mqtt3ClientBuilder> simpleAuth() {
        simpleAuth = new SimpleAuthBuilder<>(this);
        return simpleAuth;
    }

    public @NotNull Mqtt3RxClient buildRx() {
        return simpleAuth == null ? new Mqtt3RxClient(config, null, null) :
                new Mqtt3RxClient(config, simpleAuth.getUsername(), simpleAuth.getPassword());
    }

    public @NotNull Mqtt3AsyncClient buildAsync() {
        return buildRx().toAsync();
    }
}
