/*
 * Binds the root swarm element of the configuration, gathering the optional commander, agent, REST
 * and metrics sections into one object. Any section absent from the XML stays null, so callers
 * must check each getter's result for null before use.
 */
package com.hivemq.swarm.config.remote.xml;

import com.hivemq.swarm.config.remote.xml.metrics.MetricsConfigEntity;
import com.hivemq.swarm.config.remote.xml.rest.RestConfigEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

/**
 * Swarm configuration entity used for xml unmarshalling only.
 *
 */
@XmlRootElement(name = "swarm")
@XmlAccessorType(XmlAccessType.NONE)
public class SwarmConfigEntity {

    /**
     * An element reference binds by the root element name declared on the referenced class, not by
     * a name given here, so renaming that class's root element changes which child fills this
     * field.
     */
    @XmlElementRef(required = false)
    private @Nullable
    CommanderConfigEntity commander;

    @XmlElementRef(required = false)
    private @Nullable
    AgentConfigEntity agent;

    @XmlElementRef(required = false)
    private @Nullable
    RestConfigEntity rest;

    @XmlElementRef(required = false)
    private @Nullable
    MetricsConfigEntity metrics;

    public @Nullable CommanderConfigEntity getCommander() {
        return commander;
    }

    public @Nullable AgentConfigEntity getAgent() {
        return agent;
    }

    public @Nullable RestConfigEntity getRest() {
        return rest;
    }

    public @Nullable MetricsConfigEntity getMetrics() {
        return metrics;
    }

}
