package com.hivemq.swarm;

import app.chunk.Chunk;
import app.scenario.model.LifecycleConfig;
import app.metrics.AgentMetrics;
import app.scenario.build.ScenarioBuilder;
import cli.CliOptions;
import license2.LicenseModule;
import license2.LicenseProvider;
import message.ChunkAcceptedMessage;
import message.ChunkFinishedMessage;
import message.ChunkMessage;
import message.ChunkRejectedMessage;
import message.Message;
import message.ChunkStartMessage;
import message.ScenarioDataMessage;
import message.ScenarioReceivedMessage;
import scenario.ScenarioDataIndex;
import swarm.SwarmConfig;
import swarm.decoder.SwarmMessageDecoder;
import swarm.encoder.SwarmMessageEncoder;
import testutil.Mosquitto;
import testutil.SwarmHome;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.MetricRegistry;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.hivemq.swarm.scenario.xml.ScenarioReader;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Swarm runs an agent (config.xml with only an agent) against mosquitto; the test plays the commander over TCP with the
 * project's own encoder and decoder, a plain Paho client watches the broker. The scenario is scenarios/agent.xml.
 */
class SwarmAgentTest {

    @TempDir
    @NotNull File home;

    private final @NotNull MetricRegistry registry = new MetricRegistry();
    private final @NotNull List<String> seen = new ArrayList<>();
    private final @NotNull Injector codecs = Guice.createInjector();
    private final @NotNull EmbeddedChannel encoder = new EmbeddedChannel(codecs.getInstance(SwarmMessageEncoder.class));
    private final @NotNull EmbeddedChannel decoder = new EmbeddedChannel(codecs.getInstance(SwarmMessageDecoder.class));
    private @NotNull Mosquitto broker;
    private @NotNull MqttClient observer;
    private @NotNull Swarm swarm;
    private @NotNull ScenarioDataIndex scenario;
    private @NotNull Socket commander;
    private int agentPort;
    private int nextChunk;

    @BeforeEach
    void startAgent() throws Exception {
        // a client that gives a user name must match the password file: alice's password is "secure-0"
        final File passwords = File.createTempFile("passwords", "");
        passwords.deleteOnExit();
        assertEquals(0, new ProcessBuilder("mosquitto_passwd", "-b", "-c", passwords.getPath(), "alice", "secure-0")
                .start().waitFor());
        // mosquitto started as root reads it as its own user
        assertTrue(passwords.setReadable(true, false));
        broker = new Mosquitto("password_file " + passwords.getAbsolutePath());
        observer = new MqttClient("tcp://127.0.0.1:" + broker.getPort(), "observer", new MemoryPersistence());
        observer.connect();
        observer.subscribe("#", 1, (topic, message) -> {
            synchronized (seen) {
                seen.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8));
            }
        });

        agentPort = Mosquitto.freePort();
        SwarmHome.buildExtensionJar(home);
        final SwarmConfig config = SwarmHome.load(home, "<swarm><agent><bindAddress>127.0.0.1</bindAddress><bindPort>" +
                agentPort + "</bindPort></agent></swarm>", Map.of(), null);
        // the trial licence: no license file
        swarm = Swarm.builder().withConfig(config).withRegistry(registry).withLicense(
                Guice.createInjector(new LicenseModule(home)).getInstance(LicenseProvider.class)).build();
        swarm.start().get(10, TimeUnit.SECONDS);

        final String xml = Files.readString(new File(getClass().getResource("/scenarios/agent.xml").toURI()).toPath());
        scenario = new ScenarioBuilder(new ScenarioReader(new CliOptions())
                .parseScenario(xml.replace("${port}", Integer.toString(broker.getPort())))).build();
        connectCommander();
    }

    @AfterEach
    void stop() throws Exception {
        swarm.requestShutdown();
        commander.close();
        observer.disconnect();
        observer.close();
        broker.close();
    }

    @Test
    void runsMqtt3And5Clients_rejectsAChunkBeyondTheResumedClients_andRestartsWhenTheCommanderLeaves() throws Exception {
        final Counter connections = registry.counter(AgentMetrics.CONNECTION_COUNT);
        run("sub3", "sub5");
        assertEquals(4, connections.getCount());

        // the v3 clients of the first stage are resumed: there are two of them, not three
        send(new ChunkMessage(new Chunk(3, 0, "pub3"), nextChunk));
        assertEquals("rejected " + nextChunk++, receive());
        run("pub3", "pub5");
        // each client published 2, received all 8 and then published once more
        assertEquals(8, count("load hello"));
        assertEquals(4, count("done received"));

        commander.close();
        for (int i = 0; i < 50 && connections.getCount() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, connections.getCount());
        connectCommander();
    }

    @Test
    void receiveTimesOut_forRepeats_delayWaits_timersAreRecorded_unsubscribeStopsDelivery() throws Exception {
        final long start = System.nanoTime();
        run("timeout", "repeat", "timer", "unsubscribe");
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(500));

        // the client whose receive timed out finished without publishing
        assertEquals(0, count("done too early"));
        assertEquals(6, count("load again"));
        final Histogram timer = registry.histogram(AgentMetrics.TIMER_PREFIX + "wait");
        assertEquals(1, timer.getCount());
        assertTrue(timer.getSnapshot().getMax() >= TimeUnit.MILLISECONDS.toNanos(500));
        // the broker saw both publishes, the client got only the one before it unsubscribed
        assertEquals(List.of(1, 1), List.of(count("echoes one"), count("echoes two")));
        assertEquals(1, registry.counter("agent_publish_incoming_count").getCount());
    }

    @Test
    void disconnectMethods_onlyTheAbruptOnesLetTheBrokerPublishTheWill() throws Exception {
        run("closeSocket", "stopKeepAlive", "disconnect");
        // the broker gives up on a silent client after 1.5 times its keep alive of 1 s
        for (int i = 0; i < 100 && count("wills keepalive") == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of(1, 1, 0), List.of(count("wills tcp"), count("wills keepalive"), count("wills normal")));
    }

    @Test
    void payloadGenerators_regexRandomMustache_andAnExtensions() throws Exception {
        run("generators");
        synchronized (seen) {
            assertTrue(seen.stream().anyMatch((message) -> message.matches("payload/regex [a-z]{5}-[0-9]")), seen.toString());
            assertTrue(seen.stream().anyMatch((message) -> message.matches("payload/random [0-9A-Za-z]{16}")), seen.toString());
            assertTrue(seen.contains("payload/mustache payloads-0 on payload/mustache"), seen.toString());
            // the extension's generator: client id @ topic : the publish's extra attribute : count
            assertTrue(seen.contains("payload/echo payloads-0@payload/echo:hello:1"), seen.toString());
        }
    }

    @Test
    void securityProvider_ofAnExtension_givesTheClientsTheirCredentials() throws Exception {
        // the extension's provider: the user name from the connect's attribute, the client id as password
        run("credentials");
        assertEquals(1, count("done secured"));
        assertEquals(1, registry.counter("agent_connect_failed_count").getCount());
    }

    @Test
    void subscribeWithAckDelay_receives_andAFailedSubscribeOnlyFailsItsClient() throws Exception {
        final List<Throwable> unhandled = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            run("ackDelay3", "ackDelay5");
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals(2, count("delayed late"));
        assertEquals(2, registry.counter("agent_subscribe_successful_count").getCount());
        // the second subscribe names an invalid topic filter: its error reaches the lifecycle and nothing else
        assertEquals(2, registry.counter("agent_subscribe_failed_count").getCount());
        assertEquals(List.of(), unhandled);
    }

    /** Offers one chunk per lifecycle with all its clients, starts them when accepted and waits until they finished. */
    private void run(final @NotNull String... lifecycles) throws Exception {
        final Set<String> finished = new HashSet<>();
        for (final String lifecycle : lifecycles) {
            final int count = scenario.getScenario().getStages().stream()
                    .flatMap((stage) -> stage.getLifecycles().stream())
                    .filter((settings) -> settings.getId().equals(lifecycle))
                    .mapToInt(LifecycleConfig::getClientCount).sum();
            send(new ChunkMessage(new Chunk(count, 0, lifecycle), nextChunk));
            assertEquals("accepted " + nextChunk, receive());
            finished.add("finished " + nextChunk++);
        }
        for (int i = nextChunk - lifecycles.length; i < nextChunk; i++) {
            send(new ChunkStartMessage(i));
        }
        final Set<String> received = new HashSet<>();
        while (received.size() < lifecycles.length) {
            received.add(receive());
        }
        assertEquals(finished, received);
        Thread.sleep(200); // the last publishes reach the observer
    }

    private void connectCommander() throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                commander = new Socket("127.0.0.1", agentPort);
                break;
            } catch (final IOException notListening) {
                if (attempt == 50) {
                    throw notListening;
                }
                Thread.sleep(100);
            }
        }
        commander.setSoTimeout(30_000);
        send(new ScenarioDataMessage(0, scenario));
        assertEquals("scenario received 0", receive());
    }

    private void send(final @NotNull Message message) throws IOException {
        encoder.writeOutbound(message);
        final ByteBuf frame = encoder.readOutbound();
        final byte[] bytes = new byte[frame.readableBytes()];
        frame.readBytes(bytes);
        frame.release();
        commander.getOutputStream().write(bytes);
    }

    private @NotNull String receive() throws IOException {
        Object message;
        while ((message = decoder.readInbound()) == null) {
            final byte[] bytes = new byte[4096];
            final int read = commander.getInputStream().read(bytes);
            if (read < 0) {
                throw new IOException("the agent closed the connection");
            }
            decoder.writeInbound(Unpooled.wrappedBuffer(bytes, 0, read));
        }
        if (message instanceof ScenarioReceivedMessage) {
            return "scenario received " + ((ScenarioReceivedMessage) message).getAgentIndex();
        } else if (message instanceof ChunkAcceptedMessage) {
            return "accepted " + ((ChunkAcceptedMessage) message).getIndex();
        } else if (message instanceof ChunkRejectedMessage) {
            return "rejected " + ((ChunkRejectedMessage) message).getIndex();
        }
        return "finished " + ((ChunkFinishedMessage) message).getIndex();
    }

    private int count(final @NotNull String message) {
        synchronized (seen) {
            return (int) seen.stream().filter(message::equals).count();
        }
    }
}
