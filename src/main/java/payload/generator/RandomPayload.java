package payload.generator;

import app.action.PublishAction;

import java.nio.ByteBuffer;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

// A generator that makes use of a custom alphabet.
public class RandomPayload implements PayloadSource {
    // The alphabet is stored as bytes so each character can be put directly into the buffer.
    private static final @NotNull byte[] alphabet;
    private static final int seed = -61612216;
    private final @NotNull Random random;
    private final int length;

    static {
        final char[] chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
        alphabet = new byte[chars.length];
        for(int i = 0; i < chars.length; i++) {
            alphabet[i] = (byte) chars[i];
        }
    }

    RandomPayload(int offset, final @NotNull String length) {
        this.random = new Random(seed + offset);
        this.length = Integer.parseInt(length);
    }

    @Override
    public @NotNull ByteBuffer generate(final @NotNull PublishAction action, final @NotNull String topic) {
        // We use a direct buffer to reduce memory copies.
        final ByteBuffer payload = ByteBuffer.allocateDirect(length);
        for(int i = 0; i < length; i++) {
            // Get a random index from our alphabet
            int index = random.nextInt(alphabet.length);
            // Get the byte at the random index from the alphabet and append that to the buffer.
            payload.put(alphabet[index]);
        }
        // Reset the position to 0, ready for reading.
        payload.flip();
        return payload;
    }
}
