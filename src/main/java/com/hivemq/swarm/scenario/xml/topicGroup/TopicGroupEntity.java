/*
 * JAXB binding for a "topicGroup" element. Its required id attribute is registered as an XML ID,
 * so subscriptions and will sub-commands can refer to it by reference. It holds a required topic
 * name pattern, an offset that defaults to 0 and a count that defaults to 1. The setters exist for
 * tests.
 */
package com.hivemq.swarm.scenario.xml.topicGroup;

import com.google.common.annotations.VisibleForTesting;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("NullableProblems")
@XmlRootElement(name = "topicGroup")
@XmlAccessorType(XmlAccessType.NONE)
public class TopicGroupEntity {

    @XmlID
    @XmlAttribute(name = "id", required = true)
    private @NotNull String id;

    @XmlElement(name = "topicNamePattern", required = true)
    private @NotNull String topicNamePattern;

    /**
     * Boxed Integer, so getTopicNamePatternOffset unboxes it.
     */
    @XmlElement(name = "topicNamePatternOffset")
    private @NotNull Integer topicNamePatternOffset = 0;

    /**
     * The field initializer supplies 1 when the count element is missing.
     */
    @XmlElement(name = "count", defaultValue = "1")
    private int count = 1;

    public @NotNull String getId() {
        return id;
    }

    public @NotNull String getTopicNamePattern() {
        return topicNamePattern;
    }

    public int getCount() {
        return count;
    }

    public int getTopicNamePatternOffset() {
        return topicNamePatternOffset;
    }

    @VisibleForTesting
    public void setId(final @NotNull String id) {
        this.id = id;
    }

    @VisibleForTesting
    public void setTopicNamePattern(final @NotNull String topicNamePattern) {
        this.topicNamePattern = topicNamePattern;
    }

    @VisibleForTesting
    public void setCount(int count) {
        this.count = count;
    }

}
