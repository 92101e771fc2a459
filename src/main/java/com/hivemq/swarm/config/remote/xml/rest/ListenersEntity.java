/*
 * Collects the listener definitions inside a listeners element, routing each http element to the
 * HTTP list and each https element to the HTTPS list by the root element name of the referenced
 * class. Both lists start empty, so a listeners element with only one kind, or none, still yields
 * non-null lists.
 */
package com.hivemq.swarm.config.remote.xml.rest;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "listeners")
public class ListenersEntity {

    @XmlElementRef
    private @NotNull
    List<HttpListenerEntity> httpListeners = new LinkedList<>();

    @XmlElementRef
    private @NotNull
    List<HttpsListenerEntity> httpsListeners = new LinkedList<>();

    public static @NotNull
    ListenersEntity create() {
        return new ListenersEntity();
    }

    public @NotNull List<HttpListenerEntity> getHttpListeners() {
        return httpListeners;
    }

    public @NotNull List<HttpsListenerEntity> getHttpsListeners() {
        return httpsListeners;
    }
}
