package app.runs;

import app.scenarios.ScenarioInfo;
import app.scenarios.ScenarioType;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import runs.RunStatus;

/**
 * Stores the runs of scenarios in a JSON file beside the scenario metadata.
 */
public class RunRepository {

    private static final @NotNull Logger LOG = LoggerFactory.getLogger(RunRepository.class);

    public static final @NotNull String RUNS_FILE_NAME = "runs.json";

    private final @NotNull File runsFile;

    private final @NotNull ObjectMapper objectMapper;

    private final @NotNull ObjectWriter runsWriter;

    public RunRepository(final @NotNull File scenarioDirectory) {
        this.runsFile = new File(scenarioDirectory, RUNS_FILE_NAME);
        objectMapper = new ObjectMapper();
        runsWriter = objectMapper.writer();
    }

    @SneakyThrows
    public synchronized void syncMetadata() {
        if (!runsFile.exists()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Runs metadata file {} does not exist. Attempting to create it.", runsFile);
            }

            if (!runsFile.createNewFile()) {
                throw new IllegalStateException("Could not create runs persistence file '" + runsFile + "'.");
            }

            runsWriter.writeValue(runsFile, new RunList());
        }

        // a file that can not be read fails the start of the REST API
        readRuns();
    }

    public synchronized @NotNull ScenarioRun createRun(final @NotNull ScenarioInfo scenario) throws IOException {
        final RunList runs = readRuns();
        final int id = runs.getRuns().stream().map(ScenarioRun::getRunId).reduce(Integer::max).orElse(0) + 1;
        final ScenarioRun run = new ScenarioRun(id, scenario.getId(), scenario.getName(), scenario.getDescription(),
                ScenarioType.nameOf(scenario.getType()), RunStatus.STARTING.name(), null);
        runs.getRuns().add(run);
        runsWriter.writeValue(runsFile, runs);
        return run;
    }

    public synchronized void updateStatus(final int id, final @NotNull RunStatus status) throws IOException {
        update(id, run -> run.setRunStatus(status.name()));
    }

    public synchronized void updateStage(final int id, final @NotNull String stage) throws IOException {
        update(id, run -> run.setScenarioStage(stage));
    }

    private void update(final int id, final @NotNull Consumer<ScenarioRun> change) throws IOException {
        final RunList runs = readRuns();
        runs.getRuns().stream().filter(run -> run.getRunId() == id).forEach(change);
        runsWriter.writeValue(runsFile, runs);
    }

    public synchronized @NotNull List<ScenarioRun> getRuns() throws IOException {
        return readRuns().getRuns();
    }

    public synchronized @Nullable ScenarioRun getRun(final int id) throws IOException {
        return readRuns().getRuns().stream().filter(run -> run.getRunId() == id).findFirst().orElse(null);
    }

    public synchronized void deleteRun(final int id) throws IOException {
        final RunList runs = readRuns();
        runs.getRuns().removeIf(run -> run.getRunId() == id);
        runsWriter.writeValue(runsFile, runs);
    }

    private @NotNull RunList readRuns() throws IOException {
        return objectMapper.readValue(runsFile, RunList.class);
    }
}
