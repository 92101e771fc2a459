/*
 * Command naming a timer to start, reported as CommandType.START_TIMER; two instances are equal
 * when their timer names match.
 */
package app.action;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StartTimerAction extends Command {

    private final @NotNull String timerName;

    public StartTimerAction(final @NotNull String timerName) {
        this.timerName = timerName;
    }

    @Override
    public @NotNull CommandType type() {
        return CommandType.START_TIMER;
    }

    public @NotNull String getTimerName() {
        return timerName;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof StartTimerAction)) return false;
        final StartTimerAction other = (StartTimerAction) o;
        // Exact, case-sensitive string comparison, so "Timer" and "timer" give different actions
        // with different hash codes.
        return timerName.equals(other.timerName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timerName);
    }
}
