package payload.generator;

import app.action.PublishAction;

import com.mifmif.common.regex.Generex;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

// A generator that yields a random string matching a regular expression for each message.
public class RegexPayload implements PayloadSource {
    private final @NotNull Generex pattern;

    // The compiled pattern is cached and shared among clients (see PayloadSourceFactory) and draws from its own
    // random, so unlike RandomPayload the client offset cannot seed it.
    RegexPayload(final int offset, final @NotNull Generex pattern) {
        this.pattern = pattern;
    }

    @Override
    public @NotNull ByteBuffer generate(final @NotNull PublishAction action, final @NotNull String topic) {
        return ByteBuffer.wrap(pattern.random().getBytes(StandardCharsets.UTF_8));
    }
}
