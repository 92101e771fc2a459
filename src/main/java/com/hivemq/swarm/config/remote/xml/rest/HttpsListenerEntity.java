package com.hivemq.swarm.config.remote.xml.rest;

import com.hivemq.swarm.config.remote.xml.tls.TlsEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "https")
public class HttpsListenerEntity {
    @XmlElement(name = "enabled", defaultValue = "false")
    private boolean enabled = false;
    @XmlElement(name = "bindAddress", defaultValue = "0.0.0.0")
    private @NotNull String bindAddress = "0.0.0.0";
    @XmlElement(name = "bindPort", defaultValue = "9090")
    private @NotNull Integer bindPort = 9090;
    /**
     * Optional and without an initializer, so it stays null when the https element has no TLS
     * child.
     */
    @XmlElementRef(required = false)
    private @NotNull TlsEntity tls;

    public @NotNull TlsEntity getTls() {
        return tls;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public @NotNull String getBindAddress() {
        return bindAddress;
    }

    public int getBindPort() {
        return bindPort;
    }
}
