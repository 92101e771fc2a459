/*
 * Turns a duration string from the XML into a Long through DurationParser.parseDuration when
 * unmarshalling. Marshalling goes through formatDuration, whose output does not depend on the
 * value.
 */
package com.hivemq.swarm.scenario.xml.adapters;

import swarm.util.DurationParser;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;

public class DurationAdapter
        extends XmlAdapter<String, Long> {
  @NotNull
  public Long parseDuration(@NotNull String v) {
    // DurationParser sets both the accepted syntax and the unit of the returned Long.
    return DurationParser.parseDuration(v);
  }

  @NotNull
  public String formatDuration(@NotNull Long duration) {
    // formatting is not supported, a fixed placeholder is returned
    return "undefined";
  }

  @Override
  public @NotNull String marshal(@NotNull Long v) {
    return formatDuration(v);
  }

  @Override
  public @NotNull Long unmarshal(@NotNull String v) {
    return parseDuration(v);
  }
}
