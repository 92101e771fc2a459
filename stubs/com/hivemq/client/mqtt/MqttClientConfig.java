/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt;

import com.google.common.collect.ImmutableList;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedListener;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedListener;

import java.net.InetSocketAddress;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a client was built with: server, identifier, TLS and websocket settings, lifecycle listeners.
 */
public class MqttClientConfig {

    private final @NotNull String identifier;
    private final @NotNull String serverHost;
    private final int serverPort;
    private final @Nullable MqttClientSslConfig sslConfig;
    private final @Nullable String webSocketPath;
    private final @NotNull ImmutableList<MqttClientConnectedListener> connectedListeners;
    private final @NotNull ImmutableList<MqttClientDisconnectedListener> disconnectedListeners;

    MqttClientConfig(final @NotNull MqttClientBuilder builder) {
        identifier = builder.identifier;
        serverHost = builder.serverHost;
        sslConfig = builder.sslConfig;
        webSocketPath = builder.webSocketPath;
        serverPort = builder.serverPort >= 0 ? builder.serverPort :
                webSocketPath == null ? (sslConfig == null ? 1883 : 8883) : (sslConfig == null ? 80 : 443);
        connectedListeners = builder.connectedListeners.build();
        disconnectedListeners = builder.disconnectedListeners.build();
    }

    public @NotNull InetSocketAddress getServerAddress() {
        return InetSocketAddress.createUnresolved(serverHost, serverPort);
    }

    public @NotNull String getIdentifier() {
        return identifier;
    }

    public @Nullable MqttClientSslConfig getSslConfig() {
        return sslConfig;
    }

    public @Nullable String getWebSocketPath() {
        return webSocketPath;
    }

    public @NotNull ImmutableList<MqttClientConnectedListener> getConnectedListeners() {
        return connectedListeners;
    }

    public @NotNull ImmutableList<MqttClientDisconnectedListener> getDisconnectedListeners() {
        return disconnectedListeners;
    }
}
