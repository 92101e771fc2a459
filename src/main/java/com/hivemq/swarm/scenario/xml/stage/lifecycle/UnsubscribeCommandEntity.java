/*
 * Binds an unsubscribe XML element to a JAXB entity that uses IDREF to name the targets to
 * unsubscribe from, and reports UNSUBSCRIBE as its command type.
 */
package com.hivemq.swarm.scenario.xml.stage.lifecycle;

import app.action.Command;

import com.google.common.annotations.VisibleForTesting;
import com.hivemq.swarm.scenario.xml.subscription.SubscriptionEntity;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an XML <Unsubscribe/> element.
 */
@XmlRootElement(name = "unsubscribe")
@XmlAccessorType(XmlAccessType.NONE)
public class UnsubscribeCommandEntity extends CommandEntity {

    /**
     * Unannotated under access type NONE, so unmarshalling leaves it empty; it is filled only
     * through setSubscriptions.
     */
    private @NotNull List<SubscriptionEntity> subscriptions = new LinkedList<>();

    /**
     * JAXB resolves the space-separated ids to the objects of any class carrying those XmlIDs.
     */
    @XmlIDREF
    @XmlAttribute(name = "from", required = true)
    private @NotNull List<Object> from;

    public @NotNull List<SubscriptionEntity> getSubscriptions() {
        return subscriptions;
    }

    public @NotNull List<Object> getFrom() {
        return from;
    }

    @Override
    public @NotNull Command.CommandType getType() {
        return Command.CommandType.UNSUBSCRIBE;
    }

    /**
     * Keeps the caller's list reference rather than copying it, so getSubscriptions returns that
     * same list.
     */
    @VisibleForTesting
    public void setSubscriptions(final @NotNull List<SubscriptionEntity> subscriptions) {
        this.subscriptions = subscriptions;
    }
}
