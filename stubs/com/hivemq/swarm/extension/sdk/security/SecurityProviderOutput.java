/*
 * Replacement for the HiveMQ Swarm extension SDK (com.hivemq.swarm.extension.sdk), written from this project's
 * calls; implemented by the extension jars that extension.ExtensionLoader loads from extensions/.
 */
package com.hivemq.swarm.extension.sdk.security;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a security provider sets for the connect: username/password, and for TLS brokers key and trust managers,
 * cipher suites, protocols, handshake timeout and hostname verifier.
 */
public interface SecurityProviderOutput {

    @NotNull SecurityProviderOutput userNamePassword(@NotNull String userName, byte @Nullable [] password);

    @NotNull SecurityProviderOutput keyManagerFactory(@Nullable KeyManagerFactory keyManagerFactory);

    @NotNull SecurityProviderOutput trustManagerFactory(@Nullable TrustManagerFactory trustManagerFactory);

    @NotNull SecurityProviderOutput cipherSuites(@Nullable Collection<String> cipherSuites);

    @NotNull SecurityProviderOutput protocols(@Nullable Collection<String> protocols);

    @NotNull SecurityProviderOutput handshakeTimeout(long timeout, @NotNull TimeUnit timeoutUnit);

    @NotNull SecurityProviderOutput hostnameVerifier(@Nullable HostnameVerifier hostnameVerifier);
}
