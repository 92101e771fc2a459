/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5;

import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.MqttClientBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * An MQTT 5 client; {@link Mqtt5RxClient} is the Paho-backed one.
 */
public interface Mqtt5Client extends MqttClient {

    static @NotNull Mqtt5ClientBuilder builder() {
        return new MqttClientBuilder().useMqttVersion5();
    }
}
