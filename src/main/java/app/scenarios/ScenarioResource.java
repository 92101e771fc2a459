/*
 * Exposes the scenario store over JSON HTTP: upload, download by id, listing and deletion under
 * the scenarios path. Each handler suspends its AsyncResponse, hands the work to the injected
 * Executor and returns at once, and each path through the queued task ends in a single resume
 * call. Input errors map to 400, an unknown id to 404 and a ScenarioException during upload to
 * 409. Any other exception is logged and mapped to 500 with a generic body. Scenario content
 * crosses the API as Base64: upload passes it to the store still encoded, and download reads the
 * stored file and encodes it again.
 */
package app.scenarios;

import app.model.ErrorResponse;
import app.model.Scenario;
import app.model.ScenarioListResponse;
import app.model.ScenarioUploadRequest;
import app.model.ScenarioUploadResponse;

import com.google.inject.internal.Errors;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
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

/**
 * The JSON media type given here is the default for every response entity, and several error
 * responses also set it explicitly.
 */
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ScenarioResource {

    private static final @NotNull Logger LOG = LoggerFactory.getLogger(ScenarioResource.class);

    /**
     * Shared title of every 400 response; the detail text names the specific problem.
     */
    public static final @NotNull String BAD_REQUEST_MESSAGE = "Bad Request.";

    /**
     * Title of the 404 responses from download and delete.
     */
    public static final String NOT_FOUND_MESSAGE = "Not Found.";

    /**
     * Detail used when the upload body is absent, which reaches the handler as a null upload.
     */
    public static final String NULL_BODY_MESSAGE = "Request body must not be null.";

    /**
     * All persistence and most content validation happen in the store, not in this class.
     */
    private final @NotNull ScenarioStore scenarioStore;

    /**
     * Runs the body of every handler off the request thread. Its threading policy is whatever the
     * injector binds.
     */
    private final @NotNull Executor executor;

    @Inject
    public ScenarioResource(
            final @NotNull ScenarioStore scenarioStore,
            final @NotNull Executor executor) {
        this.scenarioStore = scenarioStore;
        this.executor = executor;
    }

    /**
     * The annotation block only feeds the OpenAPI description, and runtime behavior lives in the
     * method body. A successful upload answers 200 with the new id, name, description and type.
     * Every request check runs and can answer before the store is touched.
     */
    @POST
    @Path("scenarios")
    @Operation(
            summary = "Upload a scenario.",
            operationId = "uploadScenario",
            description = "Upload a scenario. \n\n " +
                    "This endpoint accepts scenarios as Base64 strings and the respective metadata." +
                    "Only valid scenarios can be uploaded.",
            tags = "Scenarios",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(
                    description = "The scenario to upload",
                    content = @Content(
                            mediaType = MediaType.APPLICATION_JSON,
                            schema = @Schema(
                                    implementation = ScenarioUploadRequest.class),
                            examples = {
                                    @ExampleObject(
                                            description = "The scenario to upload with a name, " +
                                                    "description, type and the xml/vm content encoded as Base64 string.",
                                            name = "upload-scenario",
                                            summary = "Upload scenario",
                                            value = "{\"scenario-name\":\"scenario\"," +
                                                    "\"scenario-description\":\"An awesome scenario\",\"" +
                                                    "scenario-type\":\"XML\"," +
                                                    "\"scenario\":\"BASE64==\"}")
                            })),
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Success",
                            content = @Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(
                                            implementation = ScenarioUploadResponse.class
                                    ),
                                    examples = {
                                            @ExampleObject(
                                                    description = "Upload scenario",
                                                    name = "scenario-upload",
                                                    summary = "Upload scenario",
                                                    value = "{\"scenario-id\":1," +
                                                            "\"scenario-name\":\"scenario\"," +
                                                            "\"scenario-description\":null," +
                                                            "\"scenario-type\":\"XML\"}"
                                            ),
                                    })),
                    @ApiResponse(
                            responseCode = "409",
                            description = "Can not upload scenario",
                            content = @Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(
                                            implementation = Errors.class),
                                    examples = {
                                            @ExampleObject(
                                                    description = "Upload scenario failed",
                                                    name = "scenario-upload-failed",
                                                    summary = "Upload scenario failed",
                                                    value = "{\"errors\":[" +
                                                            "{\"title\":\"Can not upload scenario.\"," +
                                                            "\"detail\":\"Scenario with name 'scenario' already exists\"}]}"
                                            ),
                                    })),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Bad request",
                            content = @Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(
                                            implementation = Errors.class),
                                    examples = {
                                            @ExampleObject(
                                                    description = "Bad request",
                                                    name = "scenario-missing",
                                                    summary = "Scenario field is missing",
                                                    value = "{\"errors\":[" +
                                                            "{\"title\":\"Bad Request.\"," +
                                                            "\"detail\":\"Field 'scenario' is missing.\"}]}"
                                            ),
                                    })),
            }
    )
    public void uploadScenario(final @Suspended @NotNull AsyncResponse response, final @Nullable ScenarioUploadRequest upload) {
        // Logged on the request thread before the work is queued.
        LOG.trace("Commander REST-API: Received POST to endpoint '/scenarios'");

        // The request thread returns right after queuing this task, and the client waits until
        // response.resume is called from the executor.
        executor.execute(() -> {
            try {
                // Checks run in this order and stop at the first failure, so a body missing both
                // scenario and name reports only the scenario field.
                if (upload == null) {
                    // Unlike the other 400 responses, no explicit type is set here; the
                    // class-level @Produces supplies JSON.
                    response.resume(Response.status(400).entity(ErrorResponse.of(BAD_REQUEST_MESSAGE, NULL_BODY_MESSAGE)).build());
                    return;
                }

                if (upload.getScenario() == null) {
                    response.resume(Response.status(400).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(BAD_REQUEST_MESSAGE, "Field 'scenario' is missing.")).build());
                    return;
                }

                if (upload.getName() == null) {
                    response.resume(Response.status(400).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(BAD_REQUEST_MESSAGE, "Field 'name' is missing.")).build());
                    return;
                }

                if (upload.getType() == null) {
                    response.resume(Response.status(400).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(BAD_REQUEST_MESSAGE, "Field 'type' is missing.")).build());
                    return;
                }

                final ScenarioType type;
                try {
                    // Parsing ignores case, so "xml" and "Vm" are accepted. Any other text, e.g.
                    // "json", becomes a 400 whose detail is the parse message.
                    type = ScenarioType.parse(upload.getType());
                } catch (final IllegalArgumentException e) {
                    response.resume(Response.status(400).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(BAD_REQUEST_MESSAGE, e.getMessage())).build());
                    return;
                }

                // The store still receives the Base64 text. Decoding, the duplicate and path
                // checks and XML validation happen there and surface as ScenarioException.
                final int id = scenarioStore.addScenario(upload.getName(), upload.getScenario(), upload.getDescription(), type);
                // Echoes the type exactly as sent, so an upload with "xml" is answered with "xml",
                // not the canonical "XML".
                final ScenarioUploadResponse uploadResponse = new ScenarioUploadResponse(id, upload.getName(), upload.getDescription(), upload.getType());

                response.resume(Response.status(200).entity(uploadResponse).build());
            } catch (final ScenarioException e) {
                response.resume(Response
                        .status(409)
                        .type(MediaType.APPLICATION_JSON)
                        .entity(ErrorResponse.of("Can not upload scenario.", e.getMessage()))
                        .build());
            } catch (final Exception e) {
                // Anything else, such as an I/O failure inside the store, is logged with its stack
                // trace and answered with a body that hides the cause.
                LOG.error("Commander REST-API: Uploading of a scenario threw an exception.", e);
                response.resume(Response.status(500).entity(ErrorResponse.internalServerError()).build());
            }
        });
    }

    /**
     * Returns 400 for a non-integer id and 404 for an unknown id. Otherwise it returns 200 with
     * the metadata and the file content as Base64.
     */
    @GET
    @Path("scenarios/{id}")
    @Operation(
            summary = "Download a scenario.",
            operationId = "downloadScenario",
            description = "Download a scenario. \n\n " +
                    "This endpoint returns the scenario as Base64 string and the associated metadata.",
            tags = "Scenarios",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Success",
                            content = @Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(
                                            implementation = Scenario.class
                                    ),
                                    examples = {
                                            @ExampleObject(
                                                    description = "Download scenario successful",
                                                    name = "download-upload-successful",
                                                    summary = "Download scenario successful",
                                                    value = "{\"scenario-id\":1," +
                                                            "\"scenario-name\":\"scenario\"," +
                                                            "\"scenario-description\":null," +
                                                            "\"scenario-type\":\"XML\"," +
                                                            "\"scenario\":\"BASE64==\"}"
                                            ),
                                    })),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Not Found",
                            content = @Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(
                                            implementation = Errors.class),
                                    examples = {
                                            @ExampleObject(
                                                    description = "Not Found",
                                                    name = "scenario-not-found",
                                                    summary = "Scenario was not found",
                                                    value = "{\"errors\":[" +
                                                            "{\"title\":\"Not Found.\"," +
                                                            "\"detail\":\"Scenario with id '4' was not found.\"}]}"
                                            ),
                                    })),
            })
    public void downloadScenario(final @Suspended @NotNull AsyncResponse response, final @PathParam("id") @NotNull String id) {

        // The raw path text is logged before it is validated.
        LOG.trace("Commander REST-API: Received GET to endpoint '/scenarios/{}'", id);

        executor.execute(() -> {
            try {
                final int scenarioId;

                try {
                    // Integer.parseInt accepts a sign and leading zeros, so "007" finds scenario
                    // 7, while "7.0" or a value beyond int range gives 400.
                    scenarioId = Integer.parseInt(id);
                } catch (final NumberFormatException e) {
                    response.resume(Response.status(400).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(BAD_REQUEST_MESSAGE, "Id '" + id + "' is not an integer.")).build());
                    return;
                }

                // A miss covers both an id never assigned and one removed by delete or by the
                // store's metadata sync.
                final ScenarioInfo info = scenarioStore.getScenario(scenarioId);

                if (info == null) {
                    // The detail repeats the id as sent, e.g. "007", not the parsed number.
                    response.resume(Response.status(404).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(NOT_FOUND_MESSAGE, "Scenario with id '" + id + "' was not found.")).build());
                    return;
                }

                // Files.readString decodes UTF-8 and throws on malformed input or a file gone from
                // disk, and both land in the 500 branch. Valid UTF-8 re-encodes below to the same
                // bytes that were stored.
                final String content = Files.readString(info.getFile().toPath());
                final String encoded = Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8));

                // nameOf turns the enum into "XML" or "VM", so the type here is upper case however
                // it was spelled at upload.
                final Scenario scenario = new Scenario(info.getId(), info.getName(), info.getDescription(), ScenarioType.nameOf(info.getType()), encoded);

                response.resume(Response.status(200).entity(scenario).build());
            } catch (final Exception e) {
                // This handler has no 409 branch: every failure after the id lookup becomes 500.
                LOG.error("Commander REST-API: Downloading of a scenario threw an exception.", e);
                response.resume(Response.status(500).entity(ErrorResponse.internalServerError()).build());
            }
        });
    }

    /**
     * Answers 200 with id, name, description and type of each stored scenario, without file
     * content. An empty store gives an empty scenarios array.
     */
    @GET
    @Path("scenarios")
    @Operation(
            summary = "List all scenarios.",
            operationId = "listScenarios",
            description = "List all scenarios \n\n " +
                    "This endpoint returns a list of all scenarios.",
            tags = "Scenarios",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Success",
                            content = @Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(
                                            implementation = ScenarioListResponse.class
                                    ),
                                    examples = {
                                            @ExampleObject(
                                                    description = "success",
                                                    name = "list-scenarios",
                                                    summary = "List scenarios",
                                                    value = "{\"scenarios\":[{\"scenario-id\":1," +
                                                            "\"scenario-name\":\"scenario\"," +
                                                            "\"scenario-description\":null," +
                                                            "\"scenario-type\":\"XML\"}]}"
                                            ),
                                    })),
            }
    )
    public void listScenarios(final @Suspended @NotNull AsyncResponse response) {
        LOG.trace("Commander REST-API: Received GET to endpoint '/scenarios'");

        executor.execute(() -> {
            try {
                // The order follows the store's list. With FileScenarioStore that is metadata
                // order: uploads append, and syncMetadata appends unregistered files sorted by
                // name.
                final List<ScenarioListResponse.ScenarioSummary> scenarioInfos = scenarioStore.getScenarios()
                        .stream()
                        .map((info) -> new ScenarioListResponse.ScenarioSummary(info.getId(), info.getName(), info.getDescription(), ScenarioType.nameOf(info.getType())))
                        .collect(Collectors.toList());

                final ScenarioListResponse scenarioList = new ScenarioListResponse(scenarioInfos);

                response.resume(Response.status(200).entity(scenarioList).build());
            } catch (final Exception e) {
                // With FileScenarioStore, a stored entry whose type cannot be parsed makes
                // getScenarios throw and ends here, so one such entry fails the whole listing.
                LOG.error("Commander REST-API: Listing of scenarios threw an exception.", e);
                response.resume(Response.status(500).entity(ErrorResponse.internalServerError()).build());
            }
        });
    }

    /**
     * Answers 204 with no body after deleting, 404 if the id is unknown and 400 if it is not an
     * integer.
     */
    @DELETE
    @Path("scenarios/{id}")
    @Operation(
            summary = "Delete a scenario.",
            operationId = "deleteScenario",
            description = "Delete a scenario. \n\n " +
                    "This endpoint deletes the scenario with the associated id.",
            tags = "Scenarios",
            responses = {
                    @ApiResponse(
                            responseCode = "204",
                            description = "Success",
                            content = @Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    examples = {
                                            @ExampleObject(
                                                    description = "Delete scenario successful",
                                                    name = "delete-scenario",
                                                    summary = "Delete scenario"
                                            ),
                                    })),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Not Found",
                            content = @Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(
                                            implementation = Errors.class),
                                    examples = {
                                            @ExampleObject(
                                                    description = "Not Found",
                                                    name = "scenario-missing",
                                                    summary = "Scenario was not found",
                                                    value = "{\"errors\":[" +
                                                            "{\"title\":\"Not Found.\"," +
                                                            "\"detail\":\"Scenario with id '4' was not found.\"}]}"
                                            ),
                                    })),
            })
    public void deleteScenario(final @Suspended @NotNull AsyncResponse response, final @PathParam("id") @NotNull String id) {
        LOG.trace("Commander REST-API: Received DELETE to endpoint '/scenarios/{}'", id);

        executor.execute(() -> {
            // Parsing sits outside the try below because its only failure is answered directly,
            // and only the store calls are wrapped for 500.
            final int scenarioId;

            try {
                scenarioId = Integer.parseInt(id);
            } catch (final NumberFormatException e) {
                response.resume(Response.status(400).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(BAD_REQUEST_MESSAGE, "Id '" + id + "' is not an integer.")).build());
                return;
            }

            try {
                // Existence is checked in a separate store call because deleteScenario ignores
                // unknown ids, and without this check an unknown id would also get 204. If another
                // request deletes the same id between the two calls, this one still answers 204.
                if (scenarioStore.getScenario(scenarioId) == null) {
                    response.resume(Response.status(404).type(MediaType.APPLICATION_JSON).entity(ErrorResponse.of(NOT_FOUND_MESSAGE, "Scenario with id '" + id + "' was not found.")).build());
                    return;
                }
                scenarioStore.deleteScenario(scenarioId);
                // A 204 carries no entity, so no media type is set.
                response.resume(Response.status(204).build());
            } catch (final Exception e) {
                LOG.error("Commander REST-API: Deleting of scenario threw an exception.", e);
                // Covers failures of both the lookup and the deletion, since both run inside this
                // try.
                response.resume(Response.status(500).entity(ErrorResponse.internalServerError()).build());
            }
        });
    }
}
