/*
 * Maps the XML values "3" and "5" to MqttVersion.MQTT_3_1_1 and MQTT_5_0, and back again. Marshal
 * and unmarshal hand off to formatVersion and parseVersion, and any other input in either
 * direction raises IllegalArgumentException.
 */
package com.hivemq.swarm.scenario.xml.adapters;

import com.hivemq.client.mqtt.MqttVersion;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;

public class MqttVersionAdapter
        extends XmlAdapter<String, MqttVersion> {
  private static final String mqttV3Name = "3";
  private static final String mqttV5Name = "5";

  @NotNull
  public MqttVersion parseVersion(@NotNull String v) {
    // The match is exact, so "5.0", " 5" or "v5" are rejected rather than read as version 5.
    if (mqttV5Name.equals(v)) {
      return MqttVersion.MQTT_5_0;
    } else
    if (mqttV3Name.equals(v)) {
      return MqttVersion.MQTT_3_1_1;
    }

    throw new IllegalArgumentException("Unknown MQTT version " + v);
  }

  @NotNull
  public String formatVersion(@NotNull MqttVersion version) {
    // "3" stands for 3.1.1, so the value survives a round trip: MQTT_3_1_1 is written as "3",
    // which reads back as MQTT_3_1_1.
    if (version.equals(MqttVersion.MQTT_3_1_1)) {
      return mqttV3Name;
    } else
    if (version.equals(MqttVersion.MQTT_5_0)) {
      return mqttV5Name;
    }
    throw new IllegalArgumentException("Unknown MQTT version " + version);
  }

  @Override
  public @NotNull String marshal(@NotNull MqttVersion v) {
    return formatVersion(v);
  }

  @Override
  public @NotNull MqttVersion unmarshal(@NotNull String v) {
    return parseVersion(v);
  }
}
