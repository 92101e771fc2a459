package rest;

import app.di.ServerModule;
import app.metrics.AgentMetrics;
import cli.CliOptions;
import config.CliModule;
import examples.ApiExamples;
import license2.LicenseModule;
import license2.LicenseProvider;
import swarm.ConfigLoader;
import swarm.SwarmConfig;
import swarm.util.Environment;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The REST API of a commander in REST mode, started as Swarm starts it and driven over HTTP.
 */
class RestServiceStarterTest {

    // a .vm scenario: the broker port comes from the command line (-v port=...)
    private static final @NotNull String SCENARIO = "<scenario>" +
            "<brokers><broker id=\"b1\"><address>127.0.0.1</address><port>${port}</port></broker></brokers>" +
            "<clientGroups><clientGroup id=\"g1\"><clientIdPattern>client-[0-9]</clientIdPattern></clientGroup></clientGroups>" +
            "<topicGroups><topicGroup id=\"t1\"><topicNamePattern>topic/[0-9]</topicNamePattern></topicGroup></topicGroups>" +
            "<stages><stage id=\"s1\"><lifeCycle id=\"l1\" clientGroup=\"g1\"><connect broker=\"b1\"/><disconnect/></lifeCycle></stage></stages>" +
            "</scenario>";

    private final @NotNull HttpClient client = HttpClient.newHttpClient();
    private @NotNull JettyRestService restService;
    private @NotNull AgentMetrics metrics;
    private int port;

    @TempDir
    @NotNull File home;

    @BeforeEach
    void startRestApi() throws Exception {
        port = freePort();
        // no agent listens there: a run keeps retrying to connect for 3 s, then fails
        final String config = "<swarm><commander><agents><agent><host>127.0.0.1</host><port>" + freePort() + "</port></agent></agents>" +
                "<connectRetryInterval>3s</connectRetryInterval><connectAttempts>2</connectAttempts><mode>rest</mode></commander>" +
                "<rest><enabled>true</enabled><listeners><http><enabled>true</enabled><bindAddress>127.0.0.1</bindAddress>" +
                "<bindPort>" + port + "</bindPort></http></listeners></rest></swarm>";
        for (final String dir : new String[]{"config", "extensions", "scenario", "scenario-dependencies", "license"}) {
            Files.createDirectories(new File(home, dir).toPath());
        }
        Files.writeString(new File(home, "config/config.xml").toPath(), config);
        final Injector injector = Guice.createInjector(new CliModule(new Environment(new Environment.EnvironmentProvider() {
            @Override
            public @NotNull Map<String, String> getProperties() {
                return Map.of();
            }

            @Override
            public @Nullable String getProperty(final @NotNull String name) {
                return null;
            }
        }), new String[]{"-v", "port=1883"}, new File(home, "config"), new File(home, "extensions"),
                new File(home, "scenario"), new File(home, "scenario-dependencies")), new LicenseModule(new File(home, "license")));
        final SwarmConfig swarmConfig = injector.getInstance(ConfigLoader.class).load();

        // as Swarm joins them in REST mode
        restService = new JettyRestService(swarmConfig.getRestConfig());
        metrics = new AgentMetrics(new MetricRegistry(), restService, swarmConfig.getMetricsConfig());
        restService.start();
        Guice.createInjector(new ServerModule(swarmConfig, restService, metrics, injector.getInstance(LicenseProvider.class),
                injector.getInstance(CliOptions.class))).getInstance(RestServiceStarter.class).start().get();
    }

    @AfterEach
    void stopRestApi() {
        restService.stop();
        metrics.shutdown();
    }

    @Test
    void scenarios() throws Exception {
        final String xml = base64(SCENARIO.replace("${port}", "1883"));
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
        assertTrue(new File(home, "scenario/metadata.json").exists());
    }

    @Test
    void runs_withoutAnAgent_canBeStoppedWhileStarting_andFail() throws Exception {
        call("POST", "/scenarios", "{\"scenario-name\":\"scenario\",\"scenario-type\":\"VM\",\"scenario\":\"" + base64(SCENARIO) + "\"}");
        assertAnswer(404, ApiExamples.RUN_SCENARIO_NOT_FOUND, call("POST", "/runs", "{\"scenario-id\":\"2\"}"));
        assertAnswer(400, ApiExamples.ID_NOT_INTEGER, call("POST", "/runs", "{\"scenario-id\":\"bad\"}"));

        // the .vm scenario renders only with the variable from the command line
        assertAnswer(200, ApiExamples.RUN_STARTING.replace("XML", "VM"), call("POST", "/runs", ApiExamples.RUN_REQUEST));
        assertAnswer(200, "{\"commander-status\":\"STARTING\",\"run-id\":\"1\"}", call("GET", "/commander", null));
        assertEquals(409, call("POST", "/runs", ApiExamples.RUN_REQUEST).statusCode());
        assertAnswer(409, ApiExamples.RUN_IN_PROGRESS, call("DELETE", "/runs/1", null));
        assertAnswer(400, ApiExamples.STATUS_FIELD_MISSING, call("PATCH", "/runs/1", "{}"));
        assertAnswer(200, ApiExamples.RUN_STOPPING.replace("XML", "VM").replace(":2,", ":1,"), call("PATCH", "/runs/1", ApiExamples.STOP_RUN_REQUEST));
        assertAnswer(200, ApiExamples.COMMANDER_STATUS, call("GET", "/commander", null));
        assertAnswer(200, run(1, "STOPPED"), call("GET", "/runs/1", null));
        assertAnswer(409, ApiExamples.RUN_NOT_IN_PROGRESS.replace("'2'", "'1'"), call("PATCH", "/runs/1", ApiExamples.STOP_RUN_REQUEST));
        assertAnswer(404, ApiExamples.RUN_NOT_FOUND, call("GET", "/runs/3", null));
        assertAnswer(400, ApiExamples.ID_NOT_INTEGER, call("GET", "/runs/bad", null));

        // no agent can be reached: the run fails and the commander is ready again
        call("POST", "/runs", ApiExamples.RUN_REQUEST);
        for (int i = 0; i < 100 && call("GET", "/commander", null).body().contains("STARTING"); i++) {
            Thread.sleep(100);
        }
        assertAnswer(200, ApiExamples.COMMANDER_STATUS, call("GET", "/commander", null));
        assertAnswer(200, "{\"runs\":[" + run(1, "STOPPED") + "," + run(2, "FAILED") + "]}", call("GET", "/runs", null));

        assertEquals(204, call("DELETE", "/runs/1", null).statusCode());
        assertAnswer(404, ApiExamples.RUN_NOT_FOUND.replace("'3'", "'1'"), call("GET", "/runs/1", null));
        assertTrue(new File(home, "scenario/runs.json").exists());
    }

    private static @NotNull String run(final int id, final @NotNull String status) {
        return ApiExamples.RUN.replace("\"run-id\":1", "\"run-id\":" + id).replace("XML", "VM")
                .replace("FINISHED", status).replace("\"Stage with id 's3' (3/3).\"", "null");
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

    private static int freePort() throws Exception {
        try (final ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
