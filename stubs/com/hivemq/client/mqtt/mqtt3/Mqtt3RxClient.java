/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho's MQTT 3.1.1 client (org.eclipse.paho.client.mqttv3).
 */
package com.hivemq.client.mqtt.mqtt3;

import com.hivemq.client.internal.mqtt.PahoClient;
import com.hivemq.client.mqtt.MqttClientConfig;
import com.hivemq.client.mqtt.MqttClientSslConfig;
import com.hivemq.client.mqtt.MqttGlobalPublishFilter;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.datatypes.MqttTopic;
import com.hivemq.client.mqtt.mqtt3.message.connect.Mqtt3Connect;
import com.hivemq.client.mqtt.mqtt3.message.connect.connack.Mqtt3ConnAck;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3PublishResult;
import com.hivemq.client.mqtt.mqtt3.message.subscribe.Mqtt3Subscribe;
import com.hivemq.client.mqtt.mqtt3.message.subscribe.suback.Mqtt3SubAck;
import com.hivemq.client.mqtt.mqtt3.message.unsubscribe.Mqtt3Unsubscribe;
import com.hivemq.client.rx.FlowableWithSingle;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttConnack;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The MQTT 3.1.1 client, a Paho MqttAsyncClient (in-memory persistence, manual acknowledgement, the keep alive
 * pings scheduled by {@link PahoClient}).
 */
public class Mqtt3RxClient extends PahoClient<Mqtt3Publish> implements Mqtt3Client {

    private final @NotNull MqttAsyncClient paho;
    private final @Nullable String username;
    private final byte @Nullable [] password;
    private volatile @Nullable ClientComms comms;

    Mqtt3RxClient(
            final @NotNull MqttClientConfig config,
            final @Nullable String username,
            final byte @Nullable [] password) {

        super(config);
        this.username = username;
        this.password = password;
        try {
            paho = new MqttAsyncClient(serverUri(), config.getIdentifier(), new MemoryPersistence(), new PingSender());
        } catch (final MqttException e) {
            throw new IllegalArgumentException(e);
        }
        paho.setManualAcks(true);
        paho.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(final boolean reconnect, final @NotNull String serverUri) {
                connected();
            }

            @Override
            public void connectionLost(final @NotNull Throwable cause) {
                disconnected();
            }

            @Override
            public void messageArrived(final @NotNull String topic, final @NotNull MqttMessage message) {
                received(new Mqtt3Publish(MqttTopic.of(topic), ByteBuffer.wrap(message.getPayload()),
                        MqttQos.values()[message.getQos()], message.isRetained(),
                        () -> paho.messageArrivedComplete(message.getId(), message.getQos())));
            }

            @Override
            public void deliveryComplete(final @NotNull IMqttDeliveryToken token) {
            }
        });
    }

    public @NotNull Flowable<Mqtt3Publish> publishes(final @NotNull MqttGlobalPublishFilter filter) {
        return incoming(null, false);
    }

    public @NotNull Single<Mqtt3ConnAck> connect(final @NotNull Mqtt3Connect connect) {
        return Single.defer(() -> {
            connecting();
            final MqttConnectOptions options = new MqttConnectOptions();
            options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
            options.setKeepAliveInterval(connect.getKeepAlive());
            options.setCleanSession(connect.isCleanSession());
            options.setMaxInflight(65535);
            options.setConnectionTimeout(connectionTimeoutSeconds(options.getConnectionTimeout()));
            if (username != null) {
                options.setUserName(username);
            }
            if (password != null) {
                // Paho 3 takes the password as chars and sends them UTF-8 encoded
                options.setPassword(new String(password, StandardCharsets.UTF_8).toCharArray());
            }
            final Mqtt3Publish will = connect.getWillPublish();
            if (will != null) {
                options.setWill(will.getTopic().toString(), will.getPayloadAsBytes(), will.getQos().ordinal(),
                        will.isRetain());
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
        }).map((token) -> new Mqtt3ConnAck(((MqttConnack) token.getResponse()).getReturnCode()));
    }

    public @NotNull Flowable<Mqtt3PublishResult> publish(final @NotNull Flowable<?> publishes) {
        return publishes.flatMapSingle((object) -> {
            final Mqtt3Publish publish = (Mqtt3Publish) object;
            return call((listener) -> paho.publish(publish.getTopic().toString(), publish.getPayloadAsBytes(),
                    publish.getQos().ordinal(), publish.isRetain(), null, listener))
                    .map((token) -> new Mqtt3PublishResult(publish, null))
                    .onErrorReturn((error) -> new Mqtt3PublishResult(publish, error));
        }, false, MAX_IN_FLIGHT);
    }

    public @NotNull Single<Mqtt3SubAck> subscribe(final @NotNull Mqtt3Subscribe subscribe) {
        return call((listener) -> paho.subscribe(subscribe.getTopicFilters().toArray(new String[0]),
                subscribe.getQos().stream().mapToInt(Enum::ordinal).toArray(), null, listener))
                .map((token) -> new Mqtt3SubAck(subAckCodes(token.getGrantedQos())));
    }

    /**
     * The publishes matching the subscription; with manualAck each is acknowledged when acknowledge() is called.
     */
    public @NotNull FlowableWithSingle<Mqtt3Publish, Mqtt3SubAck> subscribePublishes(
            final @NotNull Mqtt3Subscribe subscribe, final boolean manualAck) {

        return new FlowableWithSingle<>(incoming(subscribe.getTopicFilters(), manualAck), subscribe(subscribe));
    }

    public @NotNull Completable unsubscribe(final @NotNull Mqtt3Unsubscribe unsubscribe) {
        return call((listener) -> paho.unsubscribe(unsubscribe.getTopicFilters().toArray(new String[0]), null,
                listener)).ignoreElement();
    }

    /** Paho refuses to disconnect on its callback thread, where a client's next command may run: it is left. */
    public @NotNull Completable disconnect() {
        return call((listener) -> paho.disconnect(QUIESCE_MILLIS, null, listener)).ignoreElement()
                .doOnComplete(this::disconnected).subscribeOn(Schedulers.io());
    }

    public @NotNull Mqtt3AsyncClient toAsync() {
        return new Mqtt3AsyncClient(this);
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

    private static @NotNull Single<IMqttToken> call(final @NotNull PahoCall call) {
        return Single.create((emitter) -> call.start(new IMqttActionListener() {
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
        void start(@NotNull IMqttActionListener listener) throws MqttException;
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
