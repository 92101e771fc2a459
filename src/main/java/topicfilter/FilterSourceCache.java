/*
 * Hands out one FilterSource per subscription name, building it on first request. It keeps at most
 * 100 of them and drops each after ten minutes without access. A TopicFilter with a fixed filter
 * yields a SingleFilter; otherwise its pattern, offset and topic count yield ShardedFilters. Build
 * failures reported as ExecutionException are logged and rethrown unchecked.
 */
package topicfilter;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import topic.TopicFilter;

@Singleton
public class FilterSourceCache {

    @NotNull
    private static final Logger logger = LoggerFactory.getLogger(FilterSourceCache.class);

    @NotNull
    private final Cache<String, FilterSource> cache;

    public FilterSourceCache() {
        cache =
                CacheBuilder
                        .newBuilder()
                        .maximumSize(100)
                        .expireAfterAccess(10, TimeUnit.MINUTES)
                        .build();
    }

    @NotNull
    public FilterSource get(@NotNull final String subscription, @NotNull final TopicFilter topicFilter) {

        // The key is the subscription alone, so while an entry lives, a later call with the same
        // subscription gets it back whatever topicFilter is passed.
        final FilterSource filterSource = cache.getIfPresent(subscription);
        if (filterSource != null) {
            return filterSource;
        }

        try {
            // Guava wraps checked loader exceptions in ExecutionException; unchecked ones arrive
            // as UncheckedExecutionException and pass by this handler.
            return cache.get(subscription, new Loader(topicFilter));

        } catch (final ExecutionException e) {
            logger.error("could not initialize TopicFilterGenerator for subscription {}", subscription);
            throw new RuntimeException(e);
        }
    }

    private static class Loader implements Callable {

        @NotNull
        private final TopicFilter source;

        private Loader(@NotNull final TopicFilter source) {
            this.source = source;
        }

        @NotNull
        public FilterSource load() {

            if (source.getFilter() != null) {
                return new SingleFilter(source.getFilter());
            }

            // The assert runs only when assertions are enabled; without them a null pattern goes
            // straight into ShardedFilters.
            assert source.getPattern() != null;
            return
                    new ShardedFilters(source.getPattern(), source.getPatternOffset(), source.getTopicCount());
        }

        /**
         * The cache invokes call, which only delegates to load.
         */
        @Override
        @NotNull
        public Object call() {
            return load();
        }
    }
}
