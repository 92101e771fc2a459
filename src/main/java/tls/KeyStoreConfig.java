package tls;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key store of a TLS listener.
 */
public class KeyStoreConfig {

    private final @NotNull String path;
    private final @Nullable String password;
    private final @Nullable String privateKeyPassword;

    public KeyStoreConfig(final @NotNull String path,
                          final @Nullable String password,
                          final @Nullable String privateKeyPassword) {
        this.path = path;
        this.password = password;
        this.privateKeyPassword = privateKeyPassword;
    }

    public @NotNull String getPath() {
        return path;
    }

    public @Nullable String getPassword() {
        return password;
    }

    public @Nullable String getPrivateKeyPassword() {
        return privateKeyPassword;
    }
}
