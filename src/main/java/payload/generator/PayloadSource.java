package payload.generator;

import app.action.PublishAction;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * A payload source yields payload for each message to be sent. Sources must be thread-safe to allow reuse.
 */
public interface PayloadSource {
    /**
     * Generates a valid payload for an MQTT publish.
     *
     * @param action publish action, will not be null
     * @param topic  the topic the payload will be sent on, will not be null
     * @return a non null byte buffer
     */
    @NotNull
    ByteBuffer generate(@NotNull PublishAction action, @NotNull String topic);
}
