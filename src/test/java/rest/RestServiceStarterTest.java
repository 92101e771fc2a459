package rest;

import cli.CliOptions;
import com.hivemq.swarm.Swarm;
import examples.ApiExamples;
import license2.LicenseModule;
import license2.LicenseProvider;
import swarm.SwarmConfig;
import testutil.Mosquitto;
import testutil.SwarmHome;

import com.beust.jcommander.JCommander;
import com.google.inject.Guice;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A commander in REST mode, started through Swarm as Main starts it and driven over HTTP.
 */
class RestServiceStarterTest {

    private final @NotNull HttpClient client = HttpClient.newHttpClient();
    private @Nullable JettyRestService restService;
    private int port;

    @TempDir
    @NotNull File home;

    @AfterEach
    void stopRestApi() {
        if (restService != null) {
            restService.stop();
        }
    }

    @Test
    void scenarios() throws Exception {
        startCommander(Mosquitto.freePort(), "");
        final String xml = base64(scenario("1883", "<connect/>"));
        final String upload = "{\"scenario-name\":\"scenario\",\"scenario-type\":\"XML\",\"scenario\":\"" + xml + "\"}";
        assertAnswer(200, ApiExamples.SCENARIO, call("POST", "/scenarios", upload));
        assertAnswer(409, ApiExamples.SCENARIO_ALREADY_EXISTS, call("POST", "/scenarios", upload));
        assertAnswer(400, ApiExamples.SCENARIO_FIELD_MISSING, call("POST", "/scenarios", "{\"scenario-name\":\"other\",\"scenario-type\":\"XML\"}"));
        assertEquals(409, call("POST", "/scenarios", "{\"scenario-name\":\"invalid\",\"scenario-type\":\"XML\",\"scenario\":\"" + base64("<scenario/>") + "\"}").statusCode());

        assertAnswer(200, ApiExamples.SCENARIOS, call("GET", "/scenarios", null));
        assertAnswer(200, ApiExamples.SCENARIO_WITH_CONTENT.replace("BASE64==", xml), call("GET", "/scenarios/1", null));
        assertAnswer(404, ApiExamples.SCENARIO_NOT_FOUND, call("GET", "/scenarios/4", null));
        assertAnswer(400, ApiExamples.ID_NOT_INTEGER, call("GET", "/scenarios/bad", null));
        assertAnswer(200, ApiExamples.COMMANDER_STATUS, call("GET", "/commander", null));

        assertEquals(204, call("DELETE", "/scenarios/1", null).statusCode());
        assertAnswer(200, "{\"scenarios\":[]}", call("GET", "/scenarios", null));
    }

    @Test
    void runs_withoutAnAgent_canBeStoppedWhileStarting_andFail() throws Exception {
        // no agent listens there: a run keeps retrying to connect for 3 s, then fails
        startCommander(Mosquitto.freePort(), "<connectRetryInterval>3s</connectRetryInterval><connectAttempts>2</connectAttempts>");
        // a .vm scenario: it renders only with the broker port given on the command line (-v port=1883)
        call("POST", "/scenarios", "{\"scenario-name\":\"scenario\",\"scenario-type\":\"VM\",\"scenario\":\"" + base64(scenario("${port}", "<connect/>")) + "\"}");
        assertAnswer(404, ApiExamples.RUN_SCENARIO_NOT_FOUND, call("POST", "/runs", "{\"scenario-id\":\"2\"}"));
        assertAnswer(400, ApiExamples.ID_NOT_INTEGER, call("POST", "/runs", "{\"scenario-id\":\"bad\"}"));

        assertAnswer(200, ApiExamples.RUN_STARTING.replace("XML", "VM"), call("POST", "/runs", ApiExamples.RUN_REQUEST));
        assertAnswer(200, "{\"commander-status\":\"STARTING\",\"run-id\":\"1\"}", call("GET", "/commander", null));
        assertEquals(409, call("POST", "/runs", ApiExamples.RUN_REQUEST).statusCode());
        assertAnswer(409, ApiExamples.RUN_IN_PROGRESS, call("DELETE", "/runs/1", null));
        assertAnswer(400, ApiExamples.STATUS_FIELD_MISSING, call("PATCH", "/runs/1", "{}"));
        assertAnswer(200, ApiExamples.RUN_STOPPING.replace("XML", "VM").replace(":2,", ":1,"), call("PATCH", "/runs/1", ApiExamples.STOP_RUN_REQUEST));
        assertAnswer(200, ApiExamples.COMMANDER_STATUS, call("GET", "/commander", null));
        assertAnswer(404, ApiExamples.RUN_NOT_FOUND, call("GET", "/runs/3", null));
        assertAnswer(400, ApiExamples.ID_NOT_INTEGER, call("GET", "/runs/bad", null));

        call("POST", "/runs", ApiExamples.RUN_REQUEST);
        awaitCommander("READY");
        assertAnswer(200, "{\"runs\":[" + run(1, "STOPPED", null).replace("XML", "VM") + "," +
                run(2, "FAILED", null).replace("XML", "VM") + "]}", call("GET", "/runs", null));
    }

    @Test
    void runs_onAnAgent_finishOrAreStopped() throws Exception {
        try (Mosquitto broker = new Mosquitto()) {
            final int agentPort = Mosquitto.freePort();
            Swarm.builder().withConfig(SwarmHome.load(new File(home, "agent"), "<swarm><agent><bindAddress>127.0.0.1</bindAddress>" +
                    "<bindPort>" + agentPort + "</bindPort></agent></swarm>", Map.of(), null)).withLicense(license()).build().start();
            startCommander(agentPort, "");
            call("POST", "/scenarios", "{\"scenario-name\":\"scenario\",\"scenario-type\":\"XML\",\"scenario\":\"" +
                    base64(scenario(Integer.toString(broker.getPort()), "<connect/><delay duration=\"3s\"/><disconnect/>")) + "\"}");

            assertAnswer(200, ApiExamples.RUN_STARTING, call("POST", "/runs", ApiExamples.RUN_REQUEST));
            awaitCommander("RUNNING");
            awaitCommander("READY");
            assertAnswer(200, run(1, "FINISHED", "Stage with id 's1' (1/1)."), call("GET", "/runs/1", null));

            call("POST", "/runs", ApiExamples.RUN_REQUEST);
            awaitCommander("RUNNING");
            assertAnswer(200, ApiExamples.RUN_STOPPING, call("PATCH", "/runs/2", ApiExamples.STOP_RUN_REQUEST));
            assertAnswer(409, ApiExamples.RUN_NOT_IN_PROGRESS, call("PATCH", "/runs/2", ApiExamples.STOP_RUN_REQUEST));

            assertEquals(204, call("DELETE", "/runs/1", null).statusCode());
            assertAnswer(200, "{\"runs\":[" + run(2, "STOPPED", "Stage with id 's1' (1/1).") + "]}", call("GET", "/runs", null));
        }
    }

    private void startCommander(final int agentPort, final @NotNull String connect) throws Exception {
        port = Mosquitto.freePort();
        final SwarmConfig config = SwarmHome.load(home, "<swarm><commander><agents><agent><host>127.0.0.1</host><port>" +
                agentPort + "</port></agent></agents>" + connect + "<mode>rest</mode></commander>" +
                SwarmHome.restListener(port) + "</swarm>", Map.of(), null);
        final CliOptions options = new CliOptions();
        JCommander.newBuilder().addObject(options).build().parse("-v", "port=1883");
        restService = new JettyRestService(config.getRestConfig());
        // the REST commander serves until the process ends
        assertFalse(Swarm.builder().withConfig(config).withRestService(restService).withLicense(license())
                .withOptions(options).build().start().isDone());
    }

    private @NotNull LicenseProvider license() {
        final File licenseDir = new File(home, "license");
        assertTrue(licenseDir.mkdirs() || licenseDir.isDirectory());
        return Guice.createInjector(new LicenseModule(licenseDir)).getInstance(LicenseProvider.class);
    }

    private void awaitCommander(final @NotNull String status) throws Exception {
        for (int i = 0; i < 100 && !call("GET", "/commander", null).body().contains(status); i++) {
            Thread.sleep(100);
        }
        assertTrue(call("GET", "/commander", null).body().contains("\"" + status + "\""));
    }

    private static @NotNull String scenario(final @NotNull String brokerPort, final @NotNull String commands) {
        return "<scenario>" +
                "<brokers><broker id=\"b1\"><address>127.0.0.1</address><port>" + brokerPort + "</port></broker></brokers>" +
                "<clientGroups><clientGroup id=\"g1\"><clientIdPattern>client-[0-9]</clientIdPattern></clientGroup></clientGroups>" +
                "<topicGroups><topicGroup id=\"t1\"><topicNamePattern>topic/[0-9]</topicNamePattern></topicGroup></topicGroups>" +
                "<stages><stage id=\"s1\"><lifeCycle id=\"l1\" clientGroup=\"g1\">" + commands + "</lifeCycle></stage></stages>" +
                "</scenario>";
    }

    private static @NotNull String run(final int id, final @NotNull String status, final @Nullable String stage) {
        return ApiExamples.RUN.replace("\"run-id\":1", "\"run-id\":" + id).replace("FINISHED", status)
                .replace("\"Stage with id 's3' (3/3).\"", stage == null ? "null" : "\"" + stage + "\"");
    }

    private @NotNull HttpResponse<String> call(final @NotNull String method, final @NotNull String path, final @Nullable String body) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    private static void assertAnswer(final int status, final @NotNull String body, final @NotNull HttpResponse<String> response) {
        assertEquals(status + " " + body, response.statusCode() + " " + response.body());
    }

    private static @NotNull String base64(final @NotNull String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
