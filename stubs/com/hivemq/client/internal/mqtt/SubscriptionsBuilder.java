/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 */
package com.hivemq.client.internal.mqtt;

import com.google.common.collect.ImmutableList;
import com.hivemq.client.mqtt.datatypes.MqttQos;

import org.jetbrains.annotations.NotNull;

/**
 * What the MQTT 3 and MQTT 5 subscribe builders share: the subscriptions added so far, each a topic filter and a QoS.
 *
 * @param <C> the version's Complete builder, which the subclass itself is
 */
public abstract class SubscriptionsBuilder<C> {

    protected final @NotNull ImmutableList.Builder<String> topicFilters = ImmutableList.builder();
    protected final @NotNull ImmutableList.Builder<MqttQos> qos = ImmutableList.builder();

    @SuppressWarnings("unchecked")
    public @NotNull Subscription<C> addSubscription() {
        return new Subscription<>(this, (C) this);
    }

    public static final class Subscription<C> {

        private final @NotNull SubscriptionsBuilder<C> builder;
        private final @NotNull C parent;
        private @NotNull String topicFilter = "";
        private @NotNull MqttQos qos = MqttQos.EXACTLY_ONCE;

        Subscription(final @NotNull SubscriptionsBuilder<C> builder, final @NotNull C parent) {
            this.builder = builder;
            this.parent = parent;
        }

        public @NotNull Subscription<C> topicFilter(final @NotNull String topicFilter) {
            this.topicFilter = topicFilter;
            return this;
        }

        public @NotNull Subscription<C> qos(final @NotNull MqttQos qos) {
            this.qos = qos;
            return this;
        }

        public @NotNull C applySubscription() {
            builder.topicFilters.add(topicFilter);
            builder.qos.add(qos);
            return parent;
        }
    }
}
