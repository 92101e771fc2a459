package app.agent;

import app.action.Command;
import app.action.ConnectAction;
import app.action.DelayAction;
import app.action.DisconnectAction;
import app.action.ForAction;
import app.action.PublishAction;
import app.action.ReceiveAction;
import app.action.StartTimerAction;
import app.action.StopTimerAction;
import app.action.SubscribeAction;
import app.action.UnsubscribeAction;
import app.chunk.Chunk;
import app.scenario.model.ClientGroupConfig;
import app.scenario.model.Broker;
import app.scenario.model.MessageMatcher;
import app.scenario.model.WebsocketBroker;
import app.metrics.AgentMetrics;
import payload.generator.PayloadSource;
import ramp.RampMode;
import security.SecurityInputData;
import security.SecurityOutputData;
import topic.TopicFilter;
import will.WillMessage;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.MqttClientBuilder;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.swarm.extension.sdk.security.SecurityProvider;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subscribers.DisposableSubscriber;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the commands of a lifecycle for one client; the MQTT version specific parts are left to the subclasses.
 */
abstract class AbstractAgent implements Agent {

    private static final @NotNull Logger log = LoggerFactory.getLogger(AbstractAgent.class);

    private static final @NotNull String STANDARD_SECURITY = "standard";

    enum PublishOutcome {
        SUCCESS,
        ERROR
    }

    protected @NotNull MqttClient client;
    protected final @NotNull SwarmAgent agent;
    private final @NotNull ClientGroupConfig clientGroup;
    private final int id;
    private final @NotNull String clientId;
    private final @NotNull Map<String, Long> timers = new ConcurrentHashMap<>();
    // publishes that matched a wait pattern of the client group and no receive has counted yet
    private final @NotNull Map<String, Semaphore> matched = new ConcurrentHashMap<>();
    private final @NotNull PublishSubject<String> matches = PublishSubject.create();
    // subscriptions that end with the client's next connect
    final @NotNull CompositeDisposable listeners = new CompositeDisposable();

    AbstractAgent(
            final @NotNull MqttClient client,
            final @NotNull SwarmAgent agent,
            final @NotNull ClientGroupConfig clientGroup,
            final int id) {
        this.client = client;
        this.agent = agent;
        this.clientGroup = clientGroup;
        this.id = id;
        this.clientId = agent.getClientIdentifierProvider().identifierFor(clientGroup, id).toString();
    }

    @NotNull String getClientId() {
        return clientId;
    }

    @Override
    public @NotNull Completable send(final @NotNull Chunk chunk) {
        return Completable.defer(() -> run(agent.getScenario().getLifecycle(chunk.getLifecycleId()).getCommands()))
                .doOnError((e) -> log.warn("{}: {}", clientId, e.getMessage()));
    }

    private @NotNull Completable run(final @NotNull List<Command> commands) {
        return Completable.concat(Flowable.fromIterable(commands).map((command) -> Completable.defer(() -> execute(command))));
    }

    private @NotNull Completable execute(final @NotNull Command command) {
        switch (command.type()) {
            case CONNECT:
                return connect((ConnectAction) command);
            case DISCONNECT:
                agent.disconnectOutgoingMeter.mark();
                return simulateDisconnect((DisconnectAction) command);
            case PUBLISH:
                return publish((PublishAction) command);
            case SUBSCRIBE:
                return subscribe((SubscribeAction) command);
            case UNSUBSCRIBE:
                return unsubscribe((UnsubscribeAction) command);
            case RECEIVE:
                return receive((ReceiveAction) command);
            case DELAY:
                return delay((DelayAction) command);
            case FOR:
                return repeat((ForAction) command);
            case START_TIMER:
                timers.put(((StartTimerAction) command).getTimerName(), System.nanoTime());
                return Completable.complete();
            case STOP_TIMER:
                final String timerName = ((StopTimerAction) command).getTimerName();
                final Long start = timers.remove(timerName);
                if (start != null) {
                    agent.metricRegistry.histogram(AgentMetrics.TIMER_PREFIX + timerName).update(System.nanoTime() - start);
                }
                return Completable.complete();
            default:
                return Completable.error(new IllegalStateException("Command " + command.type() + " can not be run."));
        }
    }

    private @NotNull Completable connect(final @NotNull ConnectAction action) {
        final ImmutableList<Broker> brokers = action.getBrokers();
        final Broker broker = brokers.get(id % brokers.size());
        final SecurityOutputData security = security(action.getSecurityProvider(), action.getExtraAttributes());

        final MqttClientBuilder builder = MqttClient.builder()
                .identifier(clientId)
                .serverHost(broker.getAddress())
                .serverPort(broker.getPort())
                .addConnectedListener(agent.connectionListener)
                .addDisconnectedListener(agent.connectionListener);
        if (broker.getTransport() == Broker.Transport.TLS) {
            if (security != null && (security.getKeyManagerFactory() != null || security.getTrustManagerFactory() != null)) {
                builder.sslConfig()
                        .keyManagerFactory(security.getKeyManagerFactory())
                        .trustManagerFactory(security.getTrustManagerFactory())
                        .cipherSuites(security.getCipherSuites())
                        .protocols(security.getProtocols())
                        .handshakeTimeout(security.getHandshakeTimeout(), TimeUnit.NANOSECONDS)
                        .hostnameVerifier(security.getHostnameVerifier())
                        .applySslConfig();
            } else {
                builder.sslWithDefaultConfig();
            }
        }
        if (broker instanceof WebsocketBroker) {
            builder.webSocketConfig().serverPath(((WebsocketBroker) broker).getPath()).applyWebSocketConfig();
        }

        final Completable disconnectPrevious =
                client.getState().isConnected() ? sendDisconnect(client) : Completable.complete();
        return disconnectPrevious.andThen(Completable.defer(() -> {
            listeners.clear();
            client = createClient(builder, security);
            for (final MessageMatcher matcher : agent.getScenario().getWaitPatterns(clientGroup.getId())) {
                final String waitPattern = matcher.getWaitPattern();
                listeners.add(filterPublishes(matcher).subscribe((publish) -> {
                    matched.computeIfAbsent(waitPattern, (key) -> new Semaphore(0)).release();
                    matches.onNext(waitPattern);
                }));
            }
            agent.connectOutgoingMeter.mark();
            return sendConnect(action, security)
                    .timeout(action.getTimeout(), TimeUnit.NANOSECONDS)
                    .doOnComplete(() -> {
                        agent.connectSuccessfulCount.inc();
                        agent.connectSuccessfulMeter.mark();
                    })
                    .doOnError((e) -> {
                        agent.connectFailedCount.inc();
                        agent.connectFailedMeter.mark();
                    });
        }));
    }

    private @Nullable SecurityOutputData security(
            final @Nullable String providerKey, final @NotNull ImmutableMap<String, String> attributes) {
        if (providerKey == null) {
            return null;
        }
        final SecurityProvider provider = agent.getExtensionRegistry().getSecurityProvider(providerKey);
        if (provider == null) {
            if (STANDARD_SECURITY.equals(providerKey)) {
                return null;
            }
            throw new IllegalStateException("No SecurityProvider with key '" + providerKey + "' registered");
        }
        final SecurityOutputData output = new SecurityOutputData();
        provider.provideSecurity(new SecurityInputData(clientId, attributes, agent.getStorageDir()), output);
        return output;
    }

    private @NotNull Completable publish(final @NotNull PublishAction action) {
        final long count = action.getCount();
        final long interval = action.getInterval();
        final PayloadSource payloads = agent.getPayloadSourceFactory().createGenerator(action.getPayload(), id, clientId);
        final Flowable<Long> ticks = interval > 0 ?
                Flowable.intervalRange(0, count, 0, interval, TimeUnit.NANOSECONDS) : Flowable.rangeLong(0, count);
        final CompletableSubject sent = CompletableSubject.create();
        final Flowable<Object> publishes = ticks.map((tick) -> {
            final String topic = agent.getNameGenerator().nameFor(action.getTopic(), id);
            return createPublish(topic, payloads.generate(action, topic), action);
        }).doOnComplete(sent::onComplete).doOnError(sent::onError);

        final Flowable<?> results = sendPublishes(publishes);
        if (action.isWaitForAck()) {
            return results.ignoreElements();
        }
        // a finished publish leaves the listeners, so that repeated publishes do not pile up there
        final DisposableSubscriber<Object> subscriber = new DisposableSubscriber<>() {
            @Override
            public void onNext(final @NotNull Object outcome) {
            }

            @Override
            public void onError(final @NotNull Throwable e) {
                listeners.delete(this);
                log.debug("{}: publishing failed", clientId, e);
            }

            @Override
            public void onComplete() {
                listeners.delete(this);
            }
        };
        listeners.add(subscriber);
        results.subscribe(subscriber);
        return sent;
    }

    private @NotNull Completable subscribe(final @NotNull SubscribeAction action) {
        agent.subscribeOutgoingCount.inc();
        agent.subscribeOutgoingMeter.mark();
        return sendSubscribe(action)
                .doOnComplete(() -> {
                    agent.subscribeSuccessfulCount.inc();
                    agent.subscribeSuccessfulMeter.mark();
                })
                .doOnError((e) -> {
                    agent.subscribeFailedCount.inc();
                    agent.subscribeFailedMeter.mark();
                });
    }

    private @NotNull Completable unsubscribe(final @NotNull UnsubscribeAction action) {
        agent.unsubscribeOutgoingCount.inc();
        agent.unsubscribeOutgoingMeter.mark();
        return sendUnsubscribe(action)
                .doOnComplete(() -> {
                    agent.unsubscribeSuccessfulCount.inc();
                    agent.unsubscribeSuccessfulMeter.mark();
                })
                .doOnError((e) -> {
                    agent.unsubscribeFailedCount.inc();
                    agent.unsubscribeFailedMeter.mark();
                });
    }

    private @NotNull Completable receive(final @NotNull ReceiveAction action) {
        final String waitPattern = action.getWaitPattern();
        final int count = action.getCount();
        final Semaphore received = matched.computeIfAbsent(waitPattern, (key) -> new Semaphore(0));
        final Completable enough = Observable.merge(matches.filter(waitPattern::equals), Observable.just(waitPattern))
                .filter((match) -> received.tryAcquire(count))
                .firstElement()
                .ignoreElement();
        if (action.getTimeout() <= 0) {
            return enough;
        }
        return enough.timeout(action.getTimeout(), TimeUnit.NANOSECONDS, Completable.error(new TimeoutException(
                "received fewer than " + count + " message(s) matching '" + waitPattern + "' within " +
                        TimeUnit.NANOSECONDS.toMillis(action.getTimeout()) + " ms")));
    }

    private @NotNull Completable delay(final @NotNull DelayAction action) {
        // a linear spread delays the clients of the group one after another
        final long delay = action.getSpread() == RampMode.LINEAR ?
                action.getDelay() * id / Math.max(1, clientGroup.getCount()) : action.getDelay();
        return Completable.timer(delay, TimeUnit.NANOSECONDS);
    }

    private @NotNull Completable repeat(final @NotNull ForAction action) {
        // one iteration starts at most every interval
        final Completable iteration = action.getInterval() > 0 ?
                Completable.mergeArray(run(action.getActions()), Completable.timer(action.getInterval(), TimeUnit.NANOSECONDS)) :
                run(action.getActions());
        return iteration.repeat(action.getCount());
    }

    @NotNull List<String> toTopicFilters(
            final @NotNull ImmutableList<String> subscriptionIds, final @NotNull ImmutableList<TopicFilter> subscriptions) {
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < subscriptionIds.size(); i++) {
            names.addAll(agent.getFilterSourceCache().get(subscriptionIds.get(i), subscriptions.get(i)).slice(id, clientGroup.getCount()));
        }
        return names;
    }

    @NotNull Object buildWillPublish(final @NotNull WillMessage will) {
        final PublishAction action = PublishAction.fromWill(will);
        final String topic = agent.getNameGenerator().nameFor(will.getTopicGroup(), id);
        return createPublish(topic, agent.getPayloadSourceFactory().createGenerator(will.getPayload(), id, clientId).generate(action, topic), action);
    }

    @NotNull Completable closeTcpSocket() {
        return client.closeSocket();
    }

    @NotNull Completable simulateKeepAliveTimeout() {
        return client.stopKeepAlive();
    }

    void recordPublishIncoming(final @NotNull MqttQos qos, final int payloadLength) {
        agent.publishTotalIncomingMeter.mark();
        agent.publishTotalIncomingPayloadMeter.mark(payloadLength);
        switch (qos) {
            case AT_MOST_ONCE:
                agent.publishQos0IncomingMeter.mark();
                agent.publishQos0IncomingPayloadMeter.mark(payloadLength);
                break;
            case AT_LEAST_ONCE:
                agent.publishQos1IncomingMeter.mark();
                agent.publishQos1IncomingPayloadMeter.mark(payloadLength);
                break;
            default:
                agent.publishQos2IncomingMeter.mark();
                agent.publishQos2IncomingPayloadMeter.mark(payloadLength);
        }
    }

    void recordPublishOutgoing(final @NotNull MqttQos qos, final int payloadLength) {
        agent.publishOutgoingCount.inc();
        agent.publishTotalOutgoingMeter.mark();
        agent.publishTotalOutgoingPayloadMeter.mark(payloadLength);
        switch (qos) {
            case AT_MOST_ONCE:
                agent.publishQos0OutgoingMeter.mark();
                agent.publishQos0OutgoingPayloadMeter.mark(payloadLength);
                break;
            case AT_LEAST_ONCE:
                agent.publishQos1OutgoingMeter.mark();
                agent.publishQos1OutgoingPayloadMeter.mark(payloadLength);
                break;
            default:
                agent.publishQos2OutgoingMeter.mark();
                agent.publishQos2OutgoingPayloadMeter.mark(payloadLength);
        }
    }

    void recordPublishSuccess(final @NotNull MqttQos qos) {
        agent.publishSuccessfulCount.inc();
        agent.publishTotalSuccessfulMeter.mark();
        switch (qos) {
            case AT_MOST_ONCE:
                agent.publishQos0SuccessfulMeter.mark();
                break;
            case AT_LEAST_ONCE:
                agent.publishQos1SuccessfulMeter.mark();
                break;
            default:
                agent.publishQos2SuccessfulMeter.mark();
        }
    }

    void recordPublishError(final @NotNull MqttQos qos) {
        agent.publishErrorCount.inc();
        agent.publishTotalFailedMeter.mark();
        switch (qos) {
            case AT_MOST_ONCE:
                agent.publishQos0FailedMeter.mark();
                break;
            case AT_LEAST_ONCE:
                agent.publishQos1FailedMeter.mark();
                break;
            default:
                agent.publishQos2FailedMeter.mark();
        }
    }

    abstract @NotNull Flowable<?> filterPublishes(@NotNull MessageMatcher messageMatcher);

    abstract @NotNull Completable sendConnect(@NotNull ConnectAction action, @Nullable SecurityOutputData security);

    abstract @NotNull Flowable sendPublishes(@NotNull Flowable publishes);

    abstract @NotNull Completable sendSubscribe(@NotNull SubscribeAction action);

    abstract @NotNull Completable sendUnsubscribe(@NotNull UnsubscribeAction action);

    abstract @NotNull Completable simulateDisconnect(@NotNull DisconnectAction action);

    @Override
    public abstract @NotNull CompletableFuture<Void> disconnectAsync();

    protected abstract @NotNull Completable sendDisconnect(@NotNull MqttClient client);

    abstract @NotNull Object createPublish(@NotNull String topic, @NotNull ByteBuffer payload, @NotNull PublishAction action);

    abstract @NotNull MqttClient createClient(@NotNull MqttClientBuilder builder, @Nullable SecurityOutputData security);
}
