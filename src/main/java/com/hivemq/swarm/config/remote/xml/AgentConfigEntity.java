/*
 * Holds the agent's listening address and port as read from an agent XML element. Only annotated
 * fields are bound, and the bind address keeps "localhost" when its element is absent.
 */
package com.hivemq.swarm.config.remote.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

/**
 * An agent configuration entity used for xml unmarshalling only.
 *
 */
@XmlRootElement(name = "agent")
@XmlAccessorType(XmlAccessType.NONE)
public class AgentConfigEntity {

    @XmlElement(name = "bindAddress", defaultValue = "localhost")
    private @NotNull String bindAddress = "localhost";
    /**
     * Marked required, but it has no initializer, so an agent element without bindPort leaves this
     * int at 0.
     */
    @XmlElement(name = "bindPort", required = true)
    private int bindPort;

    public @NotNull String getBindAddress() {
        return bindAddress;
    }

    public int getBindPort() {
        return bindPort;
    }
}
