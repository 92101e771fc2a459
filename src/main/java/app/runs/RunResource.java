package app.runs;

import app.model.CommanderController;
import app.model.CommanderException;
import app.model.ErrorResponse;
import app.model.RunDetail;
import app.model.RunListResponse;
import app.model.RunStatusRequest;
import app.model.ScenarioIdRequest;
import app.model.StartRunResponse;
import app.model.StopRunResponse;
import app.scenarios.FileScenarioStore;
import app.scenarios.ScenarioInfo;

import examples.ApiExamples;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PATCH;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.Suspended;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import runs.RunStatus;

import static app.scenarios.ScenarioResource.BAD_REQUEST_MESSAGE;
import static app.scenarios.ScenarioResource.NULL_BODY_MESSAGE;

@Path("/")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class RunResource {

    private static final @NotNull Logger LOG = LoggerFactory.getLogger(RunResource.class);

    public static final @NotNull String NOT_FOUND_MESSAGE = "Requested Resource Not Found.";

    private final @NotNull CommanderController controller;

    private final @NotNull RunRepository runRepository;

    private final @NotNull FileScenarioStore scenarioStore;

    private final @NotNull Executor executor;

    @Inject
    public RunResource(
            final @NotNull CommanderController controller,
            final @NotNull RunRepository runRepository,
            final @NotNull FileScenarioStore scenarioStore,
            final @NotNull ExecutorService executor) {
        this.controller = controller;
        this.runRepository = runRepository;
        this.scenarioStore = scenarioStore;
        this.executor = executor;
    }

    @GET
    @Path("runs")
    @Operation(summary = "List all runs.", operationId = "listRuns", description = "List all runs. \n\n This endpoint returns a list of all runs.", tags = "Runs",
            responses = @ApiResponse(responseCode = "200", description = "Success", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = RunListResponse.class), examples = @ExampleObject(name = "list-runs", summary = "List runs", value = ApiExamples.RUNS))))
    public void listRuns(final @Suspended @NotNull AsyncResponse response) {
        LOG.trace("Commander REST-API: Received GET to endpoint '/runs'");

        executor.execute(() -> {
            try {
                final RunListResponse runList = new RunListResponse(runRepository.getRuns().stream().map(RunResource::toDetail).collect(Collectors.toList()));
                response.resume(Response.status(200).entity(runList).build());
            } catch (final Exception e) {
                LOG.error("Commander REST-API: Listing of runs threw an exception.", e);
                response.resume(Response.status(500).entity(ErrorResponse.internalServerError()).build());
            }
        });
    }

    @POST
    @Path("runs")
    @Operation(summary = "Start a run.", operationId = "startRun", description = "Start a run. \n\n This endpoint starts a run of the scenario with the given id.", tags = "Runs",
            requestBody = @RequestBody(description = "The id of the scenario to run", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ScenarioIdRequest.class), examples = @ExampleObject(name = "start-run", summary = "Start run", value = ApiExamples.RUN_REQUEST))),
            responses = {
                    @ApiResponse(responseCode = "200", description = "Success", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = StartRunResponse.class), examples = @ExampleObject(name = "run-starting", summary = "Run is starting", value = ApiExamples.RUN_STARTING))),
                    @ApiResponse(responseCode = "400", description = "Bad request", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorResponse.class), examples = @ExampleObject(name = "id-not-integer", summary = "Id is not an integer", value = ApiExamples.ID_NOT_INTEGER))),
                    @ApiResponse(responseCode = "404", description = "Not Found", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorResponse.class), examples = @ExampleObject(name = "scenario-not-found", summary = "Scenario was not found", value = ApiExamples.RUN_SCENARIO_NOT_FOUND))),
                    @ApiResponse(responseCode = "409", description = "Can not start run", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorResponse.class)))
            })
    public void startRun(final @Suspended @NotNull AsyncResponse response, final @Nullable ScenarioIdRequest request) {
        LOG.trace("Commander REST-API: Received POST to endpoint '/runs'");

        executor.execute(() -> {
            try {
                if (request == null) {
                    response.resume(Response.status(400).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(BAD_REQUEST_MESSAGE, NULL_BODY_MESSAGE)).build());
                    return;
                }

                if (request.getScenarioId() == null) {
                    response.resume(Response.status(400).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(BAD_REQUEST_MESSAGE, "Field 'scenario-id' is missing.")).build());
                    return;
                }

                final Integer scenarioId = parseId(request.getScenarioId(), response);
                if (scenarioId == null) {
                    return;
                }

                final ScenarioInfo scenario = scenarioStore.getScenario(scenarioId);
                if (scenario == null) {
                    response.resume(Response.status(404).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(NOT_FOUND_MESSAGE, "Scenario with id '" + scenarioId + "' was not found.")).build());
                    return;
                }

                final ScenarioRun run = controller.startScenario(scenario);
                response.resume(Response.status(200).entity(new StartRunResponse(run.getRunId(), run.getScenarioId(), run.getScenarioName(), run.getScenarioDescription(), run.getScenarioType())).build());
            } catch (final CommanderException e) {
                response.resume(Response.status(409).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of("Can not start run.", e.getMessage())).build());
            } catch (final Exception e) {
                LOG.error("Commander REST-API: Starting of a run threw an exception.", e);
                response.resume(Response.status(500).entity(ErrorResponse.internalServerError()).build());
            }
        });
    }

    @GET
    @Path("runs/{id}")
    @Operation(summary = "Get a run.", operationId = "getRun", description = "Get a run. \n\n This endpoint returns the run with the given id, its status and its current stage.", tags = "Runs",
            responses = {
                    @ApiResponse(responseCode = "200", description = "Success", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = RunDetail.class), examples = @ExampleObject(name = "run", summary = "Run", value = ApiExamples.RUN))),
                    @ApiResponse(responseCode = "400", description = "Bad request", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorResponse.class), examples = @ExampleObject(name = "id-not-integer", summary = "Id is not an integer", value = ApiExamples.ID_NOT_INTEGER))),
                    @ApiResponse(responseCode = "404", description = "Not Found", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorResponse.class), examples = @ExampleObject(name = "run-not-found", summary = "Run was not found", value = ApiExamples.RUN_NOT_FOUND)))
            })
    public void getRun(final @Suspended @NotNull AsyncResponse response, final @PathParam("id") @NotNull String id) {
        LOG.trace("Commander REST-API: Received GET to endpoint '/runs/{}'", id);

        executor.execute(() -> {
            try {
                final ScenarioRun run = findRun(id, response);
                if (run != null) {
                    response.resume(Response.status(200).entity(toDetail(run)).build());
                }
            } catch (final Exception e) {
                LOG.error("Commander REST-API: Getting of a run threw an exception.", e);
                response.resume(Response.status(500).entity(ErrorResponse.internalServerError()).build());
            }
        });
    }

    @PATCH
    @Path("runs/{id}")
    @Operation(summary = "Stop a run.", operationId = "stopRun", description = "Stop a run. \n\n This endpoint stops the run with the given id if it is in progress.", tags = "Runs",
            requestBody = @RequestBody(description = "The status to set", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = RunStatusRequest.class), examples = @ExampleObject(name = "stop-run", summary = "Stop run", value = ApiExamples.STOP_RUN_REQUEST))),
            responses = {
                    @ApiResponse(responseCode = "200", description = "Success", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = StopRunResponse.class), examples = @ExampleObject(name = "run-stopping", summary = "Run is stopping", value = ApiExamples.RUN_STOPPING))),
                    @ApiResponse(responseCode = "400", description = "Bad request", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorResponse.class), examples = @ExampleObject(name = "status-missing", summary = "Status field is missing", value = ApiExamples.STATUS_FIELD_MISSING))),
                    @ApiResponse(responseCode = "404", description = "Not Found", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorResponse.class), examples = @ExampleObject(name = "run-not-found", summary = "Run was not found", value = ApiExamples.RUN_NOT_FOUND))),
                    @ApiResponse(responseCode = "409", description = "Can not stop run", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorResponse.class), examples = @ExampleObject(name = "run-not-in-progress", summary = "Run is not in progress", value = ApiExamples.RUN_NOT_IN_PROGRESS)))
            })
    public void stopRun(final @Suspended @NotNull AsyncResponse response, final @PathParam("id") @NotNull String id, final @Nullable RunStatusRequest request) {
        LOG.trace("Commander REST-API: Received PATCH to endpoint '/runs/{}'", id);

        executor.execute(() -> {
            try {
                if (request == null) {
                    response.resume(Response.status(400).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(BAD_REQUEST_MESSAGE, NULL_BODY_MESSAGE)).build());
                    return;
                }

                if (request.getRunStatus() == null) {
                    response.resume(Response.status(400).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(BAD_REQUEST_MESSAGE, "Field 'status' is missing.")).build());
                    return;
                }

                if (!RunStatus.STOPPING.name().equals(request.getRunStatus())) {
                    response.resume(Response.status(400).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(BAD_REQUEST_MESSAGE, "Run status '" + request.getRunStatus() + "' can not be set, only 'STOPPING'.")).build());
                    return;
                }

                final ScenarioRun run = findRun(id, response);
                if (run == null) {
                    return;
                }

                if (!isInProgress(run)) {
                    throw new CommanderException("Run with id '" + id + "' is not in progress.");
                }

                controller.stop();
                response.resume(Response.status(200).entity(new StopRunResponse(run.getRunId(), run.getScenarioId(), run.getScenarioName(), run.getScenarioDescription(), run.getScenarioType())).build());
            } catch (final CommanderException e) {
                // also when the run ended meanwhile and the commander is no longer started
                response.resume(Response.status(409).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of("Can not stop run.", "Run with id '" + id + "' is not in progress.")).build());
            } catch (final Exception e) {
                LOG.error("Commander REST-API: Stopping of a run threw an exception.", e);
                response.resume(Response.status(500).entity(ErrorResponse.internalServerError()).build());
            }
        });
    }

    @DELETE
    @Path("runs/{id}")
    @Operation(summary = "Delete a run.", operationId = "deleteRun", description = "Delete a run. \n\n This endpoint deletes the run with the given id if it is not in progress.", tags = "Runs",
            responses = {
                    @ApiResponse(responseCode = "204", description = "Success"),
                    @ApiResponse(responseCode = "400", description = "Bad request", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorResponse.class), examples = @ExampleObject(name = "id-not-integer", summary = "Id is not an integer", value = ApiExamples.ID_NOT_INTEGER))),
                    @ApiResponse(responseCode = "404", description = "Not Found", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorResponse.class), examples = @ExampleObject(name = "run-not-found", summary = "Run was not found", value = ApiExamples.RUN_NOT_FOUND))),
                    @ApiResponse(responseCode = "409", description = "Can not delete run", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorResponse.class), examples = @ExampleObject(name = "run-in-progress", summary = "Run is in progress", value = ApiExamples.RUN_IN_PROGRESS)))
            })
    public void deleteRun(final @Suspended @NotNull AsyncResponse response, final @PathParam("id") @NotNull String id) {
        LOG.trace("Commander REST-API: Received DELETE to endpoint '/runs/{}'", id);

        executor.execute(() -> {
            try {
                final ScenarioRun run = findRun(id, response);
                if (run == null) {
                    return;
                }

                if (isInProgress(run)) {
                    response.resume(Response.status(409).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of("Can't delete run.", "Run with id '" + run.getRunId() + "' is in progress.")).build());
                    return;
                }

                runRepository.deleteRun(run.getRunId());
                response.resume(Response.status(204).build());
            } catch (final Exception e) {
                LOG.error("Commander REST-API: Deleting of a run threw an exception.", e);
                response.resume(Response.status(500).entity(ErrorResponse.internalServerError()).build());
            }
        });
    }

    private boolean isInProgress(final @NotNull ScenarioRun run) {
        final ScenarioRun current = controller.getCurrentRun();
        return current != null && current.getRunId() == run.getRunId();
    }

    // Answers 400 or 404 and returns null if the id is not an integer or there is no run with it.
    private @Nullable ScenarioRun findRun(final @NotNull String id, final @NotNull AsyncResponse response) throws Exception {
        final Integer runId = parseId(id, response);
        if (runId == null) {
            return null;
        }
        final ScenarioRun run = runRepository.getRun(runId);
        if (run == null) {
            response.resume(Response.status(404).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(NOT_FOUND_MESSAGE, "Run with id '" + id + "' was not found.")).build());
        }
        return run;
    }

    // Answers 400 and returns null if the id is not an integer.
    private static @Nullable Integer parseId(final @NotNull String id, final @NotNull AsyncResponse response) {
        try {
            return Integer.parseInt(id);
        } catch (final NumberFormatException e) {
            response.resume(Response.status(400).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(BAD_REQUEST_MESSAGE, "Id '" + id + "' is not an integer.")).build());
            return null;
        }
    }

    private static @NotNull RunDetail toDetail(final @NotNull ScenarioRun run) {
        return new RunDetail(run.getRunId(), run.getScenarioId(), run.getScenarioName(), run.getScenarioDescription(), run.getScenarioType(), run.getRunStatus(), run.getScenarioStage());
    }
}
