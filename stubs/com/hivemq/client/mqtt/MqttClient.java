/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho (see com.hivemq.client.internal.mqtt.PahoClient).
 *
 * closeSocket() and stopKeepAlive() are not part of the HiveMQ client's API: it offers them only through its
 * internal Netty channel, and Paho has none. They are added here for the scenario's disconnect methods
 * (close-tcp-socket, simulate-keepalive-timeout).
 */
package com.hivemq.client.mqtt;

import io.reactivex.Completable;

import org.jetbrains.annotations.NotNull;

/**
 * The common interface of the MQTT 3 and MQTT 5 clients.
 */
public interface MqttClient {

    static @NotNull MqttClientBuilder builder() {
        return new MqttClientBuilder();
    }

    @NotNull MqttClientConfig getConfig();

    @NotNull MqttClientState getState();

    /**
     * Closes the TCP socket at once: no DISCONNECT packet is sent, the broker sees the connection drop.
     */
    @NotNull Completable closeSocket();

    /**
     * Stops sending anything, PINGREQ included, while the socket stays open, so the broker drops the client after
     * 1.5 times the keep alive.
     */
    @NotNull Completable stopKeepAlive();
}
