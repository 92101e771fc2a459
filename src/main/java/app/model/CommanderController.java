/*
 * Lets one scenario run at a time under a REST-mode commander, keeping the active run, the
 * commander instance and the status in atomic references shared with asynchronous callbacks.
 * startScenario checks the file and that no run is recorded, parses the scenario, stores a new
 * run, then builds a Commander from a Guice injector of REST, transport, extension and commander
 * modules. Callbacks then persist stage changes, move the run to RUNNING once start succeeds, and
 * store the final status and reset to READY on completion. stop delegates to the live commander,
 * and the getters feed the REST status endpoint.
 */
package app.model;

import com.google.common.collect.ImmutableList;
import com.google.inject.Guice;
import com.google.inject.Module;
import com.hivemq.swarm.scenario.xml.ScenarioEntity;
import com.hivemq.swarm.scenario.xml.ScenarioReader;

import app.config.CommanderConfig;
import app.di.RestModule;
import app.metrics.AgentMetrics;
import app.runs.RunRepository;
import app.runs.ScenarioRun;
import app.scenario.build.ScenarioBuilder;
import app.scenarios.ScenarioInfo;
import app.transport.TransportModule;
import commander.Commander;
import commander.CommanderMode;
import commander.CommanderModule;
import extension.ExtensionLoader;
import extension.ExtensionModule;
import lifecycle.TerminationReason;
import license2.LicenseProvider;
import rest.JettyRestService;
import runs.RunStatus;
import scenario.ScenarioDataIndex;
import swarm.SwarmConfig;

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

    /**
     * Non-null from run creation until completion or a failed start; startScenario uses it as the
     * in-progress guard.
     */
    @NotNull
    private final AtomicReference<ScenarioRun> currentRun = new AtomicReference<>(null);
    /**
     * Set only after the injector has built the commander, so a stop() before that point throws
     * "not started" even though a run already exists.
     */
    @NotNull
    private final AtomicReference<Commander> commander = new AtomicReference<>(null);
    /**
     * Moves READY to STARTING to RUNNING and back to READY; every failure path sets READY again.
     */
    @NotNull
    private final AtomicReference<CommanderStatus> status = new AtomicReference<>(CommanderStatus.READY);
    @NotNull
    private final SwarmConfig configuration;
    @NotNull
    private final JettyRestService restService;
    @NotNull
    private final AgentMetrics metrics;
    @NotNull
    private final ScenarioReader scenarioReader;
    @NotNull
    private final RunRepository runRepository;
    @NotNull
    private final LicenseProvider license;
    @NotNull
    private final CommanderConfig commanderConfiguration;

    /**
     * Fields are assigned first, then the commander config is checked, so construction fails with
     * IllegalStateException when that config is absent or its mode is not REST.
     */
    public CommanderController(@NotNull SwarmConfig configuration, @NotNull JettyRestService restService,
            @NotNull AgentMetrics metrics, @NotNull ScenarioReader scenarioReader,
            @NotNull RunRepository runRepository, @NotNull LicenseProvider license) {
        this.configuration = configuration;
        this.restService = restService;
        this.metrics = metrics;
        this.scenarioReader = scenarioReader;
        this.runRepository = runRepository;
        this.license = license;
        if (configuration.getCommanderConfig() == null) {
            throw new IllegalStateException("Can not start Commander Controller. Commander is not configured");
        }
        commanderConfiguration = configuration.getCommanderConfig();
        if (commanderConfiguration.getMode() != CommanderMode.REST) {
            throw new IllegalStateException("Can not start Commander Controller. Commander is not in REST mode");
        }
    }

    @NotNull
    @SneakyThrows
    public synchronized ScenarioRun startScenario(@NotNull ScenarioInfo storedScenario) throws CommanderException {
        File file = storedScenario.getFile();
        if (!file.exists()) {
            throw new CommanderException("Scenario file '" + file.getName() + "' does not exist.");
        }
        if (currentRun.get() != null) {
            throw new CommanderException("The scenario is already in progress.");
        }
        // Parsing happens before any state change, so an invalid scenario leaves the status READY
        // and creates no run record.
        ScenarioDataIndex scenario = readScenario(file);
        status.set(CommanderStatus.STARTING);
        // The run is stored before the injector is built so that an injector failure can still
        // mark it FAILED.
        ScenarioRun run = runRepository.createRun(storedScenario);
        currentRun.set(run);
        Commander instance;
        try {
            ImmutableList.Builder<Module> builder = ImmutableList.builder();
            builder.add(new RestModule(configuration.getRestConfig(), restService));
            builder.add(new TransportModule());
            builder.add(createExtensionModule());
            builder.add(new CommanderModule(commanderConfiguration, scenario, metrics, restService, license));
            // Extensions are loaded again for every start, since createExtensionModule runs on
            // each call.
            instance = Guice.createInjector(builder.build()).getInstance(Commander.class);
        } catch (Throwable e) {
            // no commander runs: the controller is ready again for the next scenario
            currentRun.set(null);
            status.set(CommanderStatus.READY);
            try {
                runRepository.updateStatus(run.getRunId(), RunStatus.FAILED);
            } catch (IOException ioException) {
                log.error("Can not persist stage info for run '{}'", run.getRunId(), ioException);
            }
            // The original Throwable reaches the caller only after the controller is reset and the
            // run is marked FAILED.
            throw e;
        }
        commander.set(instance);
        // once the scenario ends, the controller is ready again and the final run status is stored
        instance.getCompletion().thenAccept(result -> {
            try {
                // FINISHED and STOPPED reasons map to the matching run status; any other reason,
                // including null, stores FAILED.
                TerminationReason reason = result.getReason();
                if (reason == TerminationReason.SCENARIO_FINISHED) {
                    runRepository.updateStatus(run.getRunId(), RunStatus.FINISHED);
                } else if (reason == TerminationReason.SCENARIO_STOPPED) {
                    runRepository.updateStatus(run.getRunId(), RunStatus.STOPPED);
                } else {
                    runRepository.updateStatus(run.getRunId(), RunStatus.FAILED);
                }
            } catch (IOException e) {
                log.error("Can not persist stage info for run '{}'", run.getRunId(), e);
            }
            // the run's final status is stored before the commander reports READY
            commander.set(null);
            currentRun.set(null);
            status.set(CommanderStatus.READY);
        });
        log.info("Commander REST-API: Starting scenario '{}'.", file.getAbsolutePath());
        // Each stage change is written to the run record; a write failure is only logged and the
        // scenario continues.
        instance.onStageChange(stage -> {
            try {
                runRepository.updateStage(run.getRunId(), stage);
            } catch (IOException e) {
                log.error("Can not persist stage info for run '{}'", run.getRunId(), e);
            }
        });
        // Start completes asynchronously, so this method returns before knowing whether the
        // commander came up.
        instance.start().whenComplete((ignored, throwable) -> {
            if (throwable != null) {
                if (instance.getCompletion().isDone()) {
                    // the completion has stored how the run ended (e.g. stopped while starting)
                    return;
                }
                // On this failure path the status is reset to READY before FAILED is persisted,
                // the reverse of the completion handler.
                commander.set(null);
                currentRun.set(null);
                status.set(CommanderStatus.READY);
                try {
                    runRepository.updateStatus(run.getRunId(), RunStatus.FAILED);
                } catch (IOException e) {
                    log.error("Can not persist stage info for run '{}'", run.getRunId(), e);
                }
            } else if (!instance.getCompletion().isDone()) {
                status.set(CommanderStatus.RUNNING);
                try {
                    runRepository.updateStatus(run.getRunId(), RunStatus.RUNNING);
                } catch (IOException e) {
                    log.error("Can not persist stage info for run '{}'", run.getRunId(), e);
                }
            }
        });
        // The returned run lets the caller report its id while startup is still in progress.
        return run;
    }

    @NotNull
    private ScenarioDataIndex readScenario(@NotNull File file) throws CommanderException {
        try {
            ScenarioEntity entity = scenarioReader.readScenario(file);
            return new ScenarioBuilder(entity).build();
        } catch (Exception e) {
            throw new CommanderException("Invalid Scenario: " + e.getMessage() + ".");
        }
    }

    /**
     * Not synchronized; state is cleared by the completion handler registered in startScenario,
     * not here.
     */
    public void stop() throws CommanderException {
        Commander current = commander.get();
        if (current == null) {
            throw new CommanderException("Commander can not be stopped. Commander is not started.");
        }
        current.stop();
    }

    @Nullable
    public ScenarioRun getCurrentRun() {
        return currentRun.get();
    }

    @NotNull
    public CommanderStatus getStatus() {
        return status.get();
    }

    @NotNull
    private ExtensionModule createExtensionModule() {
        return new ExtensionModule(new ExtensionLoader(metrics.getRegistry()).loadExtensions(configuration));
    }
}
