package com.hivemq.swarm.config.remote.xml.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "http")
public class HttpListenerEntity {
    /**
     * The field initializers cover elements that are absent. The defaultValue attributes hold the
     * same values.
     */
    @XmlElement(name = "enabled", defaultValue = "false")
    private boolean enabled = false;
    @XmlElement(name = "bindAddress", defaultValue = "0.0.0.0")
    private @NotNull String bindAddress = "0.0.0.0";
    @XmlElement(name = "bindPort", defaultValue = "8080")
    private @NotNull Integer bindPort = 8080;

    public boolean isEnabled() {
        return enabled;
    }

    public @NotNull String getBindAddress() {
        return bindAddress;
    }

    /**
     * Auto-unboxes the Integer field to return an int.
     */
    public int getBindPort() {
        return bindPort;
    }
}
