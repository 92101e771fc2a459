/*
 * Binds a <delay> command element. DurationAdapter turns the duration attribute into a long, and
 * SpreadAdapter turns the optional spread attribute into a RampMode. getType marks the entity as
 * DELAY so callers can dispatch on it.
 */
package com.hivemq.swarm.scenario.xml.stage.lifecycle;

import app.action.Command;

import swarm.util.DurationParser;

import com.hivemq.swarm.scenario.xml.adapters.DurationAdapter;
import com.hivemq.swarm.scenario.xml.adapters.SpreadAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

import ramp.RampMode;

/**
 * Represents an XML <Delay/> element.
 */
@XmlRootElement(name = "delay")
@XmlAccessorType(XmlAccessType.NONE)
public class DelayCommandEntity extends CommandEntity {

    @XmlAttribute(name = "duration", required = true)
    @XmlJavaTypeAdapter(DurationAdapter.class)
    private @NotNull Long duration = DurationParser.NO_DURATION;

    /**
     * Optional: when the attribute is absent, the initializer value RampMode.NONE stays, because
     * JAXB only writes fields whose attribute is present.
     */
    @XmlAttribute(name = "spread")
    @XmlJavaTypeAdapter(SpreadAdapter.class)
    private @NotNull RampMode spread = RampMode.NONE;

    public long getDuration() {
        return duration;
    }

    public @NotNull RampMode getSpread() {
        return spread;
    }

    @Override
    public @NotNull Command.CommandType getType() {
        return Command.CommandType.DELAY;
    }
}
