/*
 * Binds a <publish> command element. Every attribute except topicGroup is optional and keeps its
 * field initializer when missing. Adapters turn the rate, qos and messageExpiry text into typed
 * values, and topicGroup is an IDREF that JAXB resolves to the TopicGroupEntity with that ID.
 * Attributes not bound to any field are kept in extraAttributes and exposed with String keys.
 * getType reports PUBLISH.
 */
package com.hivemq.swarm.scenario.xml.stage.lifecycle;

import app.action.Command;

import swarm.util.DurationParser;
import swarm.util.ImmutableMaps;

import com.google.common.collect.ImmutableMap;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.swarm.scenario.xml.adapters.DurationAdapter;
import com.hivemq.swarm.scenario.xml.adapters.QosAdapter;
import com.hivemq.swarm.scenario.xml.adapters.RateAdapter;
import com.hivemq.swarm.scenario.xml.topicGroup.TopicGroupEntity;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an XML <Publish/> element.
 */
@XmlRootElement(name = "publish")
@XmlAccessorType(XmlAccessType.NONE)
public class PublishCommandEntity extends CommandEntity {

    @XmlIDREF
    @XmlAttribute(name = "topicGroup", required = true)
    private @NotNull TopicGroupEntity topicGroup;

    @XmlAttribute(name = "message")
    private @NotNull String message = "";

    @XmlAttribute(name = "payloadGeneratorType")
    private @NotNull String payloadGeneratorType = "static";

    @XmlAttribute(name = "rate")
    @XmlJavaTypeAdapter(RateAdapter.class)
    private @NotNull Long rate = DurationParser.NO_RATE;

    @XmlAttribute(name = "qos")
    @XmlJavaTypeAdapter(QosAdapter.class)
    private @NotNull MqttQos qos = MqttQos.AT_MOST_ONCE;

    @XmlAttribute(name = "count")
    private long count = 1L;

    @XmlAttribute(name = "waitForAck")
    private boolean waitForAck = false;

    @XmlAttribute(name = "retain")
    private boolean retain = false;

    /**
     * Defaults to Long.MAX_VALUE, not the DurationParser.NO_DURATION used by the duration fields
     * of the other entities, and getMessageExpiry returns it as a boxed Long rather than a
     * primitive.
     */
    @XmlAttribute(name = "messageExpiry")
    @XmlJavaTypeAdapter(DurationAdapter.class)
    private @NotNull Long messageExpiry = Long.MAX_VALUE;

    /**
     * Collects every attribute of the element that no annotated field binds, keyed by its
     * qualified name, so settings outside the fixed set above still reach the caller.
     */
    @XmlAnyAttribute
    private @Nullable Map<QName, String> extraAttributes = null;

    public @NotNull TopicGroupEntity getTopicGroup() {
        return topicGroup;
    }

    public @NotNull String getMessage() {
        return message;
    }

    public long getRate() {
        return rate;
    }

    public @NotNull MqttQos getQos() {
        return qos;
    }

    public long getCount() {
        return count;
    }

    public boolean isWaitForAck() {
        return waitForAck;
    }

    public boolean isRetain() {
        return retain;
    }

    public @NotNull Long getMessageExpiry() {
        return messageExpiry;
    }

    public @NotNull String getPayloadGeneratorType() {
        return payloadGeneratorType;
    }

    @Override
    public @NotNull Command.CommandType getType() {
        return Command.CommandType.PUBLISH;
    }

    /**
     * Converts the QName keys to plain strings through ImmutableMaps.stringifyKeys and returns an
     * ImmutableMap, so callers cannot change the stored attributes through the result.
     */
    public @NotNull ImmutableMap<String, String> getExtraAttributes() {
        return ImmutableMaps.stringifyKeys(extraAttributes);
    }
}
