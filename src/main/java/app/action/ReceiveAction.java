/*
 * Describes a receive step by an optional wait pattern, a message count and a timeout, reported as
 * the RECEIVE command type. The pattern may be null: equals uses Objects.equals so two null
 * patterns match, and Objects.hash treats the null as zero, so hashing stays consistent with
 * equality.
 */
package app.action;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class ReceiveAction extends Command {

    private final @Nullable String waitPattern;
    /**
     * Kept as an int, unlike the long count in PublishAction and the long timeouts here and in
     * ConnectAction.
     */
    private final int count;
    private final long timeout;

    public ReceiveAction(
            final @Nullable String waitPattern,
            final int count,
            final long timeout) {
        this.waitPattern = waitPattern;
        this.count = count;
        this.timeout = timeout;
    }

    public @Nullable String getWaitPattern() {
        return waitPattern;
    }

    @Override
    public @NotNull CommandType type() {
        return CommandType.RECEIVE;
    }

    public int getCount() {
        return count;
    }

    public long getTimeout() {
        return timeout;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof ReceiveAction)) return false;
        final ReceiveAction other = (ReceiveAction) o;
        return Objects.equals(waitPattern, other.waitPattern) && count == other.count && timeout == other.timeout;
    }

    @Override
    public int hashCode() {
        return Objects.hash(waitPattern, count, timeout);
    }
}
