/*
 * Holds a bind address and port that cannot change after construction, created only through the
 * nested builder, whose build() checks that both values were set before calling the private
 * constructor.
 */
package app.config;

import org.jetbrains.annotations.NotNull;

public class AgentConfig {

    public static @NotNull AgentConfigBuilder builder() {
        return new AgentConfigBuilder();
    }

    private final @NotNull String bindAddress;
    private final int bindPort;

    private AgentConfig(
            final @NotNull String bindAddress,
            final int bindPort) {

        this.bindAddress = bindAddress;
        this.bindPort = bindPort;

    }

    public int getBindPort() {
        return bindPort;
    }

    public @NotNull String getBindAddress() {
        return bindAddress;
    }

    public static class AgentConfigBuilder {

        private String bindAddress;
        // -1 marks a port that has not been set
        private int bindPort = -1;

        /**
         * Setters return the same builder for chaining, and a later call overwrites an earlier
         * value.
         */
        public @NotNull AgentConfigBuilder setBindPort(final int bindPort) {

            this.bindPort = bindPort;
            return this;

        }

        public @NotNull AgentConfigBuilder setBindAddress(final @NotNull String bindAddress) {

            this.bindAddress = bindAddress;
            return this;

        }

        public @NotNull AgentConfig build() {

            if (bindAddress == null) {
                throw new IllegalStateException("no bindAddress set.");
            }

            // An explicit setBindPort(-1) is indistinguishable from never setting it and is
            // rejected here too, while any other int, such as 0 or -2, passes.
            if (bindPort == -1) {
                throw new IllegalStateException("no bindPort set.");
            }

            return new AgentConfig(bindAddress, bindPort);

        }

    }

}
