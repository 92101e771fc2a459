package app.agent;

import app.action.ConnectAction;
import app.action.DisconnectAction;
import app.action.PublishAction;
import app.action.SubscribeAction;
import app.action.UnsubscribeAction;
import app.scenario.model.ClientGroupConfig;
import app.scenario.model.MessageMatcher;
import security.SecurityOutputData;
import swarm.util.DurationParser;

import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.MqttClientBuilder;
import com.hivemq.client.mqtt.MqttGlobalPublishFilter;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.mqtt5.Mqtt5AsyncClient;
import com.hivemq.client.mqtt.mqtt5.Mqtt5Client;
import com.hivemq.client.mqtt.mqtt5.Mqtt5ClientBuilder;
import com.hivemq.client.mqtt.mqtt5.Mqtt5RxClient;
import com.hivemq.client.mqtt.mqtt5.datatypes.Mqtt5UserProperty;
import com.hivemq.client.mqtt.mqtt5.message.connect.Mqtt5Connect;
import com.hivemq.client.mqtt.mqtt5.message.connect.Mqtt5ConnectBuilder;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5PublishBuilder;
import com.hivemq.client.mqtt.mqtt5.message.subscribe.Mqtt5Subscribe;
import com.hivemq.client.mqtt.mqtt5.message.subscribe.Mqtt5SubscribeBuilder;
import com.hivemq.client.mqtt.mqtt5.message.unsubscribe.Mqtt5Unsubscribe;
import com.hivemq.client.mqtt.mqtt5.message.unsubscribe.Mqtt5UnsubscribeBuilder;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An MQTT 5 client of the agent, the counterpart of {@link Mqtt3Agent}. Each publish carries the time it was sent as a
 * user property, from which the receiving clients measure the end to end latency.
 */
class Mqtt5Agent extends AbstractAgent {

    private static final @NotNull Logger logger = LoggerFactory.getLogger(Mqtt5Agent.class);

    private static final @NotNull String SENT_AT = "swarm-sent-at";

    Mqtt5Agent(
            final @NotNull SwarmAgent agent,
            final @NotNull ClientGroupConfig clientGroup,
            final int id) {

        super(Mqtt5Client.builder().buildRx(), agent, clientGroup, id);
    }

    @NotNull Mqtt5RxClient buildClient(
            final @NotNull MqttClientBuilder builder,
            final @Nullable SecurityOutputData security) {

        final Mqtt5ClientBuilder mqtt5ClientBuilder = builder.useMqttVersion5();

        if (security != null) {
            final String username = security.getUserName();
            final boolean hasUsername = username != null && !username.isBlank();
            final byte[] password = security.getPassword();

            if (hasUsername && password != null) {
                mqtt5ClientBuilder.simpleAuth().username(username).password(password).applySimpleAuth();
            } else if (hasUsername) {
                mqtt5ClientBuilder.simpleAuth().username(username).applySimpleAuth();
            } else if (password != null) {
                mqtt5ClientBuilder.simpleAuth().password(password).applySimpleAuth();
            }
        }

        final Mqtt5AsyncClient client = mqtt5ClientBuilder.buildAsync();

        client.publishes(MqttGlobalPublishFilter.ALL, (publish) -> {
            recordPublishIncoming(publish.getQos(), publish.getPayloadAsBytes().length);
            agent.publishIncomingCount.inc();
            for (final Mqtt5UserProperty property : publish.getUserProperties().asList()) {
                if (SENT_AT.equals(property.getName().toString())) {
                    agent.endToEndLatencyHistogram.update(DurationParser.latencyNanos(property));
                }
            }
        });

        return client.toRx();
    }

    @Override
    @NotNull Flowable<Mqtt5Publish> filterPublishes(final @NotNull MessageMatcher messageMatcher) {
        return ((Mqtt5RxClient) client).publishes(MqttGlobalPublishFilter.ALL)
                .filter(agent.getPublishPredicates().mqtt5Predicate(messageMatcher));
    }

    @Override
    @NotNull Completable sendConnect(
            final @NotNull ConnectAction action,
            final @Nullable SecurityOutputData security) {

        final Mqtt5ConnectBuilder connectBuilder = Mqtt5Connect.builder()
                .keepAlive((int) Math.min(Integer.MAX_VALUE, TimeUnit.NANOSECONDS.toSeconds(action.getKeepAlive())))
                .cleanStart(action.isCleanStart())
                .sessionExpiryInterval(TimeUnit.NANOSECONDS.toSeconds(action.getSessionExpiry()));

        if (action.getWill() != null) {
            try {
                connectBuilder.willPublish((Mqtt5Publish) buildWillPublish(action.getWill()));
            } catch (final Exception e) {
                logger.warn("Could not create will: {}", e.getMessage());
                return Completable.error(e);
            }
        }

        return ((Mqtt5RxClient) client).connect(connectBuilder.build())
                .doOnSuccess((connAck) -> logger.trace("{}: connected with result {}", getClientId(), connAck.getReasonCode()))
                .ignoreElement();
    }

    @Override
    @NotNull Flowable sendPublishes(final @NotNull Flowable publishes) {

        final Flowable sentPublishes = publishes.doOnNext((publish) ->
                recordPublishOutgoing(((Mqtt5Publish) publish).getQos(), ((Mqtt5Publish) publish).getPayloadAsBytes().length));

        return ((Mqtt5RxClient) client).publish(sentPublishes).map((publishResult) -> {
            final MqttQos qos = publishResult.getPublish().getQos();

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
    @NotNull Completable sendSubscribe(final @NotNull SubscribeAction action) {

        final List<String> topicFilters = toTopicFilters(action.getSubscriptionIds(), action.getSubscriptions());
        final Mqtt5SubscribeBuilder.Start startBuilder = Mqtt5Subscribe.builder();
        topicFilters.forEach((topicFilter) ->
                startBuilder.addSubscription().topicFilter(topicFilter).qos(action.getQos()).applySubscription());
        final Mqtt5Subscribe subscribe = ((Mqtt5SubscribeBuilder.Complete) startBuilder).build();

        if (action.getAckDelay() <= 0) {
            return ((Mqtt5RxClient) client).subscribe(subscribe)
                    .doOnSuccess((subAck) ->
                            logger.trace("{}: subscribed to {} with result {}", getClientId(), topicFilters, subAck.getReasonCodes()))
                    .ignoreElement();
        }
        // the publishes outlive the subscribe command: they end with the client's next connect, as the listeners do
        return Completable.create((emitter) -> listeners.add(((Mqtt5RxClient) client).subscribePublishes(subscribe, true)
                .doOnSingle((subAck) -> emitter.onComplete())
                .subscribe((publish) -> agent.getTimer().newTimeout((task) -> publish.acknowledge(),
                        action.getAckDelay(), TimeUnit.NANOSECONDS), emitter::tryOnError)));
    }

    @Override
    @NotNull Completable sendUnsubscribe(final @NotNull UnsubscribeAction action) {

        final List<String> topicFilters = toTopicFilters(action.getSubscriptionIds(), action.getSubscriptions());
        final Mqtt5UnsubscribeBuilder.Start startBuilder = Mqtt5Unsubscribe.builder();
        topicFilters.forEach(startBuilder::addTopicFilter);
        return ((Mqtt5RxClient) client).unsubscribe(((Mqtt5UnsubscribeBuilder.Complete) startBuilder).build())
                .ignoreElement();
    }

    @Override
    @NotNull Completable simulateDisconnect(final @NotNull DisconnectAction action) {

        switch (action.getDisconnectMethod()) {
            case CLOSE_TCP_SOCKET:
                return closeTcpSocket();
            case SIMULATE_KEEPALIVE_TIME_OUT:
                return simulateKeepAliveTimeout();
            default:
                return sendDisconnect(client);
        }
    }

    @Override
    public @NotNull CompletableFuture<Void> disconnectAsync() {
        if (client.getState().isConnected()) {
            return ((Mqtt5RxClient) client).toAsync().disconnect();
        }
        return CompletableFuture.completedFuture(null);
    }

    @Override
    protected @NotNull Completable sendDisconnect(final @NotNull MqttClient client) {
        return ((Mqtt5RxClient) client).disconnect();
    }

    @Override
    @NotNull Mqtt5Publish createPublish(
            final @NotNull String topic,
            final @NotNull ByteBuffer payload,
            final @NotNull PublishAction action) {

        final Mqtt5PublishBuilder.Complete builder = Mqtt5Publish.builder()
                .topic(topic)
                .payload(payload)
                .qos(action.getQos())
                .retain(action.isRetain());
        if (action.getMessageExpiry() != Long.MAX_VALUE) {
            builder.messageExpiryInterval(TimeUnit.NANOSECONDS.toSeconds(action.getMessageExpiry()));
        }
        return builder.userProperties().add(SENT_AT, Long.toString(System.currentTimeMillis())).applyUserProperties()
                .build();
    }

    @Override
    @NotNull MqttClient createClient(
            final @NotNull MqttClientBuilder builder,
            final @Nullable SecurityOutputData security) {

        return buildClient(builder, security);
    }
}
