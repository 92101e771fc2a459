/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt;

import com.google.common.collect.ImmutableList;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedListener;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedListener;
import com.hivemq.client.mqtt.mqtt3.Mqtt3ClientBuilder;
import com.hivemq.client.mqtt.mqtt5.Mqtt5ClientBuilder;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings shared by both MQTT versions; useMqttVersion3/5 go on with the version's builder. Without a port set,
 * the port is 1883 (TCP), 8883 (TLS), 80 (websocket) or 443 (websocket over TLS).
 */
public class MqttClientBuilder {

    @NotNull String identifier = "";
    @NotNull String serverHost = "localhost";
    int serverPort = -1;
    @Nullable MqttClientSslConfig sslConfig;
    @Nullable String webSocketPath;
    final @NotNull ImmutableList.Builder<MqttClientConnectedListener> connectedListeners = ImmutableList.builder();
    final @NotNull ImmutableList.Builder<MqttClientDisconnectedListener> disconnectedListeners =
            ImmutableList.builder();

    public @NotNull MqttClientBuilder identifier(final @NotNull String identifier) {
        this.identifier = identifier;
        return this;
    }

    public @NotNull MqttClientBuilder serverHost(final @NotNull String serverHost) {
        this.serverHost = serverHost;
        return this;
    }

    public @NotNull MqttClientBuilder serverPort(final int serverPort) {
        this.serverPort = serverPort;
        return this;
    }

    public @NotNull MqttClientBuilder sslWithDefaultConfig() {
        return sslConfig().applySslConfig();
    }

    public @NotNull SslConfigBuilder sslConfig() {
        return new SslConfigBuilder();
    }

    public @NotNull WebSocketConfigBuilder webSocketConfig() {
        return new WebSocketConfigBuilder();
    }

    public @NotNull MqttClientBuilder addConnectedListener(final @NotNull MqttClientConnectedListener listener) {
        connectedListeners.add(listener);
        return this;
    }

    public @NotNull MqttClientBuilder addDisconnectedListener(final @NotNull MqttClientDisconnectedListener listener) {
        disconnectedListeners.add(listener);
        return this;
    }

    public @NotNull Mqtt3ClientBuilder useMqttVersion3() {
        return new Mqtt3ClientBuilder(new MqttClientConfig(this));
    }

    public @NotNull Mqtt5ClientBuilder useMqttVersion5() {
        return new Mqtt5ClientBuilder(new MqttClientConfig(this));
    }

    public class SslConfigBuilder {

        private @Nullable KeyManagerFactory keyManagerFactory;
        private @Nullable TrustManagerFactory trustManagerFactory;
        private @Nullable Collection<String> cipherSuites;
        private @Nullable Collection<String> protocols;
        private long handshakeTimeoutMillis = -1;
        private @Nullable HostnameVerifier hostnameVerifier;

        public @NotNull SslConfigBuilder keyManagerFactory(final @Nullable KeyManagerFactory keyManagerFactory) {
            this.keyManagerFactory = keyManagerFactory;
            return this;
        }

        public @NotNull SslConfigBuilder trustManagerFactory(final @Nullable TrustManagerFactory trustManagerFactory) {
            this.trustManagerFactory = trustManagerFactory;
            return this;
        }

        public @NotNull SslConfigBuilder cipherSuites(final @Nullable Collection<String> cipherSuites) {
            this.cipherSuites = cipherSuites;
            return this;
        }

        public @NotNull SslConfigBuilder protocols(final @Nullable Collection<String> protocols) {
            this.protocols = protocols;
            return this;
        }

        public @NotNull SslConfigBuilder handshakeTimeout(final long timeout, final @NotNull TimeUnit timeUnit) {
            this.handshakeTimeoutMillis = timeUnit.toMillis(timeout);
            return this;
        }

        public @NotNull SslConfigBuilder hostnameVerifier(final @Nullable HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public @NotNull MqttClientBuilder applySslConfig() {
            sslConfig = new MqttClientSslConfig(keyManagerFactory, trustManagerFactory, cipherSuites, protocols,
                    handshakeTimeoutMillis, hostnameVerifier);
            return MqttClientBuilder.this;
        }
    }

    public class WebSocketConfigBuilder {

        private @NotNull String serverPath = "";

        public @NotNull WebSocketConfigBuilder serverPath(final @NotNull String serverPath) {
            this.serverPath = serverPath;
            return this;
        }

        public @NotNull MqttClientBuilder applyWebSocketConfig() {
            webSocketPath = serverPath.startsWith("/") ? serverPath : "/" + serverPath;
            return MqttClientBuilder.this;
        }
    }
}
