package testutil;

import config.CliModule;
import license2.LicenseModule;
import swarm.util.Environment;

import com.google.inject.Guice;
import com.google.inject.Injector;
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
 * A Swarm home directory (config, extensions, scenario, scenario-dependencies, license) and the injector Main builds
 * on it; an extension jar with the payload generator "echo" and the security provider "credentials".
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

    /**
     * @return the injector of Main's CliModule and LicenseModule on the home directory, with config/config.xml written
     */
    public static @NotNull Injector injector(final @NotNull File home, final @NotNull String configXml) throws Exception {
        for (final String dir : new String[]{"config", "extensions", "scenario", "scenario-dependencies", "license", "src"}) {
            Files.createDirectories(new File(home, dir).toPath());
        }
        Files.writeString(new File(home, "config/config.xml").toPath(), configXml);
        return Guice.createInjector(new CliModule(new Environment(new Environment.EnvironmentProvider() {
            @Override
            public @NotNull Map<String, String> getProperties() {
                return Map.of();
            }

            @Override
            public @Nullable String getProperty(final @NotNull String name) {
                return null;
            }
        }), new String[0], new File(home, "config"), new File(home, "extensions"), new File(home, "scenario"),
                new File(home, "scenario-dependencies")), new LicenseModule(new File(home, "license")));
    }

    /** Compiles the extension's source against the SDK and packs it with its service entry into extensions/. */
    public static void buildExtensionJar(final @NotNull File home) throws Exception {
        final Path source = new File(home, "src/TestExtension.java").toPath();
        Files.writeString(source, EXTENSION);
        final String sdk = new File(SwarmExtension.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", new File(home, "src").getPath(), "-cp", sdk, source.toString()) != 0) {
            throw new IllegalStateException("the test extension does not compile");
        }
        final File jar = new File(home, "extensions/test-extension.jar");
        try (final JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
            out.putNextEntry(new ZipEntry("META-INF/services/" + SwarmExtension.class.getName()));
            out.write("testext.TestExtension\n".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("testext/TestExtension.class"));
            out.write(Files.readAllBytes(new File(home, "src/testext/TestExtension.class").toPath()));
        }
    }
}
