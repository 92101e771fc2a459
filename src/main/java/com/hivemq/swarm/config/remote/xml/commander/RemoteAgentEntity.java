/*
 * Binds the host and port of one remote agent from an agent element listed under agents.
 */
package com.hivemq.swarm.config.remote.xml.commander;

import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

/**
 * A remote agent configuration entity used for xml unmarshalling only.
 *
 */
@XmlRootElement(name = "agent")
@XmlAccessorType
public class RemoteAgentEntity {

    /**
     * No initializer, so a missing port element leaves 0 here.
     */
    private @XmlElement(name = "port")
    int port;
    /**
     * Stays null when the host element is absent, since no default is assigned.
     */
    private @XmlElement(name = "host")
    @NotNull
    String host;

    public @NotNull String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
