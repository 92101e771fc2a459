package app.metrics;

import license2.LicenseModule;
import license2.LicenseProvider;
import swarm.SwarmConfig;
import testutil.Mosquitto;
import testutil.SwarmHome;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Guice;
import com.hivemq.swarm.Swarm;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * An agent with REST and InfluxDB reporting runs a scenario against mosquitto, started as Main starts the swarm.
 */
class AgentMetricsTest {

    @TempDir
    @NotNull File home;

    @Test
    void agentRun_countsReachEndpointInfluxAndSummary() throws Exception {
        final List<String> writes = new CopyOnWriteArrayList<>();
        final HttpServer influx = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        influx.createContext("/", exchange -> {
            writes.add(exchange.getRequestURI() + "\n" + new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        influx.start();
        final ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        final Logger logger = (Logger) LoggerFactory.getLogger(AgentMetrics.class);
        final Level level = logger.getLevel();
        logger.setLevel(Level.DEBUG);
        logger.addAppender(appender);
        try (Mosquitto broker = new Mosquitto()) {
            final int agentPort = Mosquitto.freePort();
            final int restPort = Mosquitto.freePort();
            final SwarmConfig config = SwarmHome.load(home, "<swarm>" +
                    "<commander><agents><agent><host>127.0.0.1</host><port>" + agentPort + "</port></agent></agents></commander>" +
                    "<agent><bindAddress>127.0.0.1</bindAddress><bindPort>" + agentPort + "</bindPort></agent>" +
                    SwarmHome.restListener(restPort) +
                    "<metrics><influxDBHost>http://127.0.0.1:" + influx.getAddress().getPort() + "</influxDBHost>" +
                    "<influxDB>swarm</influxDB><influxDBInterval>1s</influxDBInterval></metrics></swarm>", Map.of(), "<scenario>" +
                    "<brokers><broker id=\"b1\"><address>127.0.0.1</address><port>" + broker.getPort() + "</port></broker></brokers>" +
                    "<clientGroups><clientGroup id=\"g1\"><count>2</count><clientIdPattern>client-[0-9]</clientIdPattern></clientGroup></clientGroups>" +
                    "<topicGroups><topicGroup id=\"t1\"><topicNamePattern>topic/[0-9]</topicNamePattern></topicGroup></topicGroups>" +
                    "<stages><stage id=\"s1\"><lifeCycle id=\"l1\" clientGroup=\"g1\"><connect broker=\"b1\"/><startTimer id=\"pub\"/>" +
                    "<publish topicGroup=\"t1\" message=\"hello\" count=\"3\" qos=\"2\" waitForAck=\"true\"/>" +
                    "<publish topicGroup=\"t1\" message=\"hi\" count=\"2\" qos=\"1\" waitForAck=\"true\"/>" +
                    "<stopTimer id=\"pub\"/><delay duration=\"3s\"/><disconnect/></lifeCycle></stage></stages></scenario>");
            final File licenseDir = new File(home, "license");
            Files.createDirectories(licenseDir.toPath());
            final MetricRegistry registry = new MetricRegistry();
            final CompletableFuture<Void> run = Swarm.builder()
                    .withConfig(config)
                    .withRegistry(registry)
                    .withLicense(Guice.createInjector(new LicenseModule(licenseDir)).getInstance(LicenseProvider.class))
                    .build()
                    .start();
            // a timer of 25 minutes, as the summary shows it
            registry.histogram(AgentMetrics.TIMER_PREFIX + "long").update(TimeUnit.MINUTES.toNanos(25));

            // during the delay: 2 clients, each 3 QoS 2 publishes of 5 bytes and 2 QoS 1 publishes of 2 bytes
            final HttpClient client = HttpClient.newHttpClient();
            final HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + restPort + "/metrics")).build();
            String metrics = "";
            for (int i = 0; i < 50 && !metrics.contains("agent_publish_successful_count 10.0"); i++) {
                Thread.sleep(100);
                metrics = client.send(request, HttpResponse.BodyHandlers.ofString()).body();
            }
            for (final String line : new String[]{"agent_connect_successful_count 2.0", "agent_connect_outgoing_meter_total 2.0",
                    "agent_connection_count 2.0", "agent_publish_outgoing_count 10.0", "agent_publish_total_outgoing_payload_meter_total 38.0",
                    "agent_publish_qos_2_outgoing_meter_total 6.0", "agent_publish_qos_2_outgoing_payload_meter_total 30.0",
                    "agent_publish_qos_1_outgoing_meter_total 4.0", "agent_timer_pub_count 2.0", "agent_cpu_total"}) {
                assertTrue(metrics.contains(line), line + " in\n" + metrics);
            }
            run.get(30, TimeUnit.SECONDS);

            // the agent stops with the scenario: a last report to InfluxDB, the summary, and the agent metrics go
            String summary = "";
            for (int i = 0; i < 50 && summary.isEmpty(); i++) {
                Thread.sleep(100);
                summary = appender.list.stream().map(ILoggingEvent::getFormattedMessage)
                        .filter(message -> message.startsWith("Final Metrics:")).findFirst().orElse("");
            }
            for (final String line : new String[]{"agent_connect_successful_count +2", "agent_publish_outgoing_count +10",
                    "agent_publish_qos_2_outgoing_meter count +6", "agent_publish_qos_2_outgoing_payload_meter count +30",
                    "agent_timer_pub count +2", "agent_timer_pub 99th +\\d+(ns|us|ms|s)", "agent_timer_pub max +\\d+(ns|us|ms|s)", "agent_timer_long max +25m"}) {
                assertTrue(Pattern.compile("^" + line + "$", Pattern.MULTILINE).matcher(summary).find(), line + " in\n" + summary);
            }
            assertTrue(writes.stream().anyMatch(write -> write.startsWith("/write?db=swarm&") &&
                    write.contains("\nagent_publish_outgoing_count,metricName=agent_publish_outgoing_count count=10.0 ")), writes.toString());
            assertFalse(registry.getCounters().containsKey("agent_publish_outgoing_count"));
            // the CPU gauge is registered once, so it stays for the agent's next run
            assertTrue(registry.getGauges().containsKey(AgentMetrics.CPU_TOTAL));
        } finally {
            logger.detachAppender(appender);
            logger.setLevel(level);
            influx.stop(0);
        }
    }
}
