package com.hivemq.swarm.scenario.xml.adapters;

import parser.DurationParser;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;

public class DurationAdapter
        extends XmlAdapter {
  @NotNull
  public Long parseDuration(@NotNull String v) {
    return DurationParser.parseDuration(v);
  }

  @NotNull
  public String formatDuration(@NotNull Long duration) {
    // formatting is not supported, a fixed placeholder is returned
    return "undefined";
  }

  @Override
  public @NotNull Object marshal(@NotNull Object v) {
    return formatDuration((Long) v);
  }

  @Override
  public @NotNull Object unmarshal(@NotNull Object v) {
    return parseDuration((String) v);
  }
}
