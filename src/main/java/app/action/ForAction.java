/*
 * Immutable command holding a repeat count, an interval and a nested list of commands, reported as
 * CommandType.FOR. The constructor stores its arguments as given with no range checks, and
 * equality compares all three fields.
 */
package app.action;

import com.google.common.collect.ImmutableList;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class ForAction extends Command {

    private final int count;
    private final long interval;
    private final @NotNull ImmutableList<Command> actions;

    public ForAction(
            final int count,
            final long interval,
            final @NotNull ImmutableList<Command> actions) {
        this.count = count;
        this.interval = interval;
        this.actions = actions;
    }

    public int getCount() {
        return count;
    }

    public long getInterval() {
        return interval;
    }

    public @NotNull ImmutableList<Command> getActions() {
        return actions;
    }

    @Override
    public @NotNull CommandType type() {
        return CommandType.FOR;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof ForAction)) return false;
        final ForAction other = (ForAction) o;
        // The actions list is compared element by element, so two loops are equal only when every
        // nested command's own equals agrees, in the same order.
        return count == other.count &&
                interval == other.interval &&
                actions.equals(other.actions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(count, interval, actions);
    }
}
