/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.jetbrains.annotations.Nullable;

/**
 * TLS settings; null means the JVM's default (key and trust managers, cipher suites, protocols, HTTPS hostname
 * verification), a handshake timeout below 0 means Paho's connection timeout.
 */
public class MqttClientSslConfig {

    private final @Nullable KeyManagerFactory keyManagerFactory;
    private final @Nullable TrustManagerFactory trustManagerFactory;
    private final @Nullable ImmutableList<String> cipherSuites;
    private final @Nullable ImmutableList<String> protocols;
    private final long handshakeTimeoutMillis;
    private final @Nullable HostnameVerifier hostnameVerifier;

    MqttClientSslConfig(
            final @Nullable KeyManagerFactory keyManagerFactory,
            final @Nullable TrustManagerFactory trustManagerFactory,
            final @Nullable Collection<String> cipherSuites,
            final @Nullable Collection<String> protocols,
            final long handshakeTimeoutMillis,
            final @Nullable HostnameVerifier hostnameVerifier) {

        this.keyManagerFactory = keyManagerFactory;
        this.trustManagerFactory = trustManagerFactory;
        this.cipherSuites = cipherSuites == null ? null : ImmutableList.copyOf(cipherSuites);
        this.protocols = protocols == null ? null : ImmutableList.copyOf(protocols);
        this.handshakeTimeoutMillis = handshakeTimeoutMillis;
        this.hostnameVerifier = hostnameVerifier;
    }

    public @Nullable KeyManagerFactory getKeyManagerFactory() {
        return keyManagerFactory;
    }

    public @Nullable TrustManagerFactory getTrustManagerFactory() {
        return trustManagerFactory;
    }

    public @Nullable ImmutableList<String> getCipherSuites() {
        return cipherSuites;
    }

    public @Nullable ImmutableList<String> getProtocols() {
        return protocols;
    }

    public long getHandshakeTimeoutMillis() {
        return handshakeTimeoutMillis;
    }

    public @Nullable HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }
}
