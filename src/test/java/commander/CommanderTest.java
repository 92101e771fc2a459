package commander;

import com.hivemq.swarm.Swarm;
import license2.LicenseModule;
import license2.LicenseProvider;
import swarm.SwarmConfig;
import testutil.Mosquitto;
import testutil.SwarmHome;

import com.google.inject.Guice;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs scenarios through Swarm as Main starts it: the commander connects to the agent, distributes the scenario and
 * drives its stages; the licence and unreachable agents end the run with a message.
 */
class CommanderTest {

    @TempDir
    @NotNull File home;

    /**
     * Stage 1 connects 3 MQTT 3 publishers and subscribes 3 MQTT 5 subscribers; in stage 2 each publisher publishes
     * twice and each subscriber, once it received all 6 messages, reports on a topic of its own.
     */
    @Test
    void agentAndCommander_runATwoStageScenario() throws Exception {
        try (Mosquitto broker = new Mosquitto()) {
            final MqttClient observer = new MqttClient("tcp://127.0.0.1:" + broker.getPort(), "observer", new MemoryPersistence());
            observer.connect();
            final LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<>();
            observer.subscribe("done/#", (topic, message) -> reports.add(topic));

            final int agentPort = Mosquitto.freePort();
            run(agent(agentPort) + commander(agentPort, ""), scenario(broker.getPort(), 3,
                    "<stage id=\"s1\">" +
                    "<lifeCycle id=\"l1\" clientGroup=\"subscribers\"><connect/><subscribe to=\"all\" qos=\"1\"/></lifeCycle>" +
                    "<lifeCycle id=\"l2\" clientGroup=\"publishers\"><connect/></lifeCycle></stage>" +
                    "<stage id=\"s2\">" +
                    "<lifeCycle id=\"l3\" clientGroup=\"publishers\"><publish topicGroup=\"load\" message=\"hello\" count=\"2\" qos=\"1\"/></lifeCycle>" +
                    "<lifeCycle id=\"l4\" clientGroup=\"subscribers\"><receive from=\"all\" count=\"6\" timeOut=\"10s\"/>" +
                    "<publish topicGroup=\"done\" message=\"ok\"/><disconnect/></lifeCycle></stage>")).get(60, TimeUnit.SECONDS);

            for (int i = 0; i < 3; i++) {
                assertTrue(reports.poll(5, TimeUnit.SECONDS).startsWith("done/"));
            }
            assertNull(reports.poll(200, TimeUnit.MILLISECONDS));
            observer.disconnect();
        }
    }

    /**
     * With a REST listener enabled, the listener is stopped once the run has ended, so that the process can end.
     */
    @Test
    void unreachableAgent_failsAfterTheConfiguredAttempts() throws Exception {
        final int agentPort = Mosquitto.freePort();
        final int restPort = Mosquitto.freePort();
        final ExecutionException failure = assertThrows(ExecutionException.class, () -> run(
                commander(agentPort, "<connectRetryInterval>100ms</connectRetryInterval><connectAttempts>2</connectAttempts>") +
                        SwarmHome.restListener(restPort),
                scenario(1883, 1, "<stage id=\"s1\"><lifeCycle id=\"l1\" clientGroup=\"publishers\"><connect/></lifeCycle></stage>"))
                .get(30, TimeUnit.SECONDS));
        assertTrue(failure.getCause().getMessage()
                .contains("Could not connect to agent 127.0.0.1:" + agentPort + " after 2 attempt(s)"));
        new ServerSocket(restPort, 1, InetAddress.getLoopbackAddress()).close();
    }

    @Test
    void trialLicense_refusesMoreThan25ClientsOrOneAgent_beforeConnecting() throws Exception {
        try (ServerSocket agent = new ServerSocket(0)) {
            final String oneStage = "<stage id=\"s1\"><lifeCycle id=\"l1\" clientGroup=\"publishers\"><connect/></lifeCycle></stage>";
            final ExecutionException tooManyClients = assertThrows(ExecutionException.class,
                    () -> run(commander(agent.getLocalPort(), ""), scenario(1883, 26, oneStage)).get(30, TimeUnit.SECONDS));
            assertTrue(tooManyClients.getCause().getMessage().contains("The license allows 25 clients, but the scenario has 26."));

            final ExecutionException tooManyAgents = assertThrows(ExecutionException.class, () -> run(
                    commander(agent.getLocalPort(), "").replace("</agents>",
                            "<agent><host>127.0.0.1</host><port>" + agent.getLocalPort() + "</port></agent></agents>"),
                    scenario(1883, 1, oneStage)).get(30, TimeUnit.SECONDS));
            assertTrue(tooManyAgents.getCause().getMessage().contains("The license allows 1 agent(s), but 2 are configured."));

            agent.setSoTimeout(200);
            assertThrows(SocketTimeoutException.class, agent::accept);
        }
    }

    private @NotNull CompletableFuture<Void> run(
            final @NotNull String config, final @NotNull String scenario) throws Exception {
        final SwarmConfig swarmConfig = SwarmHome.load(home, "<swarm>" + config + "</swarm>", Map.of(), scenario);
        final File licenseDir = new File(home, "license");
        assertTrue(licenseDir.mkdirs() || licenseDir.isDirectory());
        final LicenseProvider license = Guice.createInjector(new LicenseModule(licenseDir)).getInstance(LicenseProvider.class);
        return Swarm.builder().withConfig(swarmConfig).withLicense(license).build().start();
    }

    private static @NotNull String agent(final int port) {
        return "<agent><bindAddress>127.0.0.1</bindAddress><bindPort>" + port + "</bindPort></agent>";
    }

    private static @NotNull String commander(final int agentPort, final @NotNull String more) {
        return "<commander><agents><agent><host>127.0.0.1</host><port>" + agentPort + "</port></agent></agents>" +
                more + "</commander>";
    }

    private static @NotNull String scenario(final int brokerPort, final int publishers, final @NotNull String stages) {
        return "<scenario>" +
                "<brokers><broker id=\"b1\"><address>127.0.0.1</address><port>" + brokerPort + "</port></broker></brokers>" +
                "<clientGroups>" +
                "<clientGroup id=\"publishers\"><clientIdPattern>pub-[0-9]{2}</clientIdPattern><count>" + publishers +
                "</count><mqttVersion>3</mqttVersion></clientGroup>" +
                "<clientGroup id=\"subscribers\"><clientIdPattern>sub-[0-9]</clientIdPattern><count>3</count></clientGroup>" +
                "</clientGroups>" +
                "<topicGroups>" +
                "<topicGroup id=\"load\"><topicNamePattern>load/[0-9]</topicNamePattern><count>3</count></topicGroup>" +
                "<topicGroup id=\"done\"><topicNamePattern>done/[0-9]</topicNamePattern><count>3</count></topicGroup>" +
                "</topicGroups>" +
                "<subscriptions><subscription id=\"all\"><topicGroup>load</topicGroup><wildCard>true</wildCard></subscription></subscriptions>" +
                "<stages>" + stages + "</stages></scenario>";
    }
}
