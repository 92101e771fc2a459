/*
 * Binds a disconnect XML element to a JAXB entity whose only setting is the disconnect method, and
 * reports DISCONNECT as its command type.
 */
package com.hivemq.swarm.scenario.xml.stage.lifecycle;

import app.action.Command;
import app.action.DisconnectMethod;

import com.hivemq.swarm.scenario.xml.adapters.DisconnectMethodAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an XML <Disconnect/> element.
 */
@XmlRootElement(name = "disconnect")
@XmlAccessorType(XmlAccessType.NONE)
public class DisconnectCommandEntity extends CommandEntity {

    /**
     * DisconnectMethodAdapter converts the attribute text into a DisconnectMethod;
     * WITH_DISCONNECT_MESSAGE applies when the attribute is missing.
     */
    @XmlAttribute(name = "method")
    @XmlJavaTypeAdapter(DisconnectMethodAdapter.class)
    private @NotNull DisconnectMethod method = DisconnectMethod.WITH_DISCONNECT_MESSAGE;

    @Override
    public @NotNull Command.CommandType getType() {
        return Command.CommandType.DISCONNECT;
    }

    public @NotNull DisconnectMethod getMethod() {
        return method;
    }
}
