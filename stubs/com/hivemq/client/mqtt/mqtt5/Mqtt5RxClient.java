/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho's MQTT 5 client (org.eclipse.paho.mqttv5.client).
 */
package com.hivemq.client.mqtt.mqtt5;

import com.google.common.collect.ImmutableList;
import com.hivemq.client.internal.mqtt.PahoClient;
import com.hivemq.client.mqtt.MqttClientConfig;
import com.hivemq.client.mqtt.MqttClientSslConfig;
import com.hivemq.client.mqtt.MqttGlobalPublishFilter;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.datatypes.MqttTopic;
import com.hivemq.client.mqtt.mqtt5.datatypes.Mqtt5UserProperties;
import com.hivemq.client.mqtt.mqtt5.datatypes.Mqtt5UserProperty;
import com.hivemq.client.mqtt.mqtt5.message.connect.Mqtt5Connect;
import com.hivemq.client.mqtt.mqtt5.message.connect.connack.Mqtt5ConnAck;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5PublishResult;
import com.hivemq.client.mqtt.mqtt5.message.subscribe.Mqtt5Subscribe;
import com.hivemq.client.mqtt.mqtt5.message.subscribe.suback.Mqtt5SubAck;
import com.hivemq.client.mqtt.mqtt5.message.unsubscribe.Mqtt5Unsubscribe;
import com.hivemq.client.mqtt.mqtt5.message.unsubscribe.unsuback.Mqtt5UnsubAck;
import com.hivemq.client.rx.FlowableWithSingle;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttActionListener;
import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.client.MqttPingSender;
import org.eclipse.paho.mqttv5.client.internal.ClientComms;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.MqttSubscription;
import org.eclipse.paho.mqttv5.common.packet.MqttConnAck;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.eclipse.paho.mqttv5.common.packet.UserProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The MQTT 5 client, a Paho MqttAsyncClient (in-memory persistence, manual acknowledgement, the keep alive pings
 * scheduled by {@link PahoClient}).
 */
public class Mqtt5RxClient extends PahoClient<Mqtt5Publish> implements Mqtt5Client {

    private final @NotNull MqttAsyncClient paho;
    private final @Nullable String username;
    private final byte @Nullable [] password;
    private volatile @Nullable ClientComms comms;

    Mqtt5RxClient(
            final @NotNull MqttClientConfig config,
            final @Nullable String username,
            final byte @Nullable [] password) {

        super(config);
        this.username = username;
        this.password = password;
        try {
            paho = new MqttAsyncClient(serverUri(), config.getIdentifier(), new MemoryPersistence(), new PingSender(),
                    null);
        } catch (final MqttException e) {
            throw new IllegalArgumentException(e);
        }
        paho.setManualAcks(true);
        paho.setCallback(new MqttCallback() {
            @Override
            public void connectComplete(final boolean reconnect, final @NotNull String serverUri) {
                connected();
            }

            @Override
            public void disconnected(final @NotNull MqttDisconnectResponse response) {
                Mqtt5RxClient.this.disconnected();
            }

            @Override
            public void messageArrived(final @NotNull String topic, final @NotNull MqttMessage message) {
                final MqttProperties properties = message.getProperties();
                received(new Mqtt5Publish(MqttTopic.of(topic), ByteBuffer.wrap(message.getPayload()),
                        MqttQos.values()[message.getQos()], message.isRetained(),
                        properties == null ? null : properties.getMessageExpiryInterval(),
                        new Mqtt5UserProperties(properties == null ? ImmutableList.of() :
                                properties.getUserProperties().stream()
                                        .map((property) -> new Mqtt5UserProperty(property.getKey(), property.getValue()))
                                        .collect(ImmutableList.toImmutableList())),
                        () -> paho.messageArrivedComplete(message.getId(), message.getQos())));
            }

            @Override
            public void deliveryComplete(final @NotNull IMqttToken token) {
            }

            @Override
            public void mqttErrorOccurred(final @NotNull MqttException exception) {
            }

            @Override
            public void authPacketArrived(final int reasonCode, final @NotNull MqttProperties properties) {
            }
        });
    }

    public @NotNull Flowable<Mqtt5Publish> publishes(final @NotNull MqttGlobalPublishFilter filter) {
        return incoming(null, false);
    }

    public @NotNull Single<Mqtt5ConnAck> connect(final @NotNull Mqtt5Connect connect) {
        return Single.defer(() -> {
            connecting();
            final MqttConnectionOptions options = new MqttConnectionOptions();
            options.setKeepAliveInterval(connect.getKeepAlive());
            options.setCleanStart(connect.isCleanStart());
            options.setSessionExpiryInterval(connect.getSessionExpiryInterval());
            options.setConnectionTimeout(connectionTimeoutSeconds(options.getConnectionTimeout()));
            if (username != null) {
                options.setUserName(username);
            }
            if (password != null) {
                options.setPassword(password);
            }
            final Mqtt5Publish will = connect.getWillPublish();
            if (will != null) {
                options.setWill(will.getTopic().toString(), message(will));
                options.setWillMessageProperties(properties(will));
            }
            final SSLSocketFactory socketFactory = sslSocketFactory();
            final MqttClientSslConfig ssl = getConfig().getSslConfig();
            if (socketFactory != null && ssl != null) {
                options.setSocketFactory(socketFactory);
                if (ssl.getHostnameVerifier() != null) {
                    options.setSSLHostnameVerifier(ssl.getHostnameVerifier());
                    options.setHttpsHostnameVerificationEnabled(false);
                }
            }
            return call((listener) -> paho.connect(options, null, listener));
        }).map((token) -> new Mqtt5ConnAck(((MqttConnAck) token.getResponse()).getReturnCode()));
    }

    public @NotNull Flowable<Mqtt5PublishResult> publish(final @NotNull Flowable<?> publishes) {
        return publishes.flatMapSingle((object) -> {
            final Mqtt5Publish publish = (Mqtt5Publish) object;
            return call((listener) -> paho.publish(publish.getTopic().toString(), message(publish), null, listener))
                    .map((token) -> new Mqtt5PublishResult(publish, null))
                    .onErrorReturn((error) -> new Mqtt5PublishResult(publish, error));
        }, false, MAX_IN_FLIGHT);
    }

    public @NotNull Single<Mqtt5SubAck> subscribe(final @NotNull Mqtt5Subscribe subscribe) {
        final MqttSubscription[] subscriptions = new MqttSubscription[subscribe.getTopicFilters().size()];
        for (int i = 0; i < subscriptions.length; i++) {
            subscriptions[i] =
                    new MqttSubscription(subscribe.getTopicFilters().get(i), subscribe.getQos().get(i).ordinal());
        }
        return call((listener) -> paho.subscribe(subscriptions, null, listener, new MqttProperties()))
                .map((token) -> new Mqtt5SubAck(subAckCodes(token.getReasonCodes())));
    }

    /**
     * The publishes matching the subscription; with manualAck each is acknowledged when acknowledge() is called.
     */
    public @NotNull FlowableWithSingle<Mqtt5Publish, Mqtt5SubAck> subscribePublishes(
            final @NotNull Mqtt5Subscribe subscribe, final boolean manualAck) {

        return new FlowableWithSingle<>(incoming(subscribe.getTopicFilters(), manualAck), subscribe(subscribe));
    }

    public @NotNull Single<Mqtt5UnsubAck> unsubscribe(final @NotNull Mqtt5Unsubscribe unsubscribe) {
        return call((listener) -> paho.unsubscribe(unsubscribe.getTopicFilters().toArray(new String[0]), null,
                listener, new MqttProperties()))
                .map((token) -> new Mqtt5UnsubAck(Arrays.stream(token.getReasonCodes()).boxed()
                        .collect(Collectors.toList())));
    }

    /** Paho refuses to disconnect on its callback thread, where a client's next command may run: it is left. */
    public @NotNull Completable disconnect() {
        return call((listener) -> paho.disconnect(QUIESCE_MILLIS, null, listener, 0, new MqttProperties()))
                .ignoreElement().doOnComplete(this::disconnected).subscribeOn(Schedulers.io());
    }

    public @NotNull Mqtt5AsyncClient toAsync() {
        return new Mqtt5AsyncClient(this);
    }

    @Override
    protected boolean isConnected() {
        return paho.isConnected();
    }

    @Override
    protected void stopNetwork() throws Exception {
        final ClientComms current = comms;
        if (current == null || !paho.isConnected()) {
            throw new IllegalStateException("not connected");
        }
        current.getNetworkModules()[current.getNetworkModuleIndex()].stop();
    }

    private static @NotNull MqttMessage message(final @NotNull Mqtt5Publish publish) {
        return new MqttMessage(publish.getPayloadAsBytes(), publish.getQos().ordinal(), publish.isRetain(),
                properties(publish));
    }

    private static @NotNull MqttProperties properties(final @NotNull Mqtt5Publish publish) {
        final MqttProperties properties = new MqttProperties();
        if (publish.getMessageExpiryInterval().isPresent()) {
            properties.setMessageExpiryInterval(publish.getMessageExpiryInterval().getAsLong());
        }
        final List<UserProperty> userProperties = publish.getUserProperties().asList().stream()
                .map((property) -> new UserProperty(property.getName(), property.getValue()))
                .collect(Collectors.toList());
        properties.setUserProperties(userProperties);
        return properties;
    }

    private static @NotNull Single<IMqttToken> call(final @NotNull PahoCall call) {
        return Single.create((emitter) -> call.start(new MqttActionListener() {
            @Override
            public void onSuccess(final @NotNull IMqttToken token) {
                emitter.onSuccess(token);
            }

            @Override
            public void onFailure(final @NotNull IMqttToken token, final @NotNull Throwable error) {
                emitter.tryOnError(error);
            }
        }));
    }

    private interface PahoCall {
        void start(@NotNull MqttActionListener listener) throws MqttException;
    }

    private class PingSender implements MqttPingSender {

        @Override
        public void init(final @NotNull ClientComms clientComms) {
            comms = clientComms;
        }

        @Override
        public void start() {
            final ClientComms current = comms;
            if (current != null) {
                schedule(current.getKeepAlive());
            }
        }

        @Override
        public void stop() {
            cancelPing();
        }

        @Override
        public void schedule(final long delayInMilliseconds) {
            final ClientComms current = comms;
            if (current != null) {
                schedulePing(current::checkForActivity, delayInMilliseconds);
            }
        }
    }
}
