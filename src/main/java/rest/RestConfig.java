package rest;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The configuration of the internal REST API service.
 */
public class RestConfig {

    private final boolean enabled;
    private final @NotNull List<HttpListener> httpListeners;
    private final @NotNull List<HttpsListener> httpsListeners;

    private RestConfig(final boolean enabled,
                       final @NotNull List<HttpListener> httpListeners,
                       final @NotNull List<HttpsListener> httpsListeners) {
        this.enabled = enabled;
        this.httpListeners = httpListeners;
        this.httpsListeners = httpsListeners;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public @NotNull List<HttpListener> getHttpListeners() {
        return httpListeners;
    }

    public @NotNull List<HttpsListener> getHttpsListeners() {
        return httpsListeners;
    }

    /**
     * @return a configuration with the REST service disabled
     */
    public static @NotNull RestConfig createDefault() {
        return RestConfig.builder().build();
    }

    public static @NotNull RestConfigBuilder builder() {
        return new RestConfigBuilder();
    }

    @Override
    public @NotNull String toString() {
        return "RestConfig{enabled=" + enabled +
                ", httpListeners=" + httpListeners +
                ", httpsListeners=" + httpsListeners + "}";
    }

    public static final class RestConfigBuilder {
        private boolean enabled = false;
        private @NotNull List<HttpListener> httpListeners = List.of();
        private @NotNull List<HttpsListener> httpsListeners = List.of();

        private RestConfigBuilder() {
        }

        public @NotNull RestConfigBuilder withEnabled(final boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public @NotNull RestConfigBuilder withHttpListeners(final @NotNull List<HttpListener> httpListeners) {
            this.httpListeners = httpListeners;
            return this;
        }

        public @NotNull RestConfigBuilder withHttpsListeners(final @NotNull List<HttpsListener> httpsListeners) {
            this.httpsListeners = httpsListeners;
            return this;
        }

        public @NotNull RestConfig build() {
            return new RestConfig(enabled, httpListeners, httpsListeners);
        }
    }
}
