package app.action;

import org.jetbrains.annotations.NotNull;

/**
 * A command of a lifecycle, as built from the scenario and carried to the agents.
 */
public abstract class Command {

    public abstract @NotNull CommandType type();

    /**
     * The ordinal of a command type is its tag on the wire.
     */
    public enum CommandType {
        CONNECT,
        DISCONNECT,
        FOR,
        PUBLISH,
        DELAY,
        SUBSCRIBE,
        UNSUBSCRIBE,
        RECEIVE,
        START_TIMER,
        STOP_TIMER,
        RUN;

        public static @NotNull CommandType @NotNull [] all() {
            return values().clone();
        }
    }
}
