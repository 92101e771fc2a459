package com.hivemq.swarm.scenario.xml.adapters;

import parser.DurationParser;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;

public class RateAdapter
        extends XmlAdapter {
  @NotNull
  public Long parseRate(@NotNull String v) {
    return DurationParser.parseRate(v);
  }

  @NotNull
  public String formatRate(@NotNull Long rate) {
    // formatting is not supported, a fixed placeholder is returned
    return "undefined";
  }

  @Override
  public @NotNull Object marshal(@NotNull Object v) {
    return formatRate((Long) v);
  }

  @Override
  public @NotNull Object unmarshal(@NotNull Object v) {
    return parseRate((String) v);
  }
}
