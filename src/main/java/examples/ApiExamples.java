/*
 * Holds fixed JSON sample texts for a scenario and run API, covering request bodies, success
 * bodies and error bodies. Every error sample shares one shape: an object whose errors array holds
 * title and detail pairs. Scenario samples carry id, name, description and type. Run samples add
 * run-id and run-status, and finished runs also carry a scenario-stage text. The constants are
 * plain strings, so any change to the API's JSON must be mirrored here by hand.
 */
package examples;

import org.jetbrains.annotations.NotNull;

public class ApiExamples {
    /**
     * Error returned when uploading a scenario whose name is already taken; the detail quotes the
     * clashing name.
     */
    @NotNull
    public static final String SCENARIO_ALREADY_EXISTS = "{\"errors\":[{\"title\":\"Can not upload scenario.\",\"detail\":\"Scenario with name 'scenario' already exists\"}]}";
    @NotNull
    public static final String SCENARIO_FIELD_MISSING = "{\"errors\":[{\"title\":\"Bad Request.\",\"detail\":\"Field 'scenario' is missing.\"}]}";
    @NotNull
    public static final String SCENARIO = "{\"scenario-id\":1,\"scenario-name\":\"scenario\",\"scenario-description\":null,\"scenario-type\":\"XML\"}";
    /**
     * Same fields as SCENARIO, plus a scenario field holding the uploaded content.
     */
    @NotNull
    public static final String SCENARIO_WITH_CONTENT = "{\"scenario-id\":1,\"scenario-name\":\"scenario\",\"scenario-description\":null,\"scenario-type\":\"XML\",\"scenario\":\"BASE64==\"}";
    @NotNull
    public static final String SCENARIO_NOT_FOUND = "{\"errors\":[{\"title\":\"Not Found.\",\"detail\":\"Scenario with id '4' was not found.\"}]}";
    @NotNull
    public static final String SCENARIOS = "{\"scenarios\":[{\"scenario-id\":1,\"scenario-name\":\"scenario\",\"scenario-description\":null,\"scenario-type\":\"XML\"}]}";
    /**
     * Status sample pairing a CommanderStatus name with a run-id, which is null in this READY
     * sample.
     */
    @NotNull
    public static final String COMMANDER_STATUS = "{\"commander-status\":\"READY\",\"run-id\":null}";
    /**
     * Run samples repeat every scenario field and add run-id and run-status; the run-status values
     * used here are STARTING, STOPPING and FINISHED.
     */
    @NotNull
    public static final String RUN_STARTING = "{\"run-id\":1,\"scenario-id\":1,\"scenario-name\":\"scenario\",\"scenario-description\":null,\"scenario-type\":\"XML\",\"run-status\":\"STARTING\"}";
    @NotNull
    public static final String RUN_SCENARIO_NOT_FOUND = "{\"errors\":[{\"title\":\"Requested Resource Not Found.\",\"detail\":\"Scenario with id '2' was not found.\"}]}";
    @NotNull
    public static final String RUN_STOPPING = "{\"run-id\":2,\"scenario-id\":1,\"scenario-name\":\"scenario\",\"scenario-description\":null,\"scenario-type\":\"XML\",\"run-status\":\"STOPPING\"}";
    @NotNull
    public static final String RUN_NOT_IN_PROGRESS = "{\"errors\":[{\"title\":\"Can not stop run.\",\"detail\":\"Run with id '2' is not in progress.\"}]}";
    @NotNull
    public static final String STATUS_FIELD_MISSING = "{\"errors\":[{\"title\":\"Bad Request.\",\"detail\":\"Field 'status' is missing.\"}]}";
    /**
     * scenario-stage names the stage id and its position as index over total, here stage 3 of 3.
     */
    @NotNull
    public static final String RUNS = "{\"runs\":[{\"run-id\":1,\"scenario-id\":1,\"scenario-name\":\"scenario\",\"scenario-description\":null,\"scenario-type\":\"XML\",\"run-status\":\"FINISHED\",\"scenario-stage\":\"Stage with id 's3' (3/3).\"}]}";
    @NotNull
    public static final String RUN = "{\"run-id\":1,\"scenario-id\":1,\"scenario-name\":\"scenario\",\"scenario-description\":null,\"scenario-type\":\"XML\",\"run-status\":\"FINISHED\",\"scenario-stage\":\"Stage with id 's3' (3/3).\"}";
    @NotNull
    public static final String RUN_NOT_FOUND = "{\"errors\":[{\"title\":\"Requested Resource Not Found.\",\"detail\":\"Run with id '3' was not found.\"}]}";
    @NotNull
    public static final String ID_NOT_INTEGER = "{\"errors\":[{\"title\":\"Bad Request.\",\"detail\":\"Id 'bad' is not an integer.\"}]}";
    @NotNull
    public static final String RUN_IN_PROGRESS = "{\"errors\":[{\"title\":\"Can't delete run.\",\"detail\":\"Run with id '1' is in progress.\"}]}";
    /**
     * Upload body has the scenario response fields except scenario-id, which this request does not
     * send.
     */
    @NotNull
    public static final String SCENARIO_UPLOAD_REQUEST = "{\"scenario-name\":\"scenario\",\"scenario-description\":\"An awesome scenario\",\"scenario-type\":\"XML\",\"scenario\":\"BASE64==\"}";
    /**
     * Starting a run sends only the scenario id, written here as a JSON string.
     */
    @NotNull
    public static final String RUN_REQUEST = "{\"scenario-id\":\"1\"}";
    /**
     * Stopping a run sends run-status STOPPING as the requested new state.
     */
    @NotNull
    public static final String STOP_RUN_REQUEST = "{\"run-status\":\"STOPPING\"}";
}
