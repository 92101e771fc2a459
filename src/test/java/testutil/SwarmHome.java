package testutil;

import config.CliModule;
import swarm.ConfigLoader;
import swarm.SwarmConfig;
import swarm.util.Environment;

import com.google.inject.Guice;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A swarm home folder with config/config.xml and a scenario, loaded into a {@link SwarmConfig} as Main does.
 */
public class SwarmHome {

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
}
