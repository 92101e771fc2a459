/*
 * Base JAXB mapping for a broker element. Because the accessor type is NONE, only annotated fields
 * are bound. It holds the id, address and transport, converts the transport text through
 * TransportAdapter, and leaves storing and binding the port to subclasses through abstract
 * accessors.
 */
package com.hivemq.swarm.scenario.xml.broker;

import app.scenario.model.Broker;

import com.hivemq.swarm.scenario.xml.adapters.TransportAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

@XmlAccessorType(XmlAccessType.NONE)
public abstract class BrokerEntity {
    /**
     * XmlID makes this attribute the target of IDREF references elsewhere in the same document, so
     * each broker id must be unique within it.
     */
    @XmlID
    @XmlAttribute(name = "id", required = true)
    private @NotNull String brokerId;

    @XmlElement(name = "address", required = true)
    private @NotNull String address;

    /**
     * The field initializer keeps TCP when the transport element is missing, because JAXB leaves
     * fields it finds no content for untouched.
     */
    @XmlElement(name = "transport", defaultValue = "TCP")
    @XmlJavaTypeAdapter(TransportAdapter.class)
    private @NotNull Broker.Transport transport = Broker.Transport.TCP;

    public @NotNull String getBrokerId() {
        return brokerId;
    }

    public @NotNull String getAddress() {
        return address;
    }

    public @NotNull Broker.Transport getTransport() {
        return transport;
    }

    /**
     * This class has no mapped port field, so each subclass decides how the port is stored and
     * bound.
     */
    public abstract int getPort();

    public abstract void setPort(final int port);
}
