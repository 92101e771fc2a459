/*
 * Binds a <for> element that groups further commands. times and rate come from attributes, and
 * child command elements are collected in order into commands. Because the list holds any
 * CommandEntity, nested <for> elements are accepted too. getType reports FOR.
 */
package com.hivemq.swarm.scenario.xml.stage.lifecycle;

import app.action.Command;

import swarm.util.DurationParser;

import com.hivemq.swarm.scenario.xml.adapters.RateAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an XML <For/> element.
 */
@XmlRootElement(name = "for")
@XmlAccessorType(XmlAccessType.NONE)
public class ForCommandEntity extends CommandEntity {

    /**
     * Defaults to 1 when the attribute is absent; no range check is made here, so zero or negative
     * values pass through unchanged.
     */
    @XmlAttribute(name = "times")
    private int times = 1;

    @XmlAttribute(name = "rate")
    @XmlJavaTypeAdapter(RateAdapter.class)
    private @NotNull Long rate = DurationParser.NO_RATE;

    @XmlElementRef
    private final @NotNull List<CommandEntity> commands = new ArrayList<>();

    public int getTimes() {
        return times;
    }

    public long getRate() {
        return rate;
    }

    public @NotNull List<CommandEntity> getCommands() {
        return commands;
    }

    @Override
    public @NotNull Command.CommandType getType() {
        return Command.CommandType.FOR;
    }
}
