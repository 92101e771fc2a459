/*
 * Builds the PayloadSource for one client from a payload generator config. The config's generator
 * type picks one of four built-in sources, and any other type is looked up as an extension
 * generator in the registry. The config's message means something different for each type: a
 * length for random, a regex for regex, a template for mustache and literal text for static.
 * Compiled mustache templates and Generex patterns are kept in two caches keyed by their source
 * text, so clients that share a message reuse one compiled object.
 */
package payload.generator;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.hivemq.swarm.extension.sdk.ExtensionRegistry;
import com.hivemq.swarm.extension.sdk.generators.PayloadGenerator;
import com.mifmif.common.regex.Generex;

import config.ScenarioDependenciesDir;
import topic.PayloadGeneratorConfig;

import java.io.File;
import java.io.StringReader;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class PayloadSourceFactory {
    private final @NotNull LoadingCache<String, Mustache> mustacheCache;
    private final @NotNull LoadingCache<String, Generex> generexCache;
    private final @NotNull ExtensionRegistry registry;
    private final @NotNull File scenarioDirectory;

    @Inject
    public PayloadSourceFactory(final @NotNull ExtensionRegistry registry,
                                final @ScenarioDependenciesDir @NotNull File scenarioDirectory) {
        this.registry = registry;
        this.scenarioDirectory = scenarioDirectory;
        final DefaultMustacheFactory factory = new DefaultMustacheFactory();
        // Each cache holds at most 100 entries and drops an entry after 10 minutes without access;
        // a later request for that text compiles it again through the loader.
        mustacheCache = CacheBuilder.newBuilder().maximumSize(100)
                .expireAfterAccess(10, TimeUnit.MINUTES)
                .build(new CacheLoader<String, Mustache>() {
                    @Override
                    public @NotNull Mustache load(@NotNull String s) {
                        // Every template is compiled from the message text itself under the same
                        // fixed name, "pattern".
                        return factory.compile(new StringReader(s), "pattern");
                    }
                });
        generexCache = CacheBuilder.newBuilder().maximumSize(100)
                .expireAfterAccess(10, TimeUnit.MINUTES)
                .build(new CacheLoader<String, Generex>() {
                    @Override
                    public @NotNull Generex load(@NotNull String s) {
                        return new Generex(s);
                    }
                });
    }

    /**
     * clientOffset is passed to the random, regex and extension sources, and clientId to the
     * mustache and extension sources. RandomPayload adds the offset to its seed, so different
     * offsets give different random sequences.
     */
    public @NotNull PayloadSource createGenerator(
            final @NotNull PayloadGeneratorConfig generatorConfig,
            final int clientOffset,
            final @NotNull String clientId) {
        final String payloadData = generatorConfig.getMessage();
        final String generatorType = generatorConfig.getGeneratorType();

        // The built-in type constants are checked before the registry, so an extension registered
        // under one of those keys is never used.
        if (PayloadGeneratorConfig.RANDOM.equals(generatorType)) {
            return new RandomPayload(clientOffset, payloadData);
        }
        else if (PayloadGeneratorConfig.REGEX.equals(generatorType)) {
            final Generex pattern = compileRegex(payloadData);
            return new RegexPayload(clientOffset, pattern);
        }
        else if (PayloadGeneratorConfig.MUSTACHE.equals(generatorType)) {
            final Mustache template = compileMustache(payloadData);
            return new MustachePayload(clientId, template);
        }
        else if (PayloadGeneratorConfig.STATIC.equals(generatorType)) {
            // The message text itself becomes the payload bytes, prepared once and returned on
            // every generate call.
            return new StaticPayload(payloadData);
        }
        else {
            final PayloadGenerator generator = registry.getPayloadGenerator(generatorType);
            // The registry returns null for an unknown key, and that case fails with
            // IllegalStateException naming the key.
            if (generator != null) {
                return new ExtensionPayloadSource(generator, scenarioDirectory, clientOffset, clientId);
            } else {
                throw new IllegalStateException("No PayloadGenerator with key '" + generatorType + "' registered");
            }
        }

    }

    private @NotNull Mustache compileMustache(final @NotNull String data) {
        try {
            // On a cache miss, get runs the loader and compiles the template; Guava reports a
            // checked loader failure as ExecutionException, which is rethrown here unchecked.
            return mustacheCache.get(data);
        }
        catch(ExecutionException e) {
            // This should never happen, but will be thrown by guava
            throw new RuntimeException("Failed executing mustache cache get", e);
        }
    }

    private @NotNull Generex compileRegex(final @NotNull String data) {
        try {
            // Same pattern as the mustache lookup: a miss builds a Generex from the regex text,
            // and the cache hands the same instance to later callers with an identical regex.
            return generexCache.get(data);
        }
        catch(ExecutionException e) {
            // This should never happen, but will be thrown by guava
            throw new RuntimeException("Failed executing mustache cache get", e);
        }
    }
}
