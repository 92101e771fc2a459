package tls;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The trust store of a TLS listener.
 */
public class TrustStoreConfig {

    private final @NotNull String path;
    private final @Nullable String password;

    public TrustStoreConfig(final @NotNull String path, final @Nullable String password) {
        this.path = path;
        this.password = password;
    }

    public @NotNull String getPath() {
        return path;
    }

    public @Nullable String getPassword() {
        return password;
    }
}
