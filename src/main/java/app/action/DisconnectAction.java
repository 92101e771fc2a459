/*
 * Command value object that carries which DisconnectMethod to use and reports itself as
 * CommandType.DISCONNECT; equality and hashing rest only on that method.
 */
package app.action;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class DisconnectAction extends Command {

    private final @NotNull DisconnectMethod disconnectMethod;

    public DisconnectAction(final @NotNull DisconnectMethod disconnectMethod) {
        this.disconnectMethod = disconnectMethod;
    }

    @Override
    public @NotNull CommandType type() {
        return CommandType.DISCONNECT;
    }

    public @NotNull DisconnectMethod getDisconnectMethod() {
        return disconnectMethod;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof DisconnectAction)) return false;
        final DisconnectAction other = (DisconnectAction) o;
        // Identity comparison is enough here because enum constants are singletons, so equal
        // methods are always the same object.
        return disconnectMethod == other.disconnectMethod;
    }

    @Override
    public int hashCode() {
        return Objects.hash(disconnectMethod);
    }
}
