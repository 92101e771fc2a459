package app.model;

import com.google.common.collect.ImmutableList;
import com.google.inject.Guice;
import com.google.inject.Module;
import com.hivemq.swarm.scenario.xml.InvalidScenarioException;
import com.hivemq.swarm.scenario.xml.ScenarioEntity;
import com.hivemq.swarm.scenario.xml.ScenarioReader;

import commander.Commander;
import commander.CommanderMode;
import commander.CommanderModule;
import commanderconfig.CommanderConfiguration;
import config.Configuration;
import converter.ScenarioEntityConverter;
import environment.Environment;
import injection.BaseModule;
import lifecycle.TerminationReason;
import listeners.ListenerRegistry;
import runs.Run;
import runs.RunRepository;
import runs.RunStatus;
import scenario.Scenario;
import scenarios.StoredScenario;
import services.ServiceRegistry;
import shared.SharedModule;
import shared.SharedSettings;
import shared.SharedSettingsBuilder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommanderController {

    @NotNull
    private static final Logger log = LoggerFactory.getLogger(CommanderController.class);

    @NotNull
    public static final String REST_API_STARTED = "REST API started.";

    @NotNull
    private final AtomicReference<Run> currentRun = new AtomicReference<>(null);
    @NotNull
    private final AtomicReference<Commander> commander = new AtomicReference<>(null);
    @NotNull
    private final AtomicReference<CommanderStatus> status = new AtomicReference<>(CommanderStatus.READY);
    @NotNull
    private final Configuration configuration;
    @NotNull
    private final ServiceRegistry serviceRegistry;
    @NotNull
    private final Environment environment;
    @NotNull
    private final ScenarioReader scenarioReader;
    @NotNull
    private final RunRepository runRepository;
    @NotNull
    private final ListenerRegistry listenerRegistry;
    @NotNull
    private final CommanderConfiguration commanderConfiguration;

    public CommanderController(@NotNull Configuration configuration, @NotNull ServiceRegistry serviceRegistry,
            @NotNull Environment environment, @NotNull ScenarioReader scenarioReader,
            @NotNull RunRepository runRepository, @NotNull ListenerRegistry listenerRegistry) {
        this.configuration = configuration;
        this.serviceRegistry = serviceRegistry;
        this.environment = environment;
        this.scenarioReader = scenarioReader;
        this.runRepository = runRepository;
        this.listenerRegistry = listenerRegistry;
        if (configuration.getCommanderConfiguration() == null) {
            throw new IllegalStateException("Can not start Commander Controller. Commander is not configured");
        }
        commanderConfiguration = configuration.getCommanderConfiguration();
        if (commanderConfiguration.getMode() != CommanderMode.REST) {
            throw new IllegalStateException("Can not start Commander Controller. Commander is not in REST mode");
        }
    }

    @NotNull
    @SneakyThrows
    public synchronized Run startScenario(@NotNull StoredScenario storedScenario) {
        File file = storedScenario.getFile();
        if (!file.exists()) {
            throw new CommanderException("Scenario file '" + file.getName() + "' does not exist.");
        }
        if (currentRun.get() != null) {
            throw new CommanderException("The scenario is already in progress.");
        }
        Scenario scenario = readScenario(file);
        status.set(CommanderStatus.STARTING);
        Run run = runRepository.createRun(storedScenario);
        currentRun.set(run);
        ImmutableList.Builder<Module> builder = ImmutableList.builder();
        builder.add(new BaseModule());
        builder.add(createSharedModule());
        builder.add(new CommanderModule(commanderConfiguration, scenario, environment, serviceRegistry, listenerRegistry));
        Commander instance = Guice.createInjector(builder.build()).getInstance(Commander.class);
        commander.set(instance);
        // once the scenario ends, the controller is ready again and the final run status is stored
        instance.getCompletion().thenAccept(result -> {
            commander.set(null);
            currentRun.set(null);
            status.set(CommanderStatus.READY);
            try {
                TerminationReason reason = result.getReason();
                if (reason == TerminationReason.SCENARIO_FINISHED) {
                    runRepository.updateStatus(run.getId(), RunStatus.FINISHED);
                } else if (reason == TerminationReason.SCENARIO_STOPPED) {
                    runRepository.updateStatus(run.getId(), RunStatus.STOPPED);
                }
            } catch (IOException e) {
                log.error("Can not persist stage info for run '{}'", run.getId(), e);
            }
        });
        log.info("Commander REST-API: Starting scenario '{}'.", file.getAbsolutePath());
        instance.onStageChange(stage -> {
            try {
                runRepository.updateStage(run.getId(), stage);
            } catch (IOException e) {
                log.error("Can not persist stage info for run '{}'", run.getId(), e);
            }
        });
        instance.start().whenComplete((ignored, throwable) -> {
            if (throwable != null) {
                commander.set(null);
                currentRun.set(null);
                status.set(CommanderStatus.READY);
                try {
                    runRepository.updateStatus(run.getId(), RunStatus.FAILED);
                } catch (IOException e) {
                    log.error("Can not persist stage info for run '{}'", run.getId(), e);
                }
            } else {
                status.set(CommanderStatus.RUNNING);
                try {
                    runRepository.updateStatus(run.getId(), RunStatus.RUNNING);
                } catch (IOException e) {
                    log.error("Can not persist stage info for run '{}'", run.getId(), e);
                }
            }
        });
        return run;
    }

    @NotNull
    private Scenario readScenario(@NotNull File file) throws CommanderException {
        try {
            ScenarioEntity entity = scenarioReader.readScenario(file);
            return new ScenarioEntityConverter(entity).convert();
        } catch (InvalidScenarioException e) {
            throw new CommanderException("Invalid Scenario: " + e.getMessage() + ".");
        }
    }

    public void stop() throws CommanderException {
        Commander current = commander.get();
        if (current == null) {
            throw new CommanderException("Commander can not be stopped. Commander is not started.");
        }
        current.stop();
    }

    @Nullable
    public Run getCurrentRun() {
        return currentRun.get();
    }

    @NotNull
    public CommanderStatus getStatus() {
        return status.get();
    }

    @NotNull
    private SharedModule createSharedModule() {
        SharedSettings settings = new SharedSettingsBuilder(environment.getContext()).build(configuration);
        return new SharedModule(settings);
    }
}
