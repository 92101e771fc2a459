/*
 * Holds the commander settings read from XML, so that they can be turned into runtime
 * configuration. Each field starts with a default from CommanderConfig, or NORMAL for the mode,
 * and keeps that value unless the XML has the matching element. With access type NONE, JAXB binds
 * only the annotated fields. The agent list comes from the nested agents wrapper.
 */
package com.hivemq.swarm.config.remote.xml;

import commander.CommanderMode;

import com.hivemq.swarm.config.remote.xml.commander.RemoteAgentEntity;
import com.hivemq.swarm.config.remote.xml.commander.RemoteAgentsEntity;
import com.hivemq.swarm.scenario.xml.adapters.CommanderModeAdapter;
import com.hivemq.swarm.scenario.xml.adapters.DurationAdapter;

import app.config.CommanderConfig;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * An commander configuration entity used for xml unmarshalling only.
 *
 */
@XmlRootElement(name = "commander")
@XmlAccessorType(XmlAccessType.NONE)
public class CommanderConfigEntity {

    /**
     * Created up front, so getAgents has a wrapper to read from even when the XML has no agents
     * element.
     */
    @XmlElementRef
    private @NotNull RemoteAgentsEntity agents = new RemoteAgentsEntity();
    /**
     * DurationAdapter turns the element text into the Long stored here. When the element is
     * absent, the CommanderConfig default is kept.
     */
    @XmlElement(name = "connectRetryInterval")
    @XmlJavaTypeAdapter(DurationAdapter.class)
    private @NotNull Long connectRetryInterval = CommanderConfig.DEFAULT_CONNECT_RETRY_INTERVAL;
    @XmlElement(name = "connectAttempts")
    private int connectAttempts = CommanderConfig.DEFAULT_CONNECT_ATTEMPTS;
    /**
     * CommanderModeAdapter maps the element text to a CommanderMode value. When the element is
     * absent, the mode stays NORMAL.
     */
    @XmlElement(name = "mode")
    @XmlJavaTypeAdapter(CommanderModeAdapter.class)
    private @NotNull CommanderMode mode = CommanderMode.NORMAL;

    public @NotNull List<RemoteAgentEntity> getAgents() {
        return agents.getAgents();
    }

    public long getConnectRetryInterval() {
        return connectRetryInterval;
    }

    public int getConnectAttempts() {
        return connectAttempts;
    }

    public @NotNull CommanderMode getMode() {
        return mode;
    }
}
