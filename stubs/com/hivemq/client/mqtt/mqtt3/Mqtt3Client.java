/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt3;

import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.MqttClientBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * An MQTT 3 client; {@link Mqtt3RxClient} is the Paho-backed one.
 */
public interface Mqtt3Client extends MqttClient {

    static @NotNull Mqtt3ClientBuilder builder() {
        return new MqttClientBuilder().useMqttVersion3();
    }
}
