/*
 * JAXB binding for a "subscription" element with a required id and optional topicGroup, wildCard
 * and topicFilter child elements. The id is registered as an XML ID, so other elements can point
 * to it by reference. The topicGroup child is itself an ID reference that JAXB resolves to the
 * matching TopicGroupEntity. The setters exist for tests.
 */
package com.hivemq.swarm.scenario.xml.subscription;

import com.google.common.annotations.VisibleForTesting;
import com.hivemq.swarm.scenario.xml.topicGroup.TopicGroupEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("NullableProblems")
@XmlRootElement(name = "subscription")
@XmlAccessorType(XmlAccessType.NONE)
public class SubscriptionEntity {

    @XmlID
    @XmlAttribute(name = "id", required = true)
    private @NotNull String id;

    /**
     * Left null when the element has no topicGroup child.
     */
    @XmlIDREF
    @XmlElement(name = "topicGroup")
    private @Nullable TopicGroupEntity topicGroup = null;

    /**
     * Defaults to false when the wildCard child is missing.
     */
    @XmlElement(name = "wildCard")
    private boolean wildCard = false;

    @XmlElement(name = "topicFilter")
    private @Nullable String topicFilter = null;

    /**
     * The no-argument constructor lets JAXB instantiate the class; id stays null until
     * unmarshalling or setId fills it.
     */
    public SubscriptionEntity() {

    }

    /**
     * Sets only id and topicGroup; wildCard and topicFilter keep their defaults of false and null.
     */
    public SubscriptionEntity(final @NotNull String id, final @Nullable TopicGroupEntity topicGroup) {
        this.id = id;
        this.topicGroup = topicGroup;
    }

    public @NotNull String getId() {
        return id;
    }

    public @Nullable TopicGroupEntity getTopicGroup() {
        return topicGroup;
    }

    public boolean isWildCard() {
        return wildCard;
    }

    public @Nullable String getTopicFilter() {
        return topicFilter;
    }

    @VisibleForTesting
    public void setId(final @NotNull String id) {
        this.id = id;
    }

    @VisibleForTesting
    public void setTopicGroup(final @Nullable TopicGroupEntity topicGroup) {
        this.topicGroup = topicGroup;
    }

    @VisibleForTesting
    public void setWildCard(boolean wildCard) {
        this.wildCard = wildCard;
    }

    @VisibleForTesting
    public void setTopicFilter(final @Nullable String topicFilter) {
        this.topicFilter = topicFilter;
    }

}
