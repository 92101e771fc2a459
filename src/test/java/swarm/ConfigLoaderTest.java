package swarm;

import app.config.CommanderConfig;
import commander.CommanderMode;
import rest.RestConfig;
import testutil.SwarmHome;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Loads config/config.xml (and the environment) into a {@link SwarmConfig} as Main does.
 */
class ConfigLoaderTest {

    private static final @NotNull String COMMANDER = "<commander><agents><agent><host>127.0.0.1</host><port>3881</port></agent></agents>";
    private static final @NotNull String SCENARIO = "<scenario>" +
            "<brokers><broker id=\"b1\"><address>127.0.0.1</address><port>1883</port></broker></brokers>" +
            "<clientGroups><clientGroup id=\"g1\"><clientIdPattern>client-[0-9]</clientIdPattern></clientGroup></clientGroups>" +
            "<topicGroups><topicGroup id=\"t1\"><topicNamePattern>topic/[0-9]</topicNamePattern></topicGroup></topicGroups>" +
            "<stages><stage id=\"s1\"><lifeCycle id=\"l1\" clientGroup=\"g1\"><connect broker=\"b1\"/><disconnect/></lifeCycle></stage></stages>" +
            "</scenario>";

    @TempDir
    @NotNull File home;

    @Test
    void agent() throws Exception {
        final SwarmConfig config = load("<swarm><agent><bindAddress>127.0.0.1</bindAddress><bindPort>3881</bindPort></agent>" +
                "<metrics><influxDBHost>http://127.0.0.1:8086</influxDBHost><influxDB>swarm</influxDB>" +
                "<influxDBInterval>20s</influxDBInterval></metrics></swarm>", Map.of(), null);

        assertNull(config.getCommanderConfig());
        assertEquals("127.0.0.1", config.getAgentConfig().getBindAddress());
        assertEquals(3881, config.getAgentConfig().getBindPort());
        assertFalse(config.getRestConfig().isEnabled());
        assertEquals("http://127.0.0.1:8086", config.getMetricsConfig().getHost());
        assertEquals("swarm", config.getMetricsConfig().getDatabase());
        assertEquals(Duration.ofSeconds(20), config.getMetricsConfig().getInterval());
    }

    @Test
    void commander_normalMode_readsTheScenario() throws Exception {
        final SwarmConfig config = load("<swarm>" + COMMANDER + "</commander></swarm>", Map.of(), SCENARIO);

        assertEquals(CommanderMode.NORMAL, config.getCommanderConfig().getMode());
        assertEquals("127.0.0.1", config.getCommanderConfig().getAgents().get(0).getHost());
        assertEquals(1, config.getScenario().getClientGroups().size());
        assertNull(config.getAgentConfig());
    }

    @Test
    void commander_restMode_withoutScenario() throws Exception {
        final SwarmConfig config = load("<swarm>" + COMMANDER +
                "<connectRetryInterval>10s</connectRetryInterval><connectAttempts>3</connectAttempts><mode>rest</mode></commander>" +
                "<rest><enabled>true</enabled><listeners>" +
                "<http><enabled>true</enabled><bindAddress>127.0.0.1</bindAddress><bindPort>8080</bindPort></http>" +
                "<https><enabled>false</enabled></https>" +
                "</listeners></rest></swarm>", Map.of(), null);

        final CommanderConfig commander = config.getCommanderConfig();
        assertEquals(CommanderMode.REST, commander.getMode());
        assertEquals(TimeUnit.SECONDS.toNanos(10), commander.getConnectRetryInterval());
        assertEquals(3, commander.getConnectAttempts());
        assertNull(config.getScenario());
        final RestConfig rest = config.getRestConfig();
        assertTrue(rest.isEnabled());
        assertEquals(8080, rest.getHttpListeners().get(0).getPort());
        assertEquals(9090, rest.getHttpsListeners().get(0).getPort());
    }

    @Test
    void environment_winsOverTheFile() throws Exception {
        final SwarmConfig config = load("<swarm>" + COMMANDER + "</commander><agent><bindPort>3882</bindPort></agent></swarm>",
                Map.of("SWARM_COMMANDER_AGENTS", "127.0.0.2:3883 127.0.0.3:3884",
                        "SWARM_COMMANDER_CONNECT_RETRIES", "7",
                        "SWARM_COMMANDER_CONNECT_INTERVAL", "2s"), SCENARIO);

        final CommanderConfig commander = config.getCommanderConfig();
        assertEquals(2, commander.getAgents().size());
        assertEquals("127.0.0.3", commander.getAgents().get(1).getHost());
        assertEquals(3884, commander.getAgents().get(1).getPort());
        assertEquals(7, commander.getConnectAttempts());
        assertEquals(TimeUnit.SECONDS.toNanos(2), commander.getConnectRetryInterval());
        assertEquals(3882, config.getAgentConfig().getBindPort());
    }

    @Test
    void dnsDiscovery_withoutRetries_looksUpOnce() throws Exception {
        final SwarmConfig config = load("<swarm/>", Map.of("SWARM_DNS_DISCOVERY_ADDRESS", "127.0.0.1",
                "SWARM_DNS_DISCOVERY_AGENT_COUNT", "1", "SWARM_DNS_DISCOVERY_AGENT_RETRIES", "0"), null);

        assertEquals("127.0.0.1", config.getCommanderConfig().getAgents().get(0).getHost());
        assertEquals(3881, config.getCommanderConfig().getAgents().get(0).getPort());
    }

    @Test
    void errors() {
        final SwarmException invalid = assertThrows(SwarmException.class,
                () -> load("<swarm><agent><bindAddress>127.0.0.1</bindAddress></agent></swarm>", Map.of(), null));
        assertInstanceOf(SAXException.class, invalid.getCause());

        final SwarmException noScenario = assertThrows(SwarmException.class,
                () -> load("<swarm>" + COMMANDER + "</commander></swarm>", Map.of(), null));
        assertTrue(noScenario.getMessage().contains("Scenario must be configured"));

        final SwarmException badAgents = assertThrows(SwarmException.class,
                () -> load("<swarm/>", Map.of("SWARM_COMMANDER_AGENTS", "127.0.0.1"), null));
        assertTrue(badAgents.getMessage().contains("SWARM_COMMANDER_AGENTS"));
    }

    private @NotNull SwarmConfig load(final @NotNull String configXml,
                                      final @NotNull Map<String, String> variables,
                                      final @Nullable String scenario) throws Exception {
        return SwarmHome.load(home, configXml, variables, scenario);
    }
}
