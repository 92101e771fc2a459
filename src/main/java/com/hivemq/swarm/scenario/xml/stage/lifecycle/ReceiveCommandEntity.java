/*
 * Binds a <receive> command element. Only from, messagePattern, count and timeOut are read from
 * XML. subscription and waitPattern carry no JAXB annotation, so under accessor type NONE they
 * stay null until other code calls their setters. getType reports RECEIVE.
 */
package com.hivemq.swarm.scenario.xml.stage.lifecycle;

import app.action.Command;

import swarm.util.DurationParser;

import com.hivemq.swarm.scenario.xml.adapters.DurationAdapter;
import com.hivemq.swarm.scenario.xml.subscription.SubscriptionEntity;
import com.hivemq.swarm.scenario.xml.waitPattern.WaitPatternEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an XML <Receive/> element.
 */
@XmlRootElement(name = "receive")
@XmlAccessorType(XmlAccessType.NONE)
public class ReceiveCommandEntity extends CommandEntity {

    private @Nullable SubscriptionEntity subscription;

    @XmlIDREF
    @XmlAttribute(name = "from")
    private @Nullable Object from;

    /**
     * When omitted, the pattern is .*, which as a regular expression accepts any message text.
     */
    @XmlAttribute(name = "messagePattern")
    private @NotNull String messagePattern = ".*";

    @XmlAttribute(name = "count")
    private int count = 1;

    /**
     * Without the attribute the timeout stays DurationParser.NO_DURATION; getTimeOut returns it as
     * a boxed Long rather than a primitive.
     */
    @XmlAttribute(name = "timeOut")
    @XmlJavaTypeAdapter(DurationAdapter.class)
    private @NotNull Long timeOut = DurationParser.NO_DURATION;

    private @Nullable WaitPatternEntity waitPattern;

    @Override
    public @NotNull Command.CommandType getType() {
        return Command.CommandType.RECEIVE;
    }

    public @Nullable SubscriptionEntity getSubscription() {
        return subscription;
    }

    public void setSubscription(final @NotNull SubscriptionEntity subscription) {
        this.subscription = subscription;
    }

    public @NotNull String getMessagePattern() {
        return messagePattern;
    }

    public @Nullable WaitPatternEntity getWaitPattern() {
        return waitPattern;
    }

    public void setWaitPattern(final @Nullable WaitPatternEntity waitPattern) {
        this.waitPattern = waitPattern;
    }

    public @Nullable Object getFrom() {
        return from;
    }

    public int getCount() {
        return count;
    }

    public @NotNull Long getTimeOut() {
        return timeOut;
    }
}
