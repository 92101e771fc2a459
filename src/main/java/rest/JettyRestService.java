/*
 * Builds an embedded Jetty server from the REST configuration, adding one plain connector per
 * enabled HTTP listener and one TLS connector per enabled HTTPS listener, all sharing a single
 * root servlet context that other code fills in later through getContextHandler. When the
 * configuration is disabled the constructor builds nothing, so server and context handler stay
 * null, start and stop do nothing, and isRunning reports false. Start and stop catch and log
 * failures instead of throwing, so callers learn whether the server came up only through
 * isRunning.
 */
package rest;

import tls.KeyStoreConfig;
import tls.TrustStoreConfig;

import java.util.Objects;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JettyRestService {

    @NotNull
    private static final Logger LOG = LoggerFactory.getLogger(JettyRestService.class);

    @NotNull
    private final RestConfig config;

    /**
     * Set only in the constructor and only when the config is enabled; null otherwise, which is
     * what isRunning checks.
     */
    @Nullable
    private Server server;

    @Nullable
    private ServletContextHandler contextHandler;

    public JettyRestService(@NotNull final RestConfig config) {
        this.config = config;
        if (config.isEnabled()) {
            // Installs the adapter as Jetty's logger before the server is built, so Jetty's own
            // log output is dropped from then on.
            Log.setLog(new JettyLogAdapter());
            server = new Server();
            for (final HttpListener listener : config.getHttpListeners()) {
                // Disabled listeners are skipped, so an entry can stay in the config without
                // opening its port.
                if (listener.isEnabled()) {
                    final ServerConnector connector = new ServerConnector(server);
                    connector.setHost(listener.getBindAddress());
                    connector.setPort(listener.getPort());
                    server.addConnector(connector);
                    LOG.info("REST Service: Enabled REST http-listener on port {}", listener.getPort());
                }
            }
            for (final HttpsListener listener : config.getHttpsListeners()) {
                if (listener.isEnabled()) {
                    // A fresh factory per listener lets each HTTPS port carry its own key store
                    // and trust store settings.
                    final SslContextFactory factory = new SslContextFactory();
                    final KeyStoreConfig keyStore = listener.getTls().getKeystore();
                    // The key store and trust store are each optional; when one is absent the
                    // factory keeps its defaults for that part.
                    if (keyStore != null) {
                        factory.setKeyStorePath(keyStore.getPath());
                        factory.setKeyStorePassword(keyStore.getPassword());
                        // The key manager password unlocks the private key inside the store,
                        // separate from the password of the store itself.
                        factory.setKeyManagerPassword(keyStore.getPrivateKeyPassword());
                    }
                    final TrustStoreConfig trustStore = listener.getTls().getTruststore();
                    if (trustStore != null) {
                        factory.setTrustStorePath(trustStore.getPath());
                        factory.setTrustStorePassword(trustStore.getPassword());
                    }
                    final ServerConnector connector = new ServerConnector(server, factory);
                    connector.setHost(listener.getBindAddress());
                    connector.setPort(listener.getPort());
                    server.addConnector(connector);
                    LOG.info("REST Service: Enabled REST https-listener on port {}", listener.getPort());
                }
            }
            // create the context handler
            contextHandler = new ServletContextHandler();
            // The root path means whatever is later mounted on this handler is reached from the
            // server root.
            contextHandler.setContextPath("/");
            server.setHandler(contextHandler);
        }
    }

    public void start() {
        if (config.isEnabled()) {
            try {
                //The server is created in the constructor when the config is enabled
                Objects.requireNonNull(server).start();
                LOG.info("REST Service: Started server.");
            } catch (final Exception ex) {
                // Only a short line goes to error level and the exception itself to debug, so a
                // failed start reaches callers only through isRunning.
                LOG.error("REST Service: Error starting server.");
                LOG.debug("Original exception was:", ex);
            }
        }
    }

    public boolean isRunning() {
        // A null server means the config was disabled, which counts as not running; otherwise
        // Jetty's started state decides.
        if (server != null) {
            return server.isStarted();
        } else {
            return false;
        }

    }

    @Nullable
    public Server getServer() {
        return server;
    }

    @Nullable
    public ServletContextHandler getContextHandler() {
        return contextHandler;
    }

    public void stop() {
        try {
            if (config.isEnabled()) {
                LOG.info("Shutting down REST service");
                //The server is created in the constructor when the config is enabled
                Objects.requireNonNull(server).stop();
            }
        } catch (final Exception ex) {
            // A failing stop is logged and swallowed, so the caller's shutdown sequence continues.
            LOG.error("Error shutting down REST service", ex);
        }
    }

    //Discards all Jetty log output
    private static class JettyLogAdapter implements org.eclipse.jetty.util.log.Logger {

        @NotNull
        @Override
        public String getName() {
            return "";
        }

        @Override
        public void warn(@NotNull final String msg, final Object... args) {

        }

        @Override
        public void warn(@NotNull final Throwable throwable) {

        }

        @Override
        public void warn(@NotNull final String msg, @NotNull final Throwable throwable) {

        }

        @Override
        public void info(@NotNull final String msg, @NotNull final Object... args) {

        }

        @Override
        public void info(@NotNull final Throwable throwable) {

        }

        @Override
        public void info(@NotNull final String msg, @NotNull final Throwable throwable) {

        }

        @Override
        public boolean isDebugEnabled() {
            // Debug is always reported as off, and the setter below ignores attempts to change it.
            return false;
        }

        @Override
        public void setDebugEnabled(boolean enabled) {

        }

        @Override
        public void debug(@NotNull final String msg, @NotNull final Object... args) {

        }

        @Override
        public void debug(@NotNull final String msg, long value) {

        }

        @Override
        public void debug(@NotNull final Throwable throwable) {

        }

        @Override
        public void debug(@NotNull final String msg, @NotNull final Throwable throwable) {

        }

        @NotNull
        @Override
        public org.eclipse.jetty.util.log.Logger getLogger(@NotNull final String name) {
            // Hands back this same adapter for any named child logger, so every Jetty logger is
            // silenced alike.
            return this;
        }

        @Override
        public void ignore(@NotNull final Throwable throwable) {

        }
    }
}
