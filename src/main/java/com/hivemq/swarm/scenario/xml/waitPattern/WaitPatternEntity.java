/*
 * Immutable holder pairing a required pattern string with an optional SubscriptionEntity and an
 * optional match value. It carries no JAXB annotations, so it is built only through its
 * constructor, which stores all three values as given. Either optional value may be null.
 */
package com.hivemq.swarm.scenario.xml.waitPattern;

import com.hivemq.swarm.scenario.xml.subscription.SubscriptionEntity;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class WaitPatternEntity {

    private final @NotNull String pattern;

    private final @Nullable SubscriptionEntity subscription;

    private final @Nullable String matchValue;

    public WaitPatternEntity(
            final @NotNull String pattern,
            final @Nullable SubscriptionEntity subscription,
            final @Nullable String matchValue) {

        this.pattern = pattern;
        this.subscription = subscription;
        this.matchValue = matchValue;

    }

    public @NotNull String getPattern() {
        return pattern;
    }

    public @Nullable SubscriptionEntity getSubscription() {
        return subscription;
    }

    public @Nullable String getMatchValue() {
        return matchValue;
    }

}
