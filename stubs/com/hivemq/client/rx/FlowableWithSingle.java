/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.rx;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.reactivestreams.Subscriber;

/**
 * A flow of items (the publishes of a subscription) that also yields a single result (its SUBACK). Subscribing
 * first subscribes to the items, then to the single; an error of the single ends the flow.
 */
public class FlowableWithSingle<F, S> extends Flowable<F> {

    private final @NotNull Flowable<F> flowable;
    private final @NotNull Single<S> single;

    public FlowableWithSingle(final @NotNull Flowable<F> flowable, final @NotNull Single<S> single) {
        this.flowable = flowable;
        this.single = single;
    }

    public @NotNull FlowableWithSingle<F, S> doOnSingle(final @NotNull Consumer<? super S> onSingle) {
        return new FlowableWithSingle<>(flowable, single.doOnSuccess(onSingle));
    }

    @Override
    protected void subscribeActual(final @NotNull Subscriber<? super F> subscriber) {
        flowable.mergeWith(single.ignoreElement()).subscribe(subscriber);
    }
}
