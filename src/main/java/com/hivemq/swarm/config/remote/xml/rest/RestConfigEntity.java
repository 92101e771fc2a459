/*
 * Binds the rest element: a global enabled flag, defaulting to false, and a nested listeners
 * element whose HTTP and HTTPS lists the getters expose directly. The listeners wrapper is created
 * empty, so both getters return empty lists rather than null when the rest element has no
 * listeners.
 */
package com.hivemq.swarm.config.remote.xml.rest;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

/**
 * Rest configuration entity used for xml unmarshalling only.
 *
 **/
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "rest")
public class RestConfigEntity {
    @XmlElement(name = "enabled", defaultValue = "false")
    private boolean enabled = false;

    @XmlElementRef
    private @NotNull ListenersEntity listeners = ListenersEntity.create();

    public @NotNull List<HttpListenerEntity> getHttpListeners() {
        return listeners.getHttpListeners();
    }

    public @NotNull List<HttpsListenerEntity> getHttpsListeners() {
        return listeners.getHttpsListeners();
    }

    public boolean isEnabled() {
        return enabled;
    }
}
