package testutil;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;

/**
 * Debian's mosquitto broker, started by a test on a free port on 127.0.0.1.
 */
public class Mosquitto implements AutoCloseable {

    private final @NotNull Process process;
    private final int port;

    /**
     * @param settings more lines of mosquitto.conf
     */
    public Mosquitto(final @NotNull String... settings) throws Exception {
        port = freePort();
        final File config = File.createTempFile("mosquitto", ".conf");
        config.deleteOnExit();
        Files.writeString(config.toPath(),
                "listener " + port + " 127.0.0.1\nallow_anonymous true\n" + String.join("\n", settings) + "\n");
        final String binary = new File("/usr/sbin/mosquitto").canExecute() ? "/usr/sbin/mosquitto" : "mosquitto";
        process = new ProcessBuilder(binary, "-c", config.getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (final IOException notYet) {
                Thread.sleep(50);
            }
        }
        process.destroy();
        throw new IllegalStateException("mosquitto did not start on port " + port);
    }

    public int getPort() {
        return port;
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
