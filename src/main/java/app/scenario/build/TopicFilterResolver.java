/*
 * Converts subscription entities into TopicFilter objects. A subscription with a topic group
 * either becomes one wildcard filter, derived by toWildcardFilter from the group's topic name
 * pattern, or keeps the pattern, offset and count. A subscription without a topic group uses its
 * literal topic filter.
 */
package app.scenario.build;

import topic.TopicFilter;

import com.google.common.collect.ImmutableList;
import com.hivemq.swarm.scenario.xml.subscription.SubscriptionEntity;
import com.mifmif.common.regex.Generex;

import java.util.List;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopicFilterResolver {

    private static final @NotNull Logger LOG = LoggerFactory.getLogger(TopicFilterResolver.class);

    public TopicFilterResolver() {

    }

    static @NotNull String toWildcardFilter(final @NotNull String topicNamePattern) {
        // String.split drops trailing empty strings, so a trailing slash is lost when splitting
        // and is added back at the end.
        final boolean pattenEndsWithSlash = topicNamePattern.endsWith("/");
        final String[] tokens = topicNamePattern.split("/");

        // levels that do not match exactly one topic name become single-level wildcards
        for (int i = 0; i < tokens.length; i++) {
            Generex generex = new Generex(tokens[i]);
            // Each level is read as a regular expression: "topic/[0-9]/data" becomes
            // "topic/+/data", because "topic" matches one string and [0-9] matches ten.
            if (generex.isInfinite() || generex.matchedStringsSize() != 1) {
                tokens[i] = "+";
            }
        }
        final StringJoiner stringJoiner = new StringJoiner("/");
        for (String token : tokens)
            stringJoiner.add(token);

        final String filter = (pattenEndsWithSlash) ? stringJoiner.toString() + "/" : stringJoiner.toString();

        LOG.debug("expanded topic name pattern: {} to topic filter containing wild cards: {}", topicNamePattern, filter);

        return filter;
    }

    private static @NotNull TopicFilter toSubscriptionFilter(final @NotNull SubscriptionEntity subscriptionEntity) {
        var topicGroup = subscriptionEntity.getTopicGroup();
        var builder = TopicFilter.builder();
        if (topicGroup != null) {
            // Wildcard mode collapses the group's many topic names into one filter; otherwise the
            // pattern, offset and count are passed on for the individual topics.
            if (subscriptionEntity.isWildCard()) {
                builder.setFilter(toWildcardFilter(topicGroup.getTopicNamePattern()));
            } else {
                builder.setPattern(topicGroup.getTopicNamePattern());
                builder.setPatternOffset(topicGroup.getTopicNamePatternOffset());
                builder.setTopicCount(topicGroup.getCount());
            }
        } else {
            builder.setFilter(subscriptionEntity.getTopicFilter());
        }
        return builder.build();
    }

    public static @NotNull ImmutableList<TopicFilter> toSubscriptionFilters(final @NotNull List<SubscriptionEntity> subscriptions) {
        var builder = ImmutableList.<TopicFilter>builder();
        // Builds one filter per subscription, in input order; an empty list gives an empty result.
        for (SubscriptionEntity subscription : subscriptions) {
            builder.add(toSubscriptionFilter(subscription));
        }
        return builder.build();
    }

}
