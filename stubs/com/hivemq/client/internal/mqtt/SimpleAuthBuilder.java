/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.internal.mqtt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Username and password of the CONNECT, nested in the MQTT 3 and MQTT 5 client builders.
 */
public class SimpleAuthBuilder<B> {

    private final @NotNull B parent;
    private @Nullable String username;
    private byte @Nullable [] password;

    public SimpleAuthBuilder(final @NotNull B parent) {
        this.parent = parent;
    }

    public @NotNull SimpleAuthBuilder<B> username(final @NotNull String username) {
        this.username = username;
        return this;
    }

    public @NotNull SimpleAuthBuilder<B> password(final byte @NotNull [] password) {
        this.password = password;
        return this;
    }

    public @NotNull B applySimpleAuth() {
        return parent;
    }

    public @Nullable String getUsername() {
        return username;
    }

    public byte @Nullable [] getPassword() {
        return password;
    }
}
