/*
 * Serves GET /commander, answering with a JSON body that holds the commander status and the
 * current run id. Each request is suspended and completed on an injected executor, reading the
 * controller's run and status there. Any exception while building the answer becomes a 500
 * response with an internal-server-error body.
 */
package app.model;

import app.runs.ScenarioRun;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.Suspended;
import javax.ws.rs.core.Response;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/")
@Produces("application/json")
@Consumes("application/json")
public class CommanderResource {

    @NotNull
    private static final Logger log = LoggerFactory.getLogger(CommanderResource.class);
    @NotNull
    private final CommanderController controller;
    @NotNull
    private final Executor executor;

    /**
     * The injected ExecutorService is kept only as an Executor, since only execute is called.
     */
    @Inject
    public CommanderResource(@NotNull CommanderController controller, @NotNull ExecutorService executor) {
        this.controller = controller;
        this.executor = executor;
    }

    @GET
    @Path("commander")
    @Operation(summary = "Commander status", operationId = "getCommanderStatus", description = "Commander status. \n\n This endpoint returns the current status of the commander.", tags = "Commander", responses = @ApiResponse(responseCode = "200", description = "Success", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CommanderStatusResponse.class), examples = @ExampleObject(description = "Return commander status", name = "commander-status", summary = "Commander status", value = "{\"commander-status\":\"READY\",\"run-id\":null}"))))
    public void getCommanderStatus(@Suspended @NotNull AsyncResponse response) {
        log.trace("Commander REST-API: Received GET to endpoint '/commander'");
        // The response is resumed from the executor thread, not the request thread.
        executor.execute(() -> {
            try {
                CommanderStatusResponse statusResponse;
                // The run id is sent as a string, e.g. run 7 gives "7", and as null when no run is
                // recorded, matching the documented example.
                ScenarioRun currentRun = controller.getCurrentRun();
                if (currentRun != null) {
                    statusResponse = new CommanderStatusResponse(CommanderStatus.asString(controller.getStatus()),
                            Integer.toString(currentRun.getRunId()));
                } else {
                    statusResponse = new CommanderStatusResponse(CommanderStatus.asString(controller.getStatus()), null);
                }
                response.resume(statusResponse);
            } catch (Exception e) {
                log.error("Commander REST-API: Get commander status threw an exception.", e);
                // Errors are logged and turned into a 500 so the suspended request is still
                // resumed.
                response.resume(Response.status(500).entity(ErrorResponse.internalServerError()).build());
            }
        });
    }
}
