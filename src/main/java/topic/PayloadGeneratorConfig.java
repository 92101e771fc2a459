/*
 * Holds an immutable pair of payload generator type name and message text, used by the publish and
 * will settings that LifecycleBuilder builds. Instances come from the public constructor or from
 * Builder, whose build() refuses to run until both values have been set. equals and hashCode both
 * use only these two fields, so configs with the same type and message compare and hash alike.
 */
package topic;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class PayloadGeneratorConfig {

    /**
     * Known generator type names. Neither the constructor nor the builder checks generatorType
     * against them, so any string is kept as given.
     */
    public static final @NotNull String RANDOM = "random";
    public static final @NotNull String REGEX = "regex";
    public static final @NotNull String MUSTACHE = "mustache";
    public static final @NotNull String STATIC = "static";

    private final @NotNull String generatorType;
    private final @NotNull String message;

    /**
     * Unlike Builder.build(), this constructor does no null checks.
     */
    public PayloadGeneratorConfig(@NotNull String generatorType, @NotNull String message) {
        this.generatorType = generatorType;
        this.message = message;
    }

    public static @NotNull Builder builder() {
        return new Builder();
    }

    public @NotNull String getGeneratorType() {
        return generatorType;
    }

    public @NotNull String getMessage() {
        return message;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final PayloadGeneratorConfig that = (PayloadGeneratorConfig) o;

        return generatorType.equals(that.generatorType) && message.equals(that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(generatorType, message);
    }

    public static class Builder {
        private @Nullable String generatorType;
        private @Nullable String message;

        private Builder() {
        }

        public @NotNull Builder setGeneratorType(final @NotNull String generatorType) {
            this.generatorType = generatorType;
            return this;
        }

        public @NotNull Builder setMessage(final @NotNull String message) {
            this.message = message;
            return this;
        }

        /**
         * The message is checked first, so when both values are missing the error names the
         * message.
         */
        public @NotNull PayloadGeneratorConfig build() {
            if (message == null) {
                throw new IllegalArgumentException("No payload message specified in payload generation builder");
            }
            if (generatorType == null) {
                throw new IllegalArgumentException("No generator type specified in payload generation builder");
            }

            return new PayloadGeneratorConfig(generatorType, message);
        }
    }
}
