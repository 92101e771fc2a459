package payload.generator;

import app.action.PublishAction;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class StaticPayload implements PayloadSource {
    // Static payload will always be the same, so we can store this as a prepared buffer.
    private final @NotNull ByteBuffer buffer;

    StaticPayload(final @NotNull String data) {
        final byte[] payload = data.getBytes();
        buffer = ByteBuffer.allocateDirect(payload.length).put(payload).flip();
    }

    @Override
    public @NotNull ByteBuffer generate(final @NotNull PublishAction action, final @NotNull String topic) {
        return buffer;
    }
}
