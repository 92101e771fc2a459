/*
 * Guice module that parses the command-line arguments into a CliOptions instance with JCommander
 * while it is being constructed, and records the generated usage text on those options. It binds
 * the options, the parser, the environment and four directories as fixed instances. The four
 * directories share the File type and are told apart only by binding annotations, so an injection
 * point must carry the matching annotation to receive the right one.
 */
package config;

import cli.CliOptions;

import swarm.util.Environment;

import com.beust.jcommander.JCommander;
import com.google.inject.AbstractModule;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class CliModule extends AbstractModule
{
    private final @NotNull CliOptions options;
    private final @NotNull JCommander commander;
    private final @NotNull Environment environment;
    private final @NotNull File configDir;
    private final @NotNull File extensionsDir;
    private final @NotNull File scenarioDir;
    private final @NotNull File scenarioDependenciesDir;

    public CliModule(
            final @NotNull Environment environment,
            final String @NotNull [] args,
            final @NotNull File configDir,
            final @NotNull File extensionsDir,
            final @NotNull File scenarioDir,
            final @NotNull File scenarioDependenciesDir)
    {
        this.environment = environment;
        this.configDir = configDir;
        this.extensionsDir = extensionsDir;
        this.scenarioDir = scenarioDir;
        this.scenarioDependenciesDir = scenarioDependenciesDir;
        // The options object is created and filled here rather than by Guice, so every consumer
        // receives this same, already-parsed instance.
        this.options = new CliOptions();
        this.commander = JCommander.newBuilder()
                .addObject(this.options)
                .build();
        // Parsing runs in the constructor; JCommander throws a ParameterException on unknown or
        // malformed arguments, so creating the module itself fails.
        this.commander.parse(args);

        // Usage text is rendered after parsing and stored on the options, so code that holds only
        // the options can still print the help output.
        StringBuilder builder = new StringBuilder();
        commander.getUsageFormatter().usage(builder);
        options.setUsage(builder.toString());
    }

    @Override
    protected void configure()
    {
        bind(CliOptions.class).toInstance(options);
        bind(JCommander.class).toInstance(commander);
        bind(Environment.class).toInstance(environment);
        bind(File.class).annotatedWith(ConfigDir.class).toInstance(configDir);
        bind(File.class).annotatedWith(ExtensionsDir.class).toInstance(extensionsDir);
        bind(File.class).annotatedWith(ScenarioDir.class).toInstance(scenarioDir);
        bind(File.class).annotatedWith(ScenarioDependenciesDir.class).toInstance(scenarioDependenciesDir);
    }
}
