package testutil;

import config.CliModule;
import swarm.ConfigLoader;
import swarm.SwarmConfig;
import swarm.util.Environment;

import com.google.inject.Guice;
import com.hivemq.swarm.extension.sdk.SwarmExtension;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A swarm home folder with config/config.xml and a scenario, loaded into a {@link SwarmConfig} as Main does; an
 * extension jar in its extensions/ with the payload generator "echo" and the security provider "credentials".
 */
public class SwarmHome {

    private static final @NotNull String EXTENSION = """
            package testext;

            import com.hivemq.swarm.extension.sdk.SwarmExtension;
            import com.hivemq.swarm.extension.sdk.generators.PayloadGenerator;
            import com.hivemq.swarm.extension.sdk.security.SecurityProvider;
            import java.nio.ByteBuffer;
            import java.nio.charset.StandardCharsets;
            import java.util.Map;

            public class TestExtension implements SwarmExtension {
                public Map<String, PayloadGenerator> getPayloadGenerators() {
                    return Map.of("echo", (input) -> ByteBuffer.wrap((input.getClientId() + "@" + input.getTopic() + ":"
                            + input.getAdditionalAttributes().get("text") + ":" + input.getCount())
                            .getBytes(StandardCharsets.UTF_8)));
                }

                public Map<String, SecurityProvider> getSecurityProviders() {
                    return Map.of("credentials", (input, output) -> output.userNamePassword(
                            input.getAdditionalAttributes().get("user"), input.getClientId().getBytes(StandardCharsets.UTF_8)));
                }
            }
            """;

    public static @NotNull SwarmConfig load(
            final @NotNull File home,
            final @NotNull String configXml,
            final @NotNull Map<String, String> variables,
            final @Nullable String scenario) throws Exception {
        final File configDir = new File(home, "config");
        final File scenarioDir = new File(home, "scenario");
        for (final String dir : new String[]{"config", "extensions", "scenario", "scenario-dependencies"}) {
            Files.createDirectories(new File(home, dir).toPath());
        }
        Files.writeString(new File(configDir, "config.xml").toPath(), configXml);
        if (scenario != null) {
            Files.writeString(new File(scenarioDir, "scenario.xml").toPath(), scenario);
        }
        final Environment environment = new Environment(new Environment.EnvironmentProvider() {
            @Override
            public @NotNull Map<String, String> getProperties() {
                return variables;
            }

            @Override
            public @Nullable String getProperty(final @NotNull String name) {
                return variables.get(name);
            }
        });
        return Guice.createInjector(new CliModule(environment, new String[0], configDir, new File(home, "extensions"),
                scenarioDir, new File(home, "scenario-dependencies"))).getInstance(ConfigLoader.class).load();
    }

    /** The config.xml element that enables REST with one HTTP listener on 127.0.0.1:port. */
    public static @NotNull String restListener(final int port) {
        return "<rest><enabled>true</enabled><listeners><http><enabled>true</enabled><bindAddress>127.0.0.1</bindAddress>" +
                "<bindPort>" + port + "</bindPort></http></listeners></rest>";
    }

    /** Compiles the extension's source against the SDK and packs it with its service entry into extensions/. */
    public static void buildExtensionJar(final @NotNull File home) throws Exception {
        final File src = new File(home, "src");
        Files.createDirectories(src.toPath());
        Files.createDirectories(new File(home, "extensions").toPath());
        final Path source = new File(src, "TestExtension.java").toPath();
        Files.writeString(source, EXTENSION);
        final String sdk = new File(SwarmExtension.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.getPath(), "-cp", sdk, source.toString()) != 0) {
            throw new IllegalStateException("The test extension does not compile.");
        }
        try (final JarOutputStream out = new JarOutputStream(Files.newOutputStream(new File(home, "extensions/test-extension.jar").toPath()))) {
            out.putNextEntry(new ZipEntry("META-INF/services/" + SwarmExtension.class.getName()));
            out.write("testext.TestExtension\n".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("testext/TestExtension.class"));
            out.write(Files.readAllBytes(new File(src, "testext/TestExtension.class").toPath()));
        }
    }
}
