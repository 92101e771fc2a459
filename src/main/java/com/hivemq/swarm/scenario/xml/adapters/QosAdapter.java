/*
 * Converts a QoS level between its numeric XML text and MqttQos. Parsing reads the text as an int
 * and looks the level up by that code, and marshal writes the code back as a decimal string.
 */
package com.hivemq.swarm.scenario.xml.adapters;

import com.hivemq.client.mqtt.datatypes.MqttQos;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;

public class QosAdapter
        extends XmlAdapter<String, MqttQos> {
    @NotNull
    public MqttQos parseQos(@NotNull String v) {
        // Non-numeric text such as "one" makes parseInt throw NumberFormatException. A number with
        // no matching level, for example 3, makes fromCode return null, which is reported below.
        MqttQos qos = MqttQos.fromCode(Integer.parseInt(v));
        if (qos == null) {
            throw new IllegalArgumentException("Invalid QoS specified: " + v);
        }

        return qos;
    }

    @NotNull
    public String formatQos(@NotNull MqttQos qos) {
        return Integer.toString(qos.getCode());
    }

    @Override
    public @NotNull String marshal(@NotNull MqttQos v) {
        return formatQos(v);
    }

    @Override
    public @NotNull MqttQos unmarshal(@NotNull String v) {
        return parseQos(v);
    }
}
