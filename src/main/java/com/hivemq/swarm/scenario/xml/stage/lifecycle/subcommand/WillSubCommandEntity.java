/*
 * JAXB binding for a "will" element, read only through its annotated fields because the access
 * type is NONE. Each optional attribute has a field default that holds when the attribute is
 * absent: an empty message, payload generator "static", QoS AT_MOST_ONCE, no retain and
 * messageExpiry Long.MAX_VALUE. The required topicGroup attribute is an ID reference that JAXB
 * resolves to the TopicGroupEntity whose id attribute matches. Attributes with no field mapping
 * are collected into anyAttributes.
 */
package com.hivemq.swarm.scenario.xml.stage.lifecycle.subcommand;

import swarm.util.ImmutableMaps;

import com.google.common.collect.ImmutableMap;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.swarm.scenario.xml.adapters.DurationAdapter;
import com.hivemq.swarm.scenario.xml.adapters.QosAdapter;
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

@SuppressWarnings("NullableProblems")
@XmlRootElement(name = "will")
@XmlAccessorType(XmlAccessType.NONE)
public class WillSubCommandEntity {

    @XmlAttribute(name = "message")
    private @NotNull String message = "";

    @XmlAttribute(name = "payloadGeneratorType")
    private @NotNull String payloadGeneratorType = "static";

    /**
     * QosAdapter converts the attribute text into an MqttQos value.
     */
    @XmlAttribute(name = "qos")
    @XmlJavaTypeAdapter(QosAdapter.class)
    private @NotNull MqttQos qos = MqttQos.AT_MOST_ONCE;

    @XmlAttribute(name = "retain")
    private @NotNull Boolean retain = false;

    /**
     * DurationAdapter converts the attribute text into the stored Long; Long.MAX_VALUE is kept
     * when the attribute is missing.
     */
    @XmlAttribute(name = "messageExpiry")
    @XmlJavaTypeAdapter(value = DurationAdapter.class)
    private @NotNull Long messageExpiry = Long.MAX_VALUE;

    @XmlIDREF
    @XmlAttribute(name = "topicGroup", required = true)
    private @NotNull TopicGroupEntity topicGroup;

    /**
     * Stays null unless the element carries attributes that no field maps.
     */
    @XmlAnyAttribute
    private @Nullable Map<QName, String> anyAttributes = null;

    public @NotNull String getMessage() {
        return message;
    }

    public @NotNull String getPayloadGeneratorType() {
        return payloadGeneratorType;
    }

    public @NotNull MqttQos getQos() {
        return qos;
    }

    /**
     * Unboxes the Boolean field into a primitive.
     */
    public boolean isRetain() {
        return retain;
    }

    public @NotNull Long getMessageExpiry() {
        return messageExpiry;
    }

    public @NotNull TopicGroupEntity getTopicGroup() {
        return topicGroup;
    }

    /**
     * Hands the raw QName-keyed map, possibly null, to ImmutableMaps.stringifyKeys to get String
     * keys.
     */
    public @NotNull ImmutableMap<String, String> getAnyAttributes() {
        return ImmutableMaps.stringifyKeys(anyAttributes);
    }

}
