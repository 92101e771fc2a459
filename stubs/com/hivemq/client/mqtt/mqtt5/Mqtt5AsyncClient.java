/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.mqtt.mqtt5;

import com.hivemq.client.mqtt.MqttGlobalPublishFilter;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The callback/future view of an {@link Mqtt5RxClient}.
 */
public class Mqtt5AsyncClient {

    private final @NotNull Mqtt5RxClient rx;

    Mqtt5AsyncClient(final @NotNull Mqtt5RxClient rx) {
        this.rx = rx;
    }

    public void publishes(final @NotNull MqttGlobalPublishFilter filter, final @NotNull Consumer<Mqtt5Publish> callback) {
        rx.publishes(filter).subscribe(callback::accept);
    }

    public @NotNull CompletableFuture<Void> disconnect() {
        final CompletableFuture<Void> future = new CompletableFuture<>();
        rx.disconnect().subscribe(() -> future.complete(null), future::completeExceptionally);
        return future;
    }

    public @NotNull Mqtt5RxClient toRx() {
        return rx;
    }
}
