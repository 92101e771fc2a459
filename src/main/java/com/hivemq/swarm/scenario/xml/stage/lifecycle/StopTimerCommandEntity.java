/*
 * Binds a <stopTimer> element, whose required id attribute names the timer, and reports STOP_TIMER
 * from getType.
 */
package com.hivemq.swarm.scenario.xml.stage.lifecycle;

import app.action.Command;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an XML <StopTimer/> element.
 */
@XmlRootElement(name = "stopTimer")
@XmlAccessorType(XmlAccessType.NONE)
public class StopTimerCommandEntity extends CommandEntity {

    /**
     * Has no initializer, so it is null until unmarshalling sets it from the attribute.
     */
    @XmlAttribute(name = "id", required = true)
    private @NotNull String id;

    @Override
    public @NotNull Command.CommandType getType() {
        return Command.CommandType.STOP_TIMER;
    }

    public @NotNull String getId() {
        return id;
    }
}
