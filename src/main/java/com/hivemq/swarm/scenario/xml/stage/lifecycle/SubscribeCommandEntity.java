/*
 * Binds a subscribe XML element to a JAXB entity naming the targets to subscribe to, the QoS and
 * an acknowledgement delay. JAXB resolves the to attribute through IDREF. The subscriptions list
 * is not read from XML at all and holds entries only after setSubscriptions supplies them.
 */
package com.hivemq.swarm.scenario.xml.stage.lifecycle;

import app.action.Command;

import com.google.common.annotations.VisibleForTesting;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.swarm.scenario.xml.adapters.DurationAdapter;
import com.hivemq.swarm.scenario.xml.adapters.QosAdapter;
import com.hivemq.swarm.scenario.xml.subscription.SubscriptionEntity;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an XML <Subscribe/> element.
 */
@XmlRootElement(name = "subscribe")
@XmlAccessorType(XmlAccessType.NONE)
public class SubscribeCommandEntity extends CommandEntity {

    /**
     * Space-separated ids resolved by JAXB to the objects carrying those XmlIDs; typed as Object
     * because the referenced elements are not limited to one class.
     */
    @XmlIDREF
    @XmlAttribute(name = "to", required = true)
    private @NotNull List<Object> to;

    /**
     * Has no annotation, so under access type NONE JAXB never fills it; it starts empty and is
     * swapped out whole by setSubscriptions.
     */
    private @NotNull List<SubscriptionEntity> subscriptions = new LinkedList<>();

    /**
     * QosAdapter converts the attribute text; EXACTLY_ONCE is kept when the attribute is absent.
     */
    @XmlAttribute(name = "qos")
    @XmlJavaTypeAdapter(QosAdapter.class)
    private @NotNull MqttQos qos = MqttQos.EXACTLY_ONCE;

    /**
     * Converted by DurationAdapter and 0 when absent; setAckDelay lets code outside unmarshalling
     * replace it.
     */
    @XmlAttribute(name = "ackDelay")
    @XmlJavaTypeAdapter(DurationAdapter.class)
    private @NotNull Long ackDelay = 0L;

    public @NotNull List<SubscriptionEntity> getSubscriptions() {
        return subscriptions;
    }

    public @NotNull MqttQos getQos() {
        return qos;
    }

    public long getAckDelay() {
        return ackDelay;
    }

    public void setAckDelay(final long ackDelay) {
        this.ackDelay = ackDelay;
    }

    @Override
    public @NotNull Command.CommandType getType() {
        return Command.CommandType.SUBSCRIBE;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes show
     * through getSubscriptions.
     */
    public void setSubscriptions(final @NotNull List<SubscriptionEntity> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public @NotNull List<Object> getTo() {
        return to;
    }

    @VisibleForTesting
    public void setQos(@NotNull final MqttQos qos) {
        this.qos = qos;
    }
}
