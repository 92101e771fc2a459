/*
 * Replacement for the HiveMQ MQTT client (com.hivemq.client), written from this project's calls;
 * the protocol work is handed on to Eclipse Paho.
 *
 * closeSocket() stops Paho's network module (it closes the socket, no DISCONNECT is sent); stopKeepAlive() makes
 * the ping sender handed to Paho send nothing more. Neither is in the HiveMQ client's API (see MqttClient).
 */
package com.hivemq.client.internal.mqtt;

import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.MqttClientConfig;
import com.hivemq.client.mqtt.MqttClientSslConfig;
import com.hivemq.client.mqtt.MqttClientState;
import com.hivemq.client.mqtt.datatypes.MqttTopicFilter;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedContext;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Paho-backed MQTT 3 and MQTT 5 clients share: server URI and TLS socket factory from the config,
 * lifecycle listeners, keep alive scheduling, and the routing of incoming publishes to the flows that asked for
 * them. Paho runs with manual acknowledgement; a publish that reaches no manually acknowledged flow is
 * acknowledged at once.
 */
public abstract class PahoClient<P extends PahoPublish> implements MqttClient {

    /**
     * How long a disconnect waits for the publishes already handed to Paho: Paho sends its DISCONNECT ahead of queued
     * publishes, where the HiveMQ client sends them in order.
     */
    protected static final long QUIESCE_MILLIS = 1000;

    /** Publishes one publish flow keeps in flight: below Paho's (and mosquitto's) in-flight limits. */
    protected static final int MAX_IN_FLIGHT = 10;

    private static final @NotNull ScheduledExecutorService KEEP_ALIVE = Executors.newSingleThreadScheduledExecutor(
            (runnable) -> {
                final Thread thread = new Thread(runnable, "mqtt-keep-alive");
                thread.setDaemon(true);
                return thread;
            });

    /** Paho logs through java.util.logging, MQTT 5 on INFO for every QoS 2 publish received: only warnings pass. */
    private static final @NotNull Logger PAHO_LOGGER = Logger.getLogger("org.eclipse.paho");

    static {
        PAHO_LOGGER.setLevel(Level.WARNING);
    }

    private static final @NotNull MqttClientConnectedContext CONNECTED = new MqttClientConnectedContext() {};
    private static final @NotNull MqttClientDisconnectedContext DISCONNECTED = new MqttClientDisconnectedContext() {};

    private final @NotNull MqttClientConfig config;
    private final @NotNull List<Route<P>> routes = new CopyOnWriteArrayList<>();
    private final @NotNull AtomicBoolean connected = new AtomicBoolean();
    private volatile boolean keepAliveStopped;
    private volatile @Nullable ScheduledFuture<?> nextPing;

    protected PahoClient(final @NotNull MqttClientConfig config) {
        this.config = config;
    }

    protected abstract boolean isConnected();

    /** Stops Paho's current network module, which closes the socket. */
    protected abstract void stopNetwork() throws Exception;

    @Override
    public @NotNull MqttClientConfig getConfig() {
        return config;
    }

    @Override
    public @NotNull MqttClientState getState() {
        return isConnected() ? MqttClientState.CONNECTED : MqttClientState.DISCONNECTED;
    }

    @Override
    public @NotNull Completable closeSocket() {
        return Completable.fromAction(this::stopNetwork);
    }

    @Override
    public @NotNull Completable stopKeepAlive() {
        return Completable.fromAction(() -> {
            keepAliveStopped = true;
            cancelPing();
        });
    }

    protected @NotNull String serverUri() {
        final String path = config.getWebSocketPath();
        final boolean ssl = config.getSslConfig() != null;
        final String scheme = path == null ? (ssl ? "ssl" : "tcp") : (ssl ? "wss" : "ws");
        return scheme + "://" + config.getServerAddress().getHostString() + ":" + config.getServerAddress().getPort() +
                (path == null ? "" : path);
    }

    /** Paho's connection timeout also bounds its TLS handshake: the handshake timeout goes there (whole seconds). */
    protected int connectionTimeoutSeconds(final int pahoDefault) {
        final MqttClientSslConfig ssl = config.getSslConfig();
        return ssl == null || ssl.getHandshakeTimeoutMillis() < 0 ? pahoDefault :
                (int) TimeUnit.MILLISECONDS.toSeconds(ssl.getHandshakeTimeoutMillis() + 999);
    }

    /** A TLS socket factory from the key and trust managers, enabling the configured cipher suites and protocols. */
    protected @Nullable SSLSocketFactory sslSocketFactory() throws Exception {
        final MqttClientSslConfig ssl = config.getSslConfig();
        if (ssl == null) {
            return null;
        }
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(ssl.getKeyManagerFactory() == null ? null : ssl.getKeyManagerFactory().getKeyManagers(),
                ssl.getTrustManagerFactory() == null ? null : ssl.getTrustManagerFactory().getTrustManagers(), null);
        return new ConfiguredSslSocketFactory(context.getSocketFactory(), ssl);
    }

    // lifecycle

    protected void connecting() {
        keepAliveStopped = false;
    }

    protected void connected() {
        if (connected.compareAndSet(false, true)) {
            config.getConnectedListeners().forEach((listener) -> listener.onConnected(CONNECTED));
        }
    }

    protected void disconnected() {
        if (connected.compareAndSet(true, false)) {
            config.getDisconnectedListeners().forEach((listener) -> listener.onDisconnected(DISCONNECTED));
        }
    }

    /** Called by the version's MqttPingSender: runs Paho's activity check after the delay unless keep alive stopped. */
    protected void schedulePing(final @NotNull Runnable checkForActivity, final long delayMillis) {
        if (!keepAliveStopped) {
            nextPing = KEEP_ALIVE.schedule(() -> {
                if (!keepAliveStopped) {
                    checkForActivity.run();
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    protected void cancelPing() {
        final ScheduledFuture<?> ping = nextPing;
        if (ping != null) {
            ping.cancel(false);
        }
    }

    // incoming publishes

    /**
     * The incoming publishes matching one of the filters (all publishes if null), from the subscription on.
     */
    protected @NotNull Flowable<P> incoming(final @Nullable List<String> topicFilters, final boolean manualAck) {
        final List<MqttTopicFilter> filters = topicFilters == null ? null :
                topicFilters.stream().map(MqttTopicFilter::of).collect(Collectors.toList());
        return Flowable.create((emitter) -> {
            final Route<P> route = new Route<>(filters, manualAck, emitter);
            routes.add(route);
            emitter.setCancellable(() -> routes.remove(route));
        }, BackpressureStrategy.BUFFER);
    }

    /** Called on Paho's callback thread for each incoming publish. */
    protected void received(final @NotNull P publish) {
        boolean manualAck = false;
        for (final Route<P> route : routes) {
            if (route.filters == null || route.filters.stream().anyMatch((filter) -> filter.matches(publish.getTopic()))) {
                route.emitter.onNext(publish);
                manualAck |= route.manualAck;
            }
        }
        if (!manualAck) {
            publish.acknowledge();
        }
    }

    /** The SUBACK's codes; fails if all of them are errors (0x80 and above), as the HiveMQ client does. */
    protected static @NotNull List<Integer> subAckCodes(final int @NotNull [] codes) {
        final List<Integer> list = new ArrayList<>();
        for (final int code : codes) {
            list.add(code);
        }
        if (list.stream().allMatch((code) -> code >= 0x80)) {
            throw new IllegalStateException("SUBACK contains only error codes: " + list);
        }
        return list;
    }

    private static class Route<P> {

        private final @Nullable List<MqttTopicFilter> filters;
        private final boolean manualAck;
        private final @NotNull FlowableEmitter<P> emitter;

        Route(final @Nullable List<MqttTopicFilter> filters, final boolean manualAck,
              final @NotNull FlowableEmitter<P> emitter) {
            this.filters = filters;
            this.manualAck = manualAck;
            this.emitter = emitter;
        }
    }

    /** Paho connects the sockets it creates itself: each one gets the configured cipher suites and protocols. */
    private static class ConfiguredSslSocketFactory extends SSLSocketFactory {

        private final @NotNull SSLSocketFactory delegate;
        private final @NotNull MqttClientSslConfig ssl;

        ConfiguredSslSocketFactory(final @NotNull SSLSocketFactory delegate, final @NotNull MqttClientSslConfig ssl) {
            this.delegate = delegate;
            this.ssl = ssl;
        }

        private @NotNull Socket configure(final @NotNull Socket socket) {
            if (ssl.getCipherSuites() != null) {
                ((SSLSocket) socket).setEnabledCipherSuites(ssl.getCipherSuites().toArray(new String[0]));
            }
            if (ssl.getProtocols() != null) {
                ((SSLSocket) socket).setEnabledProtocols(ssl.getProtocols().toArray(new String[0]));
            }
            return socket;
        }

        @Override
        public @NotNull Socket createSocket() throws java.io.IOException {
            return configure(delegate.createSocket());
        }

        @Override
        public @NotNull Socket createSocket(final Socket socket, final String host, final int port,
                                            final boolean autoClose) throws java.io.IOException {
            return configure(delegate.createSocket(socket, host, port, autoClose));
        }

        @Override
        public @NotNull Socket createSocket(final String host, final int port) throws java.io.IOException {
            return configure(delegate.createSocket(host, port));
        }

        @Override
        public @NotNull Socket createSocket(final String host, final int port, final InetAddress localHost,
                                            final int localPort) throws java.io.IOException {
            return configure(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public @NotNull Socket createSocket(final InetAddress host, final int port) throws java.io.IOException {
            return configure(delegate.createSocket(host, port));
        }

        @Override
        public @NotNull Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress,
                                            final int localPort) throws java.io.IOException {
            return configure(delegate.createSocket(address, port, localAddress, localPort));
        }

        @Override
        public String @NotNull [] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String @NotNull [] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }
    }
}
