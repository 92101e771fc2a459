package client.identifier;

import app.scenario.model.ClientGroupConfig;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableList;
import com.hivemq.client.mqtt.datatypes.MqttClientIdentifier;
import pattern.ids.PatternIdGenerator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance holds the ID lists for all client groups, so every client of a group draws its
 * identifier from the same list.
 */
@Singleton
public class ClientIdentifierProvider {
    private static final @NotNull Logger log = LoggerFactory.getLogger(ClientIdentifierProvider.class);
    /**
     * Lists are keyed only by group id. Eviction after 100 groups or 10 idle minutes is harmless,
     * because regenerating from the same pattern yields the same IDs.
     */
    private final @NotNull Cache<String, ImmutableList<@NotNull MqttClientIdentifier>> cache =
            CacheBuilder.newBuilder().maximumSize(100)
                    .expireAfterAccess(10, TimeUnit.MINUTES)
                    .build();

    /**
     * Returns the identifier at position offset in the group's list. The offset must be at least 0
     * and below the group's count, or ImmutableList.get throws IndexOutOfBoundsException.
     */
    public @NotNull MqttClientIdentifier identifierFor(
            final @NotNull ClientGroupConfig clientGroup, int offset) {
        final String groupId = clientGroup.getId();
        // The fast path skips building the loader lambda when the list is already cached.
        ImmutableList<@NotNull MqttClientIdentifier> values = cache.getIfPresent(groupId);
        if(values != null) {
            return values.get(offset);
        }
        try {
            // Cache.get runs the loader at most once per key when several callers race, so the
            // generator is built once per group.
            return cache.get(groupId,
                            () -> new PatternIdGenerator(clientGroup.getClientIdPattern(), clientGroup.getClientIdOffset(), clientGroup.getCount())
                                    // IDs are generated from the beginning
                                    .generateIds(clientGroup.getCount(), 0)
                                    .stream()
                                    // The available ID's will always be the same, so this mapping can be cached
                                    .map(MqttClientIdentifier::of)
                                    // Convert to immutable copy for caching in the cache
                                    .collect(ImmutableList.toImmutableList()))
                    .get(offset);
        }
        catch(ExecutionException e) {
            log.error("could not initialize ClientIdentifiers for client group {}", clientGroup.getId());
            //This should not happen as there is no throwing operation when constructing the client identifiers
            throw new RuntimeException(e);
        }
    }
}
