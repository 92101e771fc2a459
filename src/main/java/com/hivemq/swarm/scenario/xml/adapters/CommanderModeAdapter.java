/*
 * Maps a commander mode's XML text to the CommanderMode constants NORMAL and REST, and back again.
 * Unmarshal goes through parseMode and marshal through formatMode, and either one throws
 * IllegalArgumentException for any other value.
 */
package com.hivemq.swarm.scenario.xml.adapters;

import commander.CommanderMode;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;

public class CommanderModeAdapter
        extends XmlAdapter<String, CommanderMode> {
    @NotNull private static final String normalMode = "normal";
    @NotNull private static final String restMode = "rest";

    @NotNull
    public CommanderMode parseMode(@NotNull String v) {
        // Matching ignores case, while formatMode writes the lower-case constant. For example,
        // "Rest" reads as REST and is written back as "rest".
        if (normalMode.equalsIgnoreCase(v)) {
            return CommanderMode.NORMAL;
        } else
        if (restMode.equalsIgnoreCase(v)) {
            return CommanderMode.REST;
        }

        // An empty string, or any word other than the two mode names, ends up here.
        throw new IllegalArgumentException("Unknown commander mode " + v);
    }

    @NotNull
    public String formatMode(@NotNull CommanderMode mode) {
        if (mode.equals(CommanderMode.NORMAL)) {
            return normalMode;
        } else
        if (mode.equals(CommanderMode.REST)) {
            return restMode;
        }

        throw new IllegalArgumentException("Unknown commander mode " + mode);
    }

    @Override
    public @NotNull String marshal(@NotNull CommanderMode v) {
        return formatMode(v);
    }

    @Override
    public @NotNull CommanderMode unmarshal(@NotNull String v) {
        return parseMode(v);
    }
}
