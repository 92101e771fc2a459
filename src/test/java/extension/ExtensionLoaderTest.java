package extension;

import app.action.PublishAction;
import config.CliModule;
import payload.generator.PayloadSourceFactory;
import security.SecurityInputData;
import security.SecurityOutputData;
import swarm.ConfigLoader;
import swarm.SwarmConfig;
import swarm.util.Environment;
import testutil.SwarmHome;
import topic.PayloadGeneratorConfig;
import topic.TopicGroup;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.hivemq.client.mqtt.datatypes.MqttQos;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Builds an extension jar, puts it with a broken one into extensions/ and loads them as Swarm does.
 */
class ExtensionLoaderTest {

    @TempDir
    @NotNull File home;

    @Test
    void loadsTheExtensionJar_andSkipsABrokenOne() throws Exception {
        final File extensions = new File(home, "extensions");
        for (final String dir : new String[]{"config", "extensions", "scenario", "scenario-dependencies"}) {
            Files.createDirectories(new File(home, dir).toPath());
        }
        Files.writeString(new File(home, "config/config.xml").toPath(), "<swarm><agent><bindPort>3881</bindPort></agent></swarm>");
        SwarmHome.buildExtensionJar(home);
        Files.writeString(new File(extensions, "broken.jar").toPath(), "not a jar");

        final ListAppender<ILoggingEvent> log = new ListAppender<>();
        log.start();
        ((Logger) LoggerFactory.getLogger(ExtensionLoader.class)).addAppender(log);

        final Injector injector = Guice.createInjector(new CliModule(new Environment(new Environment.EnvironmentProvider() {
            @Override
            public @NotNull Map<String, String> getProperties() {
                return Map.of();
            }

            @Override
            public @Nullable String getProperty(final @NotNull String name) {
                return null;
            }
        }), new String[0], new File(home, "config"), extensions, new File(home, "scenario"), new File(home, "scenario-dependencies")));
        final SwarmConfig config = injector.getInstance(ConfigLoader.class).load();
        final ExtensionRegistryImpl registry = new ExtensionLoader(new MetricRegistry()).loadExtensions(config);
        final PayloadSourceFactory payloads =
                injector.createChildInjector(new ExtensionModule(registry)).getInstance(PayloadSourceFactory.class);

        final PublishAction publish = new PublishAction(new TopicGroup("topic/[0-9]", 0, 10, 1),
                new PayloadGeneratorConfig("echo", ""), 1000, MqttQos.AT_LEAST_ONCE, 5, false, false, Long.MAX_VALUE,
                ImmutableMap.of("text", "hello"));
        assertEquals("client-3@topic/1:hello:5", StandardCharsets.UTF_8.decode(
                payloads.createGenerator(publish.getPayload(), 3, "client-3").generate(publish, "topic/1")).toString());

        final IllegalStateException unknown = assertThrows(IllegalStateException.class,
                () -> payloads.createGenerator(new PayloadGeneratorConfig("unknown", ""), 0, "client-0"));
        assertEquals("No PayloadGenerator with key 'unknown' registered", unknown.getMessage());

        final SecurityOutputData security = new SecurityOutputData();
        registry.getSecurityProvider("credentials")
                .provideSecurity(new SecurityInputData("client-3", Map.of("user", "alice"), home), security);
        assertEquals("alice", security.getUserName());
        assertArrayEquals("client-3".getBytes(StandardCharsets.UTF_8), security.getPassword());
        assertNull(registry.getSecurityProvider("standard"));

        assertTrue(log.list.stream().anyMatch((event) -> event.getLevel() == Level.ERROR &&
                event.getFormattedMessage().contains("broken.jar")), log.list.toString());
    }
}
