/*
 * Starts the program: it prints a banner and version, resolves a home prefix, and requires five
 * subdirectories under it to exist as directories. It then configures logging from the config
 * directory and builds a Guice injector from the command-line module and the license module. From
 * the injector it takes the parsed options, the config loader and the license provider. It either
 * prints help and exits, or loads the configuration, builds the Swarm and blocks until its start
 * future completes. Directory checks run before the injector is created, so a missing directory
 * fails fast with a plain exception.
 */
package com.hivemq.swarm;

import cli.CliOptions;

import swarm.util.Environment;
import swarm.util.FileUtils;
import swarm.util.Manifest;

import com.google.inject.Guice;
import com.google.inject.Injector;

import config.CliModule;

import java.io.File;
import java.util.Map;

import license2.LicenseModule;
import license2.LicenseProvider;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import swarm.ConfigLoader;
import swarm.SwarmConfig;

public class Main
{
    private static final @NotNull Logger log = LoggerFactory.getLogger(Main.class);

    /**
     * Lombok's SneakyThrows lets the checked exceptions thrown below, and those from the blocking
     * get(), leave main without a throws clause, ending startup with that exception.
     */
    @SneakyThrows
    public static void main(final String @NotNull [] args)
    {
        printStartMessage();

        // The home value is joined to each name by plain concatenation with no separator added, so
        // a swarm.home of "/opt/swarm/" gives "/opt/swarm/config", while the empty default gives
        // relative paths such as "config", resolved against the working directory.
        final String home = getHome();
        final File configDir = new File(home + "config");
        final File extensionsDir = new File(home + "extensions");
        final File scenarioDir = new File(home + "scenario");
        final File scenarioDependenciesDir = new File(home + "scenario-dependencies");
        final File licenseDir = new File(home + "license");

        // Each directory is checked first for existence and then for being a directory, in this
        // fixed order; the first failure aborts startup before logging is configured or anything
        // is injected.
        if (!configDir.exists()) {
            throw new Exception("The configuration directory " +
                    configDir.getAbsolutePath() +
                    " does not exist.");
        }
        if (!configDir.isDirectory()) {
            throw new Exception("The configuration directory " +
                    configDir.getAbsolutePath() +
                    " is not a directory.");
        }
        if (!extensionsDir.exists()) {
            throw new Exception("The extensions directory " +
                    extensionsDir.getAbsolutePath() +
                    " does not exist.");
        }
        if (!extensionsDir.isDirectory()) {
            throw new Exception("The extensions directory " +
                    extensionsDir.getAbsolutePath() +
                    " is not a directory.");
        }
        if (!scenarioDir.exists()) {
            throw new Exception("The scenario directory " +
                    scenarioDir.getAbsolutePath() +
                    " does not exist.");
        }
        if (!scenarioDir.isDirectory()) {
            throw new Exception("The scenario directory " +
                    scenarioDir.getAbsolutePath() +
                    " is not a directory.");
        }
        if (!scenarioDependenciesDir.exists()) {
            throw new Exception("The scenario-dependencies directory " +
                    scenarioDependenciesDir.getAbsolutePath() +
                    " does not exist.");
        }
        if (!scenarioDependenciesDir.isDirectory()) {
            throw new Exception("The scenario-dependencies directory " +
                    scenarioDependenciesDir.getAbsolutePath() +
                    " is not a directory.");
        }
        if (!licenseDir.exists()) {
            throw new Exception("The license directory " +
                    licenseDir.getAbsolutePath() +
                    " does not exist.");
        }
        if (!licenseDir.isDirectory()) {
            throw new Exception("The license directory " +
                    licenseDir.getAbsolutePath() +
                    " is not a directory.");
        }

        // Logging is configured only after the config directory is confirmed, since it is set up
        // from that directory; the version and home-lookup messages logged earlier happen before
        // this setup.
        FileUtils.configureLogging(configDir);

        // Adapts the process environment to the Environment type, with every lookup read from
        // System.getenv at call time.
        final Environment environment = new Environment(new Environment.EnvironmentProvider() {
            @Override
            public @NotNull Map<String, String> getProperties()
            {
                return System.getenv();
            }

            @Override
            public @Nullable String getProperty(final @NotNull String envKey)
            {
                return System.getenv(envKey);
            }
        });

        // CliModule parses args in its constructor, so malformed command-line arguments fail here,
        // before any instance is requested from the injector.
        final Injector injector = Guice.createInjector(
                new CliModule(
                        environment,
                        args,
                        configDir,
                        extensionsDir,
                        scenarioDir,
                        scenarioDependenciesDir),
                new LicenseModule(licenseDir));

        final CliOptions options = injector.getInstance(CliOptions.class);
        final ConfigLoader configLoader = injector.getInstance(ConfigLoader.class);
        final LicenseProvider licenseProvider = injector.getInstance(LicenseProvider.class);

        // Help is handled before load(), so asking for help does not require a loadable
        // configuration.
        if (options.isHelp()) {
            configLoader.printHelp();
            return;
        }

        final SwarmConfig config = configLoader.load();

        final Swarm swarm = Swarm.builder()
                .withConfig(config)
                .withLicense(licenseProvider)
                .withOptions(options)
                .build();

        // A failed start future surfaces from get() as an ExecutionException thrown out of main.
        swarm.start().get(); //this will block until the swarm is stopped
    }

    /**
     * Returns the swarm.home system property unchanged, or the empty string when it is unset,
     * which makes every directory path built in main relative.
     */
    private static @NotNull String getHome()
    {
        final String home = System.getProperty("swarm.home");
        if (home != null) {
            log.debug("The home directory is: {}", home);
            return home;
        }
        log.debug("The home directory could not be discovered with the property 'swarm.home'." +
                " Defaulting to the current working directory.");
        return "";
    }

    private static void printStartMessage()
    {
        System.out.println("-------------------------------------------------------------------------\n");
        System.out.println("  _   _ _           __  __  ___     \n" +
                " | | | (_)_   _____|  \\/  |/ _ \\    \n" +
                " | |_| | \\ \\ / / _ \\ |\\/| | | | |   \n" +
                " |  _  | |\\ V /  __/ |  | | |_| |   \n" +
                " |_|_|_|_| \\_/ \\___|_|  |_|\\__\\_\\   \n" +
                " / ___|_      ____ _ _ __ _ __ ___  \n" +
                " \\___ \\ \\ /\\ / / _` | '__| '_ ` _ \\ \n" +
                "  ___) \\ V  V / (_| | |  | | | | | |\n" +
                " |____/ \\_/\\_/ \\__,_|_|  |_| |_| |_|\n");
        System.out.println("-------------------------------------------------------------------------");
        // The version is looked up by manifest attribute through the Swarm class and is only
        // logged, not checked.
        final String swarmVersion = Manifest.readManifestAttribute(Swarm.class, "HiveMQ-Swarm-Version");
        log.info("HiveMQ Swarm Version: {}", swarmVersion);
    }
}
