/*
 * Adapts an extension's PayloadGenerator to the PayloadSource interface used for publishing. Each
 * call to generate packs the topic, the publish action's interval, count and extra attributes, and
 * the fixed scenario directory, client offset and client id into a fresh PayloadInput. That input
 * goes to the generator's nextPayload, and the buffer it returns is handed back unchanged. The
 * fields are set once in the constructor, so every input from one source carries the same client
 * and directory values.
 */
package payload.generator;

import app.action.PublishAction;

import com.hivemq.swarm.extension.sdk.generators.PayloadGenerator;
import com.hivemq.swarm.extension.sdk.generators.PayloadGeneratorInput;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ExtensionPayloadSource implements PayloadSource {

    /**
     * The extension generator that produces every payload for this source; the factory only builds
     * this class when the registry returned a non-null generator for the type key.
     */
    private final @NotNull PayloadGenerator generator;
    private final @NotNull File scenarioDirectory;
    private final int clientOffset;
    private final @NotNull String clientId;

    public ExtensionPayloadSource(@NotNull PayloadGenerator generator,
                                  @NotNull File scenarioDirectory,
                                  int clientOffset,
                                  @NotNull String clientId) {

        this.generator = generator;
        this.scenarioDirectory = scenarioDirectory;
        this.clientOffset = clientOffset;
        this.clientId = clientId;
    }

    @Override
    public @NotNull ByteBuffer generate(@NotNull PublishAction action, @NotNull String topic) {
        // The action's interval is passed in as the input's rate. A new input is built on every
        // call, so the generator sees the action's current interval, count and attributes each
        // time.
        return generator.nextPayload(new PayloadInput(topic, action.getInterval(), action.getCount(),
                action.getExtraAttributes(), scenarioDirectory, clientOffset, clientId));
    }

    /**
     * Immutable holder whose getters return exactly the constructor arguments. The attributes map
     * is stored by reference, so the generator sees the same map the action returned.
     */
    @SuppressWarnings("ClassCanBeRecord")
    private static class PayloadInput implements PayloadGeneratorInput {
        private final @NotNull String topic;
        private final long rate;
        private final long count;
        private final @NotNull Map<String, String> additionalAttributes;
        /**
         * Holds the scenario directory given to the outer source, exposed to the generator as its
         * scenario dependencies.
         */
        private final @NotNull File scenarioDependencies;
        private final int clientOffset;
        private final @NotNull String clientId;

        PayloadInput(final @NotNull String topic,
                             final long rate,
                             final long count,
                             final @NotNull Map<String, String> additionalAttributes,
                             final @NotNull File scenarioDependencies,
                             final int clientOffset,
                             final @NotNull String clientId) {
            this.topic = topic;
            this.rate = rate;
            this.count = count;
            this.additionalAttributes = additionalAttributes;
            this.scenarioDependencies = scenarioDependencies;
            this.clientOffset = clientOffset;
            this.clientId = clientId;
        }

        @Override
        public @NotNull String getTopic() {
            return topic;
        }

        @Override
        public long getRate() {
            return rate;
        }

        @Override
        public long getCount() {
            return count;
        }

        @Override
        public @NotNull Map<String, String> getAdditionalAttributes() {
            return additionalAttributes;
        }

        @Override
        public @NotNull File getScenarioDependencies() { return scenarioDependencies; }

        @Override
        public int getClientOffset() { return clientOffset; }

        @Override
        public @NotNull String getClientId() { return clientId; }

    }


}
