/*
 * Collects every agent element inside an agents element into a list, in document order. The list
 * starts empty, so a document without agent entries yields an empty list rather than null, and
 * create returns such an empty container.
 */
package com.hivemq.swarm.config.remote.xml.commander;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

/**
 * Remote agent's configuration entity used for xml unmarshalling only.
 *
 */
@XmlRootElement(name = "agents")
public class RemoteAgentsEntity {
    private @NotNull @XmlElementRef
    List<RemoteAgentEntity> agents = new LinkedList<>();

    public @NotNull List<RemoteAgentEntity> getAgents() {
        return agents;
    }

    public static @NotNull RemoteAgentsEntity create() {
        return new RemoteAgentsEntity();
    }
}
