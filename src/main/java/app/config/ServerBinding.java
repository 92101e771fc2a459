package app.config;

import org.jetbrains.annotations.NotNull;

public class ServerBinding {

    public static @NotNull ServerBindingBuilder builder() {
        return new ServerBindingBuilder();
    }

    private final @NotNull String bindAddress;
    private final int bindPort;

    private ServerBinding(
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

    public static class ServerBindingBuilder {

        private String bindAddress;
        // -1 marks a port that has not been set
        private int bindPort = -1;

        public @NotNull ServerBindingBuilder setBindPort(final int bindPort) {

            this.bindPort = bindPort;
            return this;

        }

        public @NotNull ServerBindingBuilder setBindAddress(final @NotNull String bindAddress) {

            this.bindAddress = bindAddress;
            return this;

        }

        public @NotNull ServerBinding build() {

            if (bindAddress == null) {
                throw new IllegalStateException("no bindAddress set.");
            }

            if (bindPort == -1) {
                throw new IllegalStateException("no bindPort set.");
            }

            return new ServerBinding(bindAddress, bindPort);

        }

    }

}
