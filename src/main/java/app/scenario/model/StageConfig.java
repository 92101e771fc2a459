package app.scenario.model;

import com.google.common.collect.ImmutableList;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A stage of the scenario: its lifecycles and the range of clients they use.
 */
@Immutable
public class StageConfig {

    private final @NotNull String id;
    private final @NotNull ImmutableList<LifecycleConfig> lifecycles;
    private final int clientOffset;
    private final int clientCount;

    public StageConfig(
            final @NotNull String id,
            final @NotNull ImmutableList<LifecycleConfig> lifecycles,
            final int clientOffset,
            final int clientCount) {
        this.id = id;
        this.lifecycles = lifecycles;
        this.clientOffset = clientOffset;
        this.clientCount = clientCount;
    }

    public @NotNull String getId() {
        return id;
    }

    /**
     * @return the lifecycles of this stage
     */
    public @NotNull ImmutableList<LifecycleConfig> getLifecycles() {
        return lifecycles;
    }

    public int getClientOffset() {
        return clientOffset;
    }

    public int getClientCount() {
        return clientCount;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final StageConfig other = (StageConfig) o;
        return clientOffset == other.clientOffset &&
                clientCount == other.clientCount &&
                id.equals(other.id) &&
                lifecycles.equals(other.lifecycles);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, lifecycles, clientOffset, clientCount);
    }
}
