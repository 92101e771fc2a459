/*
 * Renders a Mustache template into a UTF-8 byte payload for each publish, with the topic and the
 * client id as the template's values. generate writes through an OutputStreamWriter into
 * ByteBufferOutputStream. When a write overflows, that stream copies into a larger buffer and
 * retries. After rendering, the final capacity is stored in bufferSize so the next call starts
 * that large, and a read-only view of the written bytes is returned.
 */
package payload.generator;

import app.action.PublishAction;

import com.github.mustachejava.Mustache;

import io.netty.util.CharsetUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MustachePayload implements PayloadSource {
    private static final @NotNull Logger log = LoggerFactory.getLogger(MustachePayload.class);
    private final @NotNull Mustache template;
    private final @NotNull String clientId;
    /**
     * Starting capacity in bytes for the next render, first 100; volatile so a generate call on
     * any thread reads the size last stored.
     */
    private volatile int bufferSize = 100;

    MustachePayload(final @NotNull String clientId, final @NotNull Mustache template) {
        this.clientId = clientId;
        this.template = template;
    }

    @Override
    public @NotNull ByteBuffer generate(final @NotNull PublishAction action, final @NotNull String topic) {
        final Map<String, Object> values = new HashMap<>();
        // These two keys are the only values the template can refer to.
        values.put("topic", topic);
        values.put("clientId", clientId);
        // This will dynamically scale in size until it is big enough for the message.
        final ByteBuffer destination = ByteBuffer.allocateDirect(bufferSize);
        final ByteBufferOutputStream stream = new ByteBufferOutputStream(destination);
        // Closing the writer in try-with-resources flushes any encoded characters into the stream,
        // which is why contents is read only after this block.
        try(final Writer writer = new OutputStreamWriter(stream, CharsetUtil.UTF_8)) {
            template.execute(writer, values);
        }
        catch(IOException e) {
            log.error("Error operating on payload writer", e);
            // This should never happen as long as the template is written correctly.
            throw new RuntimeException(e);
        }
        // For the next call, we can guess the past message max size will be a good approximate starting buffer size.
        bufferSize = stream.capacity();
        // Read only buffer is returned as this may be shared amongst publish threads.
        return stream.contents();
    }

    public static class ByteBufferOutputStream extends OutputStream {
        private @NotNull ByteBuffer buffer;

        ByteBufferOutputStream(final @NotNull ByteBuffer buffer) {
            this.buffer = buffer;
        }

        // We return a read only buffer so it can be safely cached elsewhere.
        @NotNull ByteBuffer contents() {
            // The duplicate shares the bytes but has its own position and limit, so flipping it
            // leaves the stream's buffer unchanged.
            final ByteBuffer contents = buffer.duplicate();
            contents.flip();
            return contents.asReadOnlyBuffer();
        }

        int capacity() { return buffer.capacity(); }

        private void grow(int minCapacity) {
            // Doubles the capacity, or uses minCapacity if that is larger: with capacity 100 and
            // minCapacity 250, doubling gives 200, so 250 is used.
            int newCapacity = this.buffer.capacity() << 1;
            if (newCapacity - minCapacity < 0) {
                newCapacity = minCapacity;
            }

            // A negative value means the shift overflowed int, so the capacity is clamped to
            // Integer.MAX_VALUE.
            if (newCapacity < 0) {
                if (minCapacity < 0) { // overflow
                    throw new OutOfMemoryError();
                }

                newCapacity = Integer.MAX_VALUE;
            }

            final ByteBuffer old = this.buffer;
            if (this.buffer.isDirect()) {
                this.buffer = ByteBuffer.allocateDirect(newCapacity);
            }
            else {
                this.buffer = ByteBuffer.allocate(newCapacity);
            }
            // Flipping limits the copy to the bytes already written and leaves the new buffer
            // positioned right after them.
            old.flip();
            this.buffer.put(old);
        }

        @Override
        public void write(int b) {
            try {
                buffer.put((byte) b);
            } catch (BufferOverflowException e) {
                grow(buffer.capacity() * 2);
                write(b);
            }
        }

        @Override
        public void write(@NotNull byte[] b) {
            int position = 0;
            try {
                position = buffer.position();
                buffer.put(b);
            }
            catch(BufferOverflowException e) {
                // With capacity 100, position 90 and 30 bytes, this is max(200, 120) = 200, which
                // fits the array. The recursive call then retries the put.
                grow(Math.max(buffer.capacity() * 2, position + b.length));
                write(b);
            }
        }

        @Override
        public void write(@NotNull byte[] b, int off, int len) {
            int position = 0;
            try {
                position = buffer.position();
                buffer.put(b, off, len);
            }
            catch(BufferOverflowException e) {
                grow(Math.max(buffer.capacity() * 2, position + len));
                write(b, off, len);
            }
        }
    }
}
