/*
 * Runs one simulated MQTT 3 client for a swarm agent: it builds the client with optional simple
 * auth, turns scenario actions (connect, publish, subscribe, unsubscribe, disconnect) into HiveMQ
 * RxJava calls, and records publish metrics. The client produced by createClient is kept in the
 * inherited client field and cast to Mqtt3RxClient by each send method, so those methods rely on
 * that field holding an MQTT 3 client. Incoming publishes are counted by a global callback
 * registered when the client is built. Outgoing publishes are counted as they pass through
 * sendPublishes, and each result becomes a PublishOutcome. A subscribe with an ack delay holds
 * back acknowledgements on the agent's timer.
 */
package app.agent;

import app.action.ConnectAction;
import app.action.DisconnectAction;
import app.action.PublishAction;
import app.action.SubscribeAction;
import app.action.UnsubscribeAction;
import app.scenario.model.ClientGroupConfig;
import app.scenario.model.MessageMatcher;
import security.SecurityOutputData;

import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.MqttClientBuilder;
import com.hivemq.client.mqtt.MqttGlobalPublishFilter;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.mqtt3.Mqtt3AsyncClient;
import com.hivemq.client.mqtt.mqtt3.Mqtt3Client;
import com.hivemq.client.mqtt.mqtt3.Mqtt3ClientBuilder;
import com.hivemq.client.mqtt.mqtt3.Mqtt3RxClient;
import com.hivemq.client.mqtt.mqtt3.message.connect.Mqtt3Connect;
import com.hivemq.client.mqtt.mqtt3.message.connect.Mqtt3ConnectBuilder;
import com.hivemq.client.mqtt.mqtt3.message.connect.connack.Mqtt3ConnAck;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3PublishBuilder;
import com.hivemq.client.mqtt.mqtt3.message.subscribe.Mqtt3Subscribe;
import com.hivemq.client.mqtt.mqtt3.message.subscribe.Mqtt3SubscribeBuilder;
import com.hivemq.client.mqtt.mqtt3.message.subscribe.suback.Mqtt3SubAck;
import com.hivemq.client.mqtt.mqtt3.message.unsubscribe.Mqtt3Unsubscribe;
import com.hivemq.client.mqtt.mqtt3.message.unsubscribe.Mqtt3UnsubscribeBuilder;
import com.hivemq.client.rx.FlowableWithSingle;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MQTT 3 specialisation of AbstractAgent; MQTT 5 only settings such as session and message expiry
 * are logged at debug level and otherwise dropped.
 */
class Mqtt3Agent extends AbstractAgent {

    private static final @NotNull Logger logger = LoggerFactory.getLogger(Mqtt3Agent.class);

    /**
     * Hands the superclass an Rx client built with default settings; the connected client comes
     * later from createClient.
     */
    Mqtt3Agent(
            final @NotNull SwarmAgent agent,
            final @NotNull ClientGroupConfig clientGroup,
            final int id) {

        super(Mqtt3Client.builder().buildRx(), agent, clientGroup, id);
    }

    /**
     * Auth depends on which credentials are present, and a blank username counts as none. Username
     * and password apply both, a username alone applies just the username, and a password alone
     * only logs a warning. For example, username "  " with a password takes the warning path and
     * connects without auth.
     */
    @NotNull Mqtt3RxClient buildClient(
            final @NotNull MqttClientBuilder builder,
            final @Nullable SecurityOutputData security) {

        final Mqtt3ClientBuilder mqtt3ClientBuilder = builder.useMqttVersion3();

        if (security != null) {
            final String username = security.getUserName();
            final boolean hasUsername = username != null && !username.isBlank();
            final byte[] password = security.getPassword();
            final boolean hasPassword = password != null;

            if (hasUsername && hasPassword) {
                mqtt3ClientBuilder.simpleAuth()
                        .username(username)
                        .password(password)
                        .applySimpleAuth();
            } else if (hasUsername) {
                mqtt3ClientBuilder.simpleAuth().username(username).applySimpleAuth();
            } else if (hasPassword) {
                logger.warn("Invalid MQTT 3 auth properties: password is given but no username. No auth is used.");
            }
        }

        // Built as an async client so the callback-style publishes listener can be attached, then
        // returned as its Rx view at the end.
        final Mqtt3AsyncClient client = mqtt3ClientBuilder.buildAsync();

        // The ALL filter counts every incoming publish, whether or not any filterPublishes stream
        // matches it, and adds to the agent-wide counter as well as this client's metrics.
        client.publishes(MqttGlobalPublishFilter.ALL, (publish) -> {
            final MqttQos qos = publish.getQos();
            final int payloadLength = publish.getPayloadAsBytes().length;

            recordPublishIncoming(qos, payloadLength);
            agent.publishIncomingCount.inc();
        });

        return client.toRx();
    }

    /**
     * Gives a fresh stream of all incoming publishes, keeping only those that the agent's MQTT 3
     * predicate for the matcher accepts.
     */
    @Override
    @NotNull Flowable<Mqtt3Publish> filterPublishes(
            final @NotNull MessageMatcher messageMatcher) {

        return ((Mqtt3RxClient) client).publishes(MqttGlobalPublishFilter.ALL)
                .filter(agent.getPublishPredicates().mqtt3Predicate(messageMatcher));
    }

    /**
     * Builds the CONNECT from the action and returns a Completable that finishes when the ConnAck
     * arrives; a will that cannot be built yields an already failed Completable instead of a
     * thrown exception.
     */
    @Override
    @NotNull Completable sendConnect(
            final @NotNull ConnectAction action,
            final @Nullable SecurityOutputData security) {

        final Mqtt3ConnectBuilder connectBuilder = Mqtt3Connect.builder();

        // The action holds keep alive in nanoseconds and the conversion truncates, so
        // 1_500_000_000 ns becomes 1 s. Values above Integer.MAX_VALUE seconds leave the builder's
        // default in place.
        final long keepAliveSeconds = TimeUnit.NANOSECONDS.toSeconds(action.getKeepAlive());

        if (keepAliveSeconds > Integer.MAX_VALUE) {
            if (logger.isDebugEnabled()) {
                logger.debug("{}: keepAlive of {}s exceeds Integer range, default keepAlive is used instead",
                        getClientId(), keepAliveSeconds);
            }
        } else {
            connectBuilder.keepAlive((int) keepAliveSeconds);
        }

        // MQTT 3 has no clean start flag, so the action's value maps onto clean session.
        connectBuilder.cleanSession(action.isCleanStart());

        if (action.getWill() != null) {
            try {
                // The cast expects buildWillPublish to return an MQTT 3 publish; any exception,
                // including a failed cast, is caught below.
                connectBuilder.willPublish((Mqtt3Publish) buildWillPublish(action.getWill()));
            } catch (Exception e) {
                if (logger.isWarnEnabled()) {
                    logger.warn("Could not create will: {}", e.getMessage());
                }
                return Completable.error(e);
            }
        }

        final long sessionExpiry = action.getSessionExpiry();

        // Zero means no session expiry; any other value is only reported, since an MQTT 3 CONNECT
        // cannot carry it.
        if (sessionExpiry != 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("{}: sessionExpiry of {}s is set for an MQTT 3 client, this setting is ignored", getClientId(),
                        sessionExpiry);
            }
        }

        Single<Mqtt3ConnAck> connAckSingle = ((Mqtt3RxClient) client).connect(connectBuilder.build());

        // Trace hooks are attached only when trace logging is on, so the chain is left unchanged
        // otherwise.
        if (logger.isTraceEnabled()) {
            connAckSingle = connAckSingle
                    .doOnSubscribe((d) ->
                            logger.trace("{}: connecting to {}", getClientId(),
                                    client.getConfig().getServerAddress()))
                    .doOnSuccess((connAck) ->
                            logger.trace("{}: connected with result {}", getClientId(), connAck.getReturnCode()))
                    .doOnError((e) ->
                            logger.trace("{}: connecting failed", getClientId(), e));
        }

        // The ConnAck is dropped, so callers see only completion or error.
        return connAckSingle.ignoreElement();
    }

    @NotNull Mqtt3Publish buildPublish(
            final @NotNull String topic,
            final @NotNull ByteBuffer payload,
            final @NotNull PublishAction action) {

        // Long.MAX_VALUE marks an unset message expiry; any other value is converted to seconds
        // just for the debug message and not sent.
        if (action.getMessageExpiry() != Long.MAX_VALUE) {
            if (logger.isDebugEnabled()) {
                final long messageExpiry = TimeUnit.NANOSECONDS.toSeconds(action.getMessageExpiry());
                logger.debug("{}: messageExpiry of {}s is set for an MQTT 3 client, this setting is ignored", getClientId(),
                        messageExpiry);
            }
        }

        final Mqtt3PublishBuilder.Complete builder =
                Mqtt3Publish.builder().topic(topic).payload(payload).qos(action.getQos()).retain(action.isRetain());

        return builder.build();
    }

    /**
     * Raw Flowable types force the casts to Mqtt3Publish. Each publish is counted as outgoing when
     * it enters the client, and each result is counted again as success or error. For example, a
     * QoS 1 publish whose result carries an error calls recordPublishError(AT_LEAST_ONCE) and
     * emits ERROR.
     */
    @Override
    @NotNull Flowable sendPublishes(
            final @NotNull Flowable publishes) {

        final Flowable sentPublishes = publishes.doOnNext((publish) -> {
            final MqttQos qos = ((Mqtt3Publish) publish).getQos();
            final int payloadLength = ((Mqtt3Publish) publish).getPayloadAsBytes().length;

            recordPublishOutgoing(qos, payloadLength);
        });

        return ((Mqtt3RxClient) client).publish(sentPublishes).map((publishResult) -> {
            final MqttQos qos = publishResult.getPublish().getQos();

            // getError is an Optional, so an empty one means the publish went through.
            if (publishResult.getError().isEmpty()) {
                recordPublishSuccess(qos);
                return PublishOutcome.SUCCESS;
            } else {
                recordPublishError(qos);
                return PublishOutcome.ERROR;
            }
        });
    }

    @Override
    @NotNull Completable sendSubscribe(
            final @NotNull SubscribeAction action) {

        // All topic filters resolved from the ids and subscriptions share the single QoS of the
        // action.
        final List<String> topicFilters = toTopicFilters(action.getSubscriptionIds(), action.getSubscriptions());
        final MqttQos qos = action.getQos();

        final Mqtt3SubscribeBuilder.Start startBuilder = Mqtt3Subscribe.builder();

        topicFilters.forEach((topicFilter) -> {
            startBuilder.addSubscription().topicFilter(topicFilter).qos(qos).applySubscription();
        });

        final Mqtt3Subscribe subscribe = ((Mqtt3SubscribeBuilder.Complete) startBuilder).build();

        // Zero or negative ack delay uses a plain subscribe, where the library acknowledges
        // publishes itself; a positive delay takes the manual path below.
        if (action.getAckDelay() <= 0) {
            Single<Mqtt3SubAck> subAckSingle = ((Mqtt3RxClient) client).subscribe(subscribe);

            if (logger.isTraceEnabled()) {
                subAckSingle = subAckSingle
                        .doOnSubscribe((d) ->
                                logger.trace("{}: subscribing to {} with qos {}", getClientId(), topicFilters, qos))
                        .doOnSuccess((subAck) ->
                                logger.trace("{}: subscribed to {} with result {}",
                                        getClientId(), topicFilters, subAck.getReturnCodes()))
                        .doOnError((e) ->
                                logger.trace("{}: subscribing to {} failed", getClientId(), topicFilters, e));
            }

            return subAckSingle.ignoreElement();
        } else {
            // The Completable finishes as soon as the SubAck arrives, but the publish stream stays
            // subscribed after that and its Disposable is kept in listeners. tryOnError keeps a
            // later stream error from throwing once the emitter has already completed.
            return Completable.create((emitter) -> {
                // publishes are acknowledged manually after the configured delay
                final FlowableWithSingle<Mqtt3Publish, Mqtt3SubAck> publishesWithSubAck =
                        ((Mqtt3RxClient) client).subscribePublishes(subscribe, true)
                                .doOnSingle((subAck) -> emitter.onComplete());

                final Flowable<Mqtt3Publish> publishFlowable;
                if (logger.isTraceEnabled()) {
                    publishFlowable = publishesWithSubAck
                            .doOnSingle((subAck) ->
                                    logger.trace("{}: subscribed to {} with result {}",
                                            getClientId(), topicFilters, subAck.getReturnCodes()))
                            .doOnSubscribe((s) ->
                                    logger.trace("{}: subscribing to {} with qos {}", getClientId(), topicFilters, qos))
                            .doOnError((e) ->
                                    logger.trace("{}: subscribing to {} failed", getClientId(), topicFilters, e));
                } else {
                    publishFlowable = publishesWithSubAck;
                }

                // Each received publish gets its own timeout, so acknowledgements follow arrival
                // order shifted by the delay.
                listeners.add(publishFlowable.subscribe((publish) -> {
                    if (logger.isTraceEnabled()) {
                        logger.trace("{}: delaying ack from {} for {} ns",
                                getClientId(), topicFilters, action.getAckDelay());
                    }

                    // The delay is in nanoseconds; 500_000_000 acknowledges each publish half a
                    // second after it arrives.
                    agent.getTimer().newTimeout((task) -> {
                        if (logger.isTraceEnabled()) {
                            logger.trace("{}: sending ack for publish from {}", getClientId(), topicFilters);
                        }

                        publish.acknowledge();
                    }, action.getAckDelay(), TimeUnit.NANOSECONDS);
                }, emitter::tryOnError));
            });
        }
    }

    /**
     * Removes every topic filter resolved from the action in one UNSUBSCRIBE; the Completable
     * finishes on the UnsubAck.
     */
    @Override
    @NotNull Completable sendUnsubscribe(
            final @NotNull UnsubscribeAction action) {

        final List<String> topicFilters = toTopicFilters(action.getSubscriptionIds(), action.getSubscriptions());

        final Mqtt3UnsubscribeBuilder.Start startBuilder = Mqtt3Unsubscribe.builder();

        topicFilters.forEach(startBuilder::addTopicFilter);

        final Mqtt3Unsubscribe unsubscribe = ((Mqtt3UnsubscribeBuilder.Complete) startBuilder).build();
        Completable unsubscribeCompletable = ((Mqtt3RxClient) client).unsubscribe(unsubscribe);

        if (logger.isTraceEnabled()) {
            unsubscribeCompletable = unsubscribeCompletable
                    .doOnSubscribe((d) ->
                            logger.trace("{}: unsubscribing from {}", getClientId(), topicFilters))
                    .doOnComplete(() ->
                            logger.trace("{}: unsubscribed from {}", getClientId(), topicFilters))
                    .doOnError((e) ->
                            logger.trace("{}: unsubscribing from {} failed", getClientId(), topicFilters, e));
        }

        return unsubscribeCompletable;
    }

    /**
     * CLOSE_TCP_SOCKET and SIMULATE_KEEPALIVE_TIME_OUT use the inherited simulation helpers; every
     * other method falls through to a normal DISCONNECT.
     */
    @Override
    @NotNull Completable simulateDisconnect(
            final @NotNull DisconnectAction action) {

        switch (action.getDisconnectMethod()) {
            case CLOSE_TCP_SOCKET:
                return closeTcpSocket();
            case SIMULATE_KEEPALIVE_TIME_OUT:
                return simulateKeepAliveTimeout();
            default:
                return disconnectNormally((Mqtt3RxClient) client);
        }
    }

    /**
     * Takes the client as a parameter so sendDisconnect can pass whichever client the superclass
     * hands it; trace hooks are added only when trace logging is on.
     */
    protected @NotNull Completable disconnectNormally(final @NotNull Mqtt3RxClient client) {
        Completable disconnectCompletable = client.disconnect();

        if (logger.isTraceEnabled()) {
            disconnectCompletable = disconnectCompletable
                    .doOnSubscribe((d) ->
                            logger.trace("{}: disconnecting normally", getClientId()))
                    .doOnComplete(() ->
                            logger.trace("{}: disconnected normally", getClientId()))
                    .doOnError((e) ->
                            logger.trace("{}: disconnecting normally failed", getClientId(), e));
        }

        return disconnectCompletable;
    }

    /**
     * Sends DISCONNECT only while the client reports itself connected; otherwise it returns a
     * future already completed with null, so callers can always wait on the result.
     */
    @Override
    public @NotNull CompletableFuture<Void> disconnectAsync() {
        if (client.getState().isConnected()) {
            return ((Mqtt3RxClient) client).toAsync().disconnect();
        } else {
            return CompletableFuture.completedFuture(null);
        }
    }

    @Override
    protected @NotNull Completable sendDisconnect(final @NotNull MqttClient client) {
        return disconnectNormally((Mqtt3RxClient) client);
    }

    /**
     * Hook for the superclass; delegates to buildPublish, which does the MQTT 3 specific work.
     */
    @Override
    @NotNull Mqtt3Publish createPublish(
            final @NotNull String topic,
            final @NotNull ByteBuffer payload,
            final @NotNull PublishAction action) {

        return buildPublish(topic, payload, action);
    }

    /**
     * Hook for the superclass; delegates to buildClient so auth and the incoming publish counter
     * are set up on every client created.
     */
    @Override
    @NotNull MqttClient createClient(
            final @NotNull MqttClientBuilder builder,
            final @Nullable SecurityOutputData security) {

        return buildClient(builder, security);
    }
}
