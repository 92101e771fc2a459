package rest;

import org.jetbrains.annotations.NotNull;

/**
 * A listener of the REST API service.
 */
public class HttpListener {

    private final boolean enabled;
    private final @NotNull String bindAddress;
    private final int port;

    public HttpListener(final boolean enabled, final @NotNull String bindAddress, final int port) {
        this.enabled = enabled;
        this.bindAddress = bindAddress;
        this.port = port;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public @NotNull String getBindAddress() {
        return bindAddress;
    }

    public int getPort() {
        return port;
    }

    @Override
    public @NotNull String toString() {
        return (enabled ? "enabled " : "disabled ") + bindAddress + ":" + port;
    }
}
