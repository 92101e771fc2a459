package app.agent;

import app.metrics.AgentMetrics;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedListener;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedListener;
import com.hivemq.swarm.extension.sdk.ExtensionRegistry;

import io.netty.util.HashedWheelTimer;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

import client.identifier.ClientIdentifierProvider;
import config.ScenarioDependenciesDir;
import payload.generator.PayloadSourceFactory;
import waitpattern.PublishPredicates;
import scenario.ScenarioDataStore;
import scenario.ScenarioDataProvider;
import topicfilter.FilterSourceCache;
import topicname.NameGenerator;

@Singleton
public class SwarmAgent {
    @NotNull
    private final FilterSourceCache filterSourceCache;
    @NotNull
    private final NameGenerator nameGenerator;
    @NotNull
    private final ClientIdentifierProvider clientIdentifierProvider;
    @NotNull
    private final PayloadSourceFactory payloadSourceFactory;
    @NotNull
    private final PublishPredicates publishPredicates;
    @NotNull
    private final Provider<ScenarioDataStore> scenarioProvider;
    @NotNull
    private final HashedWheelTimer timer;
    @NotNull
    private final File storageDir;
    @NotNull
    private final ExtensionRegistry extensionRegistry;

    @NotNull
    final Counter connectFailedCount;
    @NotNull
    final Counter connectSuccessfulCount;
    @NotNull
    private final Counter connectionCount;
    @NotNull
    final Counter publishOutgoingCount;
    @NotNull
    final Counter publishSuccessfulCount;
    @NotNull
    final Counter publishErrorCount;
    @NotNull
    final Counter publishIncomingCount;
    @NotNull
    final Counter subscribeOutgoingCount;
    @NotNull
    final Counter subscribeSuccessfulCount;
    @NotNull
    final Counter subscribeFailedCount;
    @NotNull
    final Counter unsubscribeOutgoingCount;
    @NotNull
    final Counter unsubscribeSuccessfulCount;
    @NotNull
    final Counter unsubscribeFailedCount;
    @NotNull
    final Histogram endToEndLatencyHistogram;
    @NotNull
    final ConnectionCounter connectionListener;

    @NotNull
    final MetricRegistry metricRegistry;

    @NotNull
    final Meter connectOutgoingMeter;

    @NotNull
    final Meter connectSuccessfulMeter;

    @NotNull
    final Meter connectFailedMeter;

    @NotNull
    final Meter subscribeOutgoingMeter;

    @NotNull
    final Meter subscribeSuccessfulMeter;

    @NotNull
    final Meter subscribeFailedMeter;

    @NotNull
    final Meter publishQos0OutgoingMeter;

    @NotNull
    final Meter publishQos0SuccessfulMeter;

    @NotNull
    final Meter publishQos0FailedMeter;

    @NotNull
    final Meter publishQos0OutgoingPayloadMeter;

    @NotNull
    final Meter publishQos1OutgoingMeter;

    @NotNull
    final Meter publishQos1SuccessfulMeter;

    @NotNull
    final Meter publishQos1FailedMeter;

    @NotNull
    final Meter publishQos1OutgoingPayloadMeter;

    @NotNull
    final Meter publishQos2OutgoingMeter;

    @NotNull
    final Meter publishQos2SuccessfulMeter;

    @NotNull
    final Meter publishQos2FailedMeter;

    @NotNull
    final Meter publishQos2OutgoingPayloadMeter;

    @NotNull
    final Meter publishTotalOutgoingMeter;

    @NotNull
    final Meter publishTotalSuccessfulMeter;

    @NotNull
    final Meter publishTotalFailedMeter;

    @NotNull
    final Meter publishTotalOutgoingPayloadMeter;

    @NotNull
    final Meter publishQos0IncomingMeter;

    @NotNull
    final Meter publishQos0IncomingPayloadMeter;

    @NotNull
    final Meter publishQos1IncomingMeter;

    @NotNull
    final Meter publishQos1IncomingPayloadMeter;

    @NotNull
    final Meter publishQos2IncomingMeter;

    @NotNull
    final Meter publishQos2IncomingPayloadMeter;

    @NotNull
    final Meter publishTotalIncomingMeter;

    @NotNull
    final Meter publishTotalIncomingPayloadMeter;

    @NotNull
    final Meter unsubscribeOutgoingMeter;

    @NotNull
    final Meter unsubscribeFailedMeter;

    @NotNull
    final Meter unsubscribeSuccessfulMeter;

    @NotNull
    final Meter disconnectOutgoingMeter;

    @Inject
    public SwarmAgent(
            final @NotNull FilterSourceCache filterSourceCache,
            final @NotNull NameGenerator nameGenerator,
            final @NotNull ClientIdentifierProvider clientIdentifierProvider,
            final @NotNull PublishPredicates publishPredicates,
            final @NotNull PayloadSourceFactory payloadSourceFactory,
            final @NotNull ScenarioDataProvider scenarioProvider,
            final @NotNull AgentMetrics agentMetrics,
            final @NotNull ExtensionRegistry extensionRegistry,
            final @NotNull HashedWheelTimer timer,
            final @ScenarioDependenciesDir @NotNull File storageDir) {

        this.filterSourceCache = filterSourceCache;
        this.nameGenerator = nameGenerator;
        this.clientIdentifierProvider = clientIdentifierProvider;
        this.publishPredicates = publishPredicates;
        this.payloadSourceFactory = payloadSourceFactory;
        this.scenarioProvider = scenarioProvider;
        this.extensionRegistry = extensionRegistry;
        this.timer = timer;
        this.storageDir = storageDir;
        this.connectionListener = new ConnectionCounter();
        metricRegistry = agentMetrics.getRegistry();
        connectFailedCount = metricRegistry.counter("agent_connect_failed_count");
        connectSuccessfulCount = metricRegistry.counter("agent_connect_successful_count");
        connectionCount = metricRegistry.counter("agent_connection_count");
        publishOutgoingCount = metricRegistry.counter("agent_publish_outgoing_count");
        publishSuccessfulCount = metricRegistry.counter("agent_publish_successful_count");
        publishErrorCount = metricRegistry.counter("agent_publish_error_count");
        publishIncomingCount = metricRegistry.counter("agent_publish_incoming_count");
        subscribeOutgoingCount = metricRegistry.counter("agent_subscribe_outgoing_count");
        subscribeSuccessfulCount = metricRegistry.counter("agent_subscribe_successful_count");
        subscribeFailedCount = metricRegistry.counter("agent_subscribe_failed_count");
        unsubscribeOutgoingCount = metricRegistry.counter("agent_unsubscribe_outgoing_count");
        unsubscribeSuccessfulCount = metricRegistry.counter("agent_unsubscribe_successful_count");
        unsubscribeFailedCount = metricRegistry.counter("agent_unsubscribe_failed_count");
        endToEndLatencyHistogram = metricRegistry.histogram("agent_end_to_end_latency_histogram");
        // meters
        connectOutgoingMeter = metricRegistry.meter("agent_connect_outgoing_meter");
        connectSuccessfulMeter = metricRegistry.meter("agent_connect_successful_meter");
        connectFailedMeter = metricRegistry.meter("agent_connect_failed_meter");

        subscribeOutgoingMeter = metricRegistry.meter("agent_subscribe_outgoing_meter");
        subscribeSuccessfulMeter = metricRegistry.meter("agent_subscribe_successful_meter");
        subscribeFailedMeter = metricRegistry.meter("agent_subscribe_failed_meter");

        publishQos0OutgoingMeter = metricRegistry.meter("agent_publish_qos_0_outgoing_meter");
        publishQos0SuccessfulMeter = metricRegistry.meter("agent_publish_qos_0_successful_meter");
        publishQos0FailedMeter = metricRegistry.meter("agent_publish_qos_0_failed_meter");
        publishQos0OutgoingPayloadMeter = metricRegistry.meter("agent_publish_qos_0_outgoing_payload_meter");

        publishQos1OutgoingMeter = metricRegistry.meter("agent_publish_qos_1_outgoing_meter");
        publishQos1SuccessfulMeter = metricRegistry.meter("agent_publish_qos_1_successful_meter");
        publishQos1FailedMeter = metricRegistry.meter("agent_publish_qos_1_failed_meter");
        publishQos1OutgoingPayloadMeter = metricRegistry.meter("agent_publish_qos_1_outgoing_payload_meter");

        publishQos2OutgoingMeter = metricRegistry.meter("agent_publish_qos_2_outgoing_meter");
        publishQos2SuccessfulMeter = metricRegistry.meter("agent_publish_qos_2_successful_meter");
        publishQos2FailedMeter = metricRegistry.meter("agent_publish_qos_2_failed_meter");
        publishQos2OutgoingPayloadMeter = metricRegistry.meter("agent_publish_qos_2_outgoing_payload_meter");

        publishTotalOutgoingMeter = metricRegistry.meter("agent_publish_total_outgoing_meter");
        publishTotalSuccessfulMeter = metricRegistry.meter("agent_publish_total_successful_meter");
        publishTotalFailedMeter = metricRegistry.meter("agent_publish_total_failed_meter");
        publishTotalOutgoingPayloadMeter = metricRegistry.meter("agent_publish_total_outgoing_payload_meter");

        publishQos0IncomingMeter = metricRegistry.meter("agent_publish_qos_0_incoming_meter");
        publishQos0IncomingPayloadMeter = metricRegistry.meter("agent_publish_qos_0_incoming_payload_meter");

        publishQos1IncomingMeter = metricRegistry.meter("agent_publish_qos_1_incoming_meter");
        publishQos1IncomingPayloadMeter = metricRegistry.meter("agent_publish_qos_1_incoming_payload_meter");

        publishQos2IncomingMeter = metricRegistry.meter("agent_publish_qos_2_incoming_meter");
        publishQos2IncomingPayloadMeter = metricRegistry.meter("agent_publish_qos_2_incoming_payload_meter");

        publishTotalIncomingMeter =  metricRegistry.meter("agent_publish_total_incoming_meter");
        publishTotalIncomingPayloadMeter =  metricRegistry.meter("agent_publish_total_incoming_payload_meter");

        unsubscribeOutgoingMeter = metricRegistry.meter("agent_unsubscribe_outgoing_meter");
        unsubscribeFailedMeter = metricRegistry.meter("agent_unsubscribe_failed_meter");
        unsubscribeSuccessfulMeter = metricRegistry.meter("agent_unsubscribe_successful_meter");

        disconnectOutgoingMeter = metricRegistry.meter("agent_disconnect_outgoing_meter");
    }

    public class ConnectionCounter implements MqttClientConnectedListener, MqttClientDisconnectedListener {
        @Override
        public void onConnected(final @NotNull MqttClientConnectedContext context) {
            connectionCount.inc();
        }

        @Override
        public void onDisconnected(final @NotNull MqttClientDisconnectedContext context) {
            connectionCount.dec();
        }
    }

    @NotNull
    FilterSourceCache getFilterSourceCache() {
        return filterSourceCache;
    }

    @NotNull
    NameGenerator getNameGenerator() {
        return nameGenerator;
    }

    @NotNull
    ClientIdentifierProvider getClientIdentifierProvider() {
        return clientIdentifierProvider;
    }

    @NotNull
    PublishPredicates getPublishPredicates() {
        return publishPredicates;
    }

    @NotNull
    PayloadSourceFactory getPayloadSourceFactory() {
        return payloadSourceFactory;
    }

    @NotNull
    public HashedWheelTimer getTimer() {
        return timer;
    }

    @NotNull
    ExtensionRegistry getExtensionRegistry() {
        return extensionRegistry;
    }

    @NotNull
    public ScenarioDataStore getScenario() {
        return scenarioProvider.get();
    }

    @NotNull
    public File getStorageDir() {
        return storageDir;
    }
}
