package rest;

import tls.TlsConfig;

import org.jetbrains.annotations.NotNull;

/**
 * A TLS listener of the REST API service.
 */
public class HttpsListener extends HttpListener {

    private final @NotNull TlsConfig tls;

    public HttpsListener(final boolean enabled,
                         final @NotNull String bindAddress,
                         final int port,
                         final @NotNull TlsConfig tls) {
        super(enabled, bindAddress, port);
        this.tls = tls;
    }

    public @NotNull TlsConfig getTls() {
        return tls;
    }
}
