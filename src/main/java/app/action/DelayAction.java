/*
 * Describes a pause step as a delay length plus a RampMode value stored under spread, reported as
 * the DELAY command type. Equality and hashing use just those two fields.
 */
package app.action;

import ramp.RampMode;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class DelayAction extends Command {

    private final long delay;
    private final @NotNull RampMode spread;

    public DelayAction(
            final long delay,
            final @NotNull RampMode spread) {
        this.delay = delay;
        this.spread = spread;
    }

    public long getDelay() {
        return delay;
    }

    public @NotNull RampMode getSpread() {
        return spread;
    }

    @Override
    public @NotNull CommandType type() {
        return CommandType.DELAY;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        // instanceof also rejects null. spread is compared with ==, so two values match only when
        // they are the same RampMode reference.
        if (!(o instanceof DelayAction)) return false;
        final DelayAction other = (DelayAction) o;
        return delay == other.delay && spread == other.spread;
    }


    @Override
    public int hashCode() {
        return Objects.hash(delay, spread);
    }
}
