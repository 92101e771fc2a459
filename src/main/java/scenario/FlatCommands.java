/*
 * Flattens a scenario's command tree into one array so that every command, including each
 * repetition of a loop body, gets a single global index. The constructor sizes the array from the
 * config and fills it depth-first; commandAt reads by index, and equality compares the arrays
 * element by element.
 */
package scenario;

import app.action.Command;
import app.action.ForAction;
import app.scenario.model.ScenarioConfig;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@VisibleForTesting
public class FlatCommands {

    @NotNull
    private final Command @NotNull [] commands;

    public FlatCommands(@NotNull final ScenarioConfig config) {
        // getCommandCount must equal the number of slots flattenInto fills, loop repetitions
        // included, or a write runs past the array end.
        commands = new Command[config.getCommandCount()];
        flatten(config.getCommands());
    }

    @NotNull
    public Command commandAt(final int index) {
        return commands[index];
    }

    private void flatten(@NotNull final ImmutableList<Command> list) {
        int index = 0;
        for (final Command command : list) {
            // The returned index is the next free slot, so siblings land after all of a command's
            // expanded children.
            index = flattenInto(command, index);
        }
    }

    // loop bodies are expanded once per repetition, before the loop command itself
    private int flattenInto(@NotNull final Command command, int index) {

        // Example: a ForAction with count 2 and children A, B fills slots A, B, A, B, then the
        // ForAction itself, five slots in all.
        if (command instanceof ForAction) {
            final ForAction forAction = (ForAction)command;
            for (int repeat = 0; repeat < forAction.getCount(); repeat++) {
                for (final Command child : forAction.getActions()) {
                    index = flattenInto(child, index);
                }
            }
        }

        commands[index] = command;
        index++;

        return index;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof FlatCommands)) {
            return false;
        }

        final FlatCommands other = (FlatCommands)o;

        return Arrays.equals(commands, other.commands);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(commands);
    }
}
