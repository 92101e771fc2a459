/*
 * Translates the spread setting between the XML words "none" and "linear" and the RampMode
 * constants NONE and LINEAR. Unmarshal and marshal go through parseSpread and formatSpread, and
 * anything else raises IllegalArgumentException.
 */
package com.hivemq.swarm.scenario.xml.adapters;

import ramp.RampMode;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;

public class SpreadAdapter extends XmlAdapter<String, RampMode> {
  private static final String spreadNone = "none";
  private static final String spreadLinear = "linear";

  @NotNull
  public RampMode parseSpread(@NotNull String spread) {
    // The comparison is case-sensitive, unlike the commander mode adapter, so "Linear" or "NONE"
    // is rejected.
    if (spread.equals(spreadNone)) {
      return RampMode.NONE;
    } else if (spread.equals(spreadLinear)) {
      return RampMode.LINEAR;
    }

    throw new IllegalArgumentException("Unknown spread type " + spread);
  }

  @NotNull
  public String formatSpread(@NotNull RampMode spread) {
    // Writes exactly the words that parseSpread accepts, so both modes survive a round trip
    // unchanged.
    if (spread.equals(RampMode.NONE)) {
      return spreadNone;
    } else if (spread.equals(RampMode.LINEAR)) {
      return spreadLinear;
    }
    throw new IllegalArgumentException("Unknown spread type " + spread);
  }

  @Override
  public @NotNull String marshal(@NotNull RampMode v) {
    return formatSpread(v);
  }

  @Override
  public @NotNull RampMode unmarshal(@NotNull String v) {
    return parseSpread(v);
  }
}
