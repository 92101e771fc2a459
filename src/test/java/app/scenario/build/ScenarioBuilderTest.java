package app.scenario.build;

import app.action.Command;
import app.action.ConnectAction;
import app.action.ForAction;
import app.scenario.model.Broker;
import app.scenario.model.LifecycleConfig;
import app.scenario.model.ScenarioConfig;
import app.scenario.model.WebsocketBroker;
import app.scenario.model.StageConfig;
import cli.CliOptions;

import com.hivemq.client.mqtt.MqttVersion;
import com.hivemq.swarm.scenario.xml.InvalidScenarioException;
import com.hivemq.swarm.scenario.xml.ScenarioReader;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

import scenario.ScenarioDataIndex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ScenarioBuilderTest {

    private final @NotNull ScenarioReader reader = new ScenarioReader(new CliOptions());

    @Test
    void scenario_with_every_command_reads_and_builds() throws Exception {
        final File file = new File(getClass().getResource("/scenarios/all-commands.xml").toURI());
        final ScenarioDataIndex index = new ScenarioBuilder(reader.readScenario(file)).build();
        final ScenarioConfig scenario = index.getScenario();

        final List<StageConfig> stages = scenario.getStages();
        assertEquals(List.of("s1", "s2"), stages.stream().map(StageConfig::getId).collect(Collectors.toList()));
        assertEquals(5, stages.get(0).getClientCount());
        assertEquals(3, stages.get(1).getClientCount());
        assertEquals(8, scenario.getTotalClientCount());

        final LifecycleConfig l1 = stages.get(0).getLifecycles().get(0);
        final LifecycleConfig l2 = stages.get(0).getLifecycles().get(1);
        final LifecycleConfig l3 = stages.get(1).getLifecycles().get(0);
        assertEquals(List.of(3, 0, 2, 3, 3, 5), List.of(l1.getClientCount(), l1.getClientIndex(),
                l2.getClientCount(), l2.getClientIndex(), l3.getClientCount(), l3.getClientIndex()));
        assertEquals(TimeUnit.MINUTES.toNanos(5), l1.getExpectedDuration());
        assertEquals(TimeUnit.MINUTES.toNanos(1), l3.getExpectedDuration());

        assertEquals(MqttVersion.MQTT_3_1_1, index.getClientGroup("l3").getVersion());
        assertEquals("subscribers-[0-9]{32}", index.getClientGroup("l2").getClientIdPattern());
        assertEquals(4, scenario.getClientGroups().get("subscribers").getClientIdOffset());

        final Broker b1 = new Broker("127.0.0.1", 1884, Broker.Transport.TCP);
        final Broker ws = new WebsocketBroker("127.0.0.1", 80, Broker.Transport.TLS, "/ws");
        assertEquals(List.of(b1), ((ConnectAction) l1.getCommands().get(0)).getBrokers());
        assertEquals(List.of(b1, ws), ((ConnectAction) l2.getCommands().get(0)).getBrokers());

        final Set<Command.CommandType> kinds = EnumSet.noneOf(Command.CommandType.class);
        scenario.getCommands().forEach(command -> collectTypes(command, kinds));
        assertEquals(EnumSet.complementOf(EnumSet.of(Command.CommandType.RUN)), kinds);
        // the loop body counts once per repetition, before the loop itself
        assertEquals(1 + 1 + (3 * 2 + 1) + 1, l1.getCommandCount());
        assertEquals(Command.CommandType.FOR, index.getCommand(8).type());
    }

    @Test
    void publish_without_connect_is_refused() throws Exception {
        final String scenario = "<scenario><brokers><broker id='b'><address>127.0.0.1</address></broker></brokers>" +
                "<clientGroups><clientGroup id='cg'><clientIdPattern>c</clientIdPattern></clientGroup></clientGroups>" +
                "<topicGroups><topicGroup id='tg'><topicNamePattern>t</topicNamePattern></topicGroup></topicGroups>" +
                "<stages><stage id='s'><lifeCycle id='l' clientGroup='cg'><publish topicGroup='tg'/></lifeCycle></stage></stages>" +
                "</scenario>";
        final ScenarioBuilder builder = new ScenarioBuilder(reader.parseScenario(scenario));

        final InvalidScenarioException e = assertThrows(InvalidScenarioException.class, builder::build);
        assertEquals("Publish command must follow a connect command", e.getMessage());
    }

    private static void collectTypes(final @NotNull Command command, final @NotNull Set<Command.CommandType> kinds) {
        kinds.add(command.type());
        if (command instanceof ForAction) {
            ((ForAction) command).getActions().forEach(child -> collectTypes(child, kinds));
        }
    }
}
