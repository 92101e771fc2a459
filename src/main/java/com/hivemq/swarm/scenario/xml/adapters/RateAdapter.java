/*
 * Reads a rate from the XML as a Long interval through DurationParser.parseRateInterval during
 * unmarshalling. Marshalling returns through formatRate, whose output does not depend on the
 * value.
 */
package com.hivemq.swarm.scenario.xml.adapters;

import swarm.util.DurationParser;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;

public class RateAdapter
        extends XmlAdapter<String, Long> {
  @NotNull
  public Long parseRate(@NotNull String v) {
    // DurationParser defines how a rate string becomes an interval and what unit that interval
    // has.
    return DurationParser.parseRateInterval(v);
  }

  @NotNull
  public String formatRate(@NotNull Long rate) {
    // formatting is not supported, a fixed placeholder is returned
    return "undefined";
  }

  @Override
  public @NotNull String marshal(@NotNull Long v) {
    return formatRate(v);
  }

  @Override
  public @NotNull Long unmarshal(@NotNull String v) {
    return parseRate(v);
  }
}
