package com.hivemq.swarm.scenario.xml.stage.lifecycle;

import app.action.Command;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a generic command in a Lifecycle.
 */
public abstract class CommandEntity {

    public abstract @NotNull Command.CommandType getType();
}
