package com.hivemq.swarm.scenario.xml;

import cli.CliOptions;

import com.beust.jcommander.JCommander;

import java.io.File;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScenarioReaderTest {

    private static final String HEAD = "<scenario><brokers><broker id='b'><address>127.0.0.1</address></broker></brokers>" +
            "<clientGroups><clientGroup id='cg'><clientIdPattern>c</clientIdPattern></clientGroup></clientGroups>" +
            "<topicGroups><topicGroup id='tg'><topicNamePattern>t</topicNamePattern></topicGroup></topicGroups>" +
            "<stages><stage id='s'><lifeCycle id='l' clientGroup='cg'><connect/>";
    private static final String TAIL = "</lifeCycle></stage></stages></scenario>";

    @Test
    void template_renders_with_command_line_variables() throws Exception {
        final CliOptions options = new CliOptions();
        // a value is taken whole: one with the separator in it, one that only starts like a number
        JCommander.newBuilder().addObject(options).build().parse("-v", "count=4", "-v", "version=1.2.3", "-v", "token=YWI=");
        final File template = new File(getClass().getResource("/scenarios/template.vm").toURI());

        final ScenarioEntity scenario = new ScenarioReader(options).readScenario(template);

        assertEquals(4, scenario.getClientGroups().get(0).getCount());
        assertEquals("c-1.2.3-YWI=-[0-9]", scenario.getClientGroups().get(0).getClientIdPattern());
    }

    @Test
    void invalid_scenarios_are_refused_with_their_fault() {
        final ScenarioReader reader = new ScenarioReader(new CliOptions());

        final InvalidScenarioException unknownId = assertThrows(InvalidScenarioException.class,
                () -> reader.parseScenario(HEAD + "<publish topicGroup='nowhere'/>" + TAIL));
        assertTrue(unknownId.getMessage().contains("'nowhere'"), unknownId.getMessage());

        final InvalidScenarioException unknownElement = assertThrows(InvalidScenarioException.class,
                () -> reader.parseScenario(HEAD + "<jump/>" + TAIL));
        assertTrue(unknownElement.getMessage().contains("scenario.xsd") && unknownElement.getMessage().contains("'jump'"),
                unknownElement.getMessage());

        final InvalidScenarioException wrongReference = assertThrows(InvalidScenarioException.class,
                () -> reader.parseScenario(HEAD + "<subscribe to='cg'/>" + TAIL));
        assertEquals("SubscribeCommand does not reference a Subscription or TopicGroup.", wrongReference.getMessage());
    }
}
