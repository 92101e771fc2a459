package tls;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key store and trust store of a TLS listener.
 */
public class TlsConfig {

    private final @Nullable KeyStoreConfig keystore;
    private final @Nullable TrustStoreConfig truststore;

    private TlsConfig(final @Nullable KeyStoreConfig keystore, final @Nullable TrustStoreConfig truststore) {
        this.keystore = keystore;
        this.truststore = truststore;
    }

    public @Nullable KeyStoreConfig getKeystore() {
        return keystore;
    }

    public @Nullable TrustStoreConfig getTruststore() {
        return truststore;
    }

    public static @NotNull TlsConfigBuilder builder() {
        return new TlsConfigBuilder();
    }

    public static final class TlsConfigBuilder {
        private @Nullable KeyStoreConfig keystore;
        private @Nullable TrustStoreConfig truststore;

        private TlsConfigBuilder() {
        }

        public @NotNull TlsConfigBuilder withKeystore(final @NotNull String path,
                                                      final @Nullable String password,
                                                      final @Nullable String privateKeyPassword) {
            this.keystore = new KeyStoreConfig(path, password, privateKeyPassword);
            return this;
        }

        public @NotNull TlsConfigBuilder withTruststore(final @NotNull String path, final @Nullable String password) {
            this.truststore = new TrustStoreConfig(path, password);
            return this;
        }

        public @NotNull TlsConfig build() {
            return new TlsConfig(keystore, truststore);
        }
    }
}
