/*
 * Binds one key/value pair from an influxDBTag element, used as an extra tag in the metrics
 * configuration.
 */
package com.hivemq.swarm.config.remote.xml.metrics;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name="influxDBTag")
public class InfluxDBTagEntity {
    /**
     * Both fields are marked required but have no initializer, so a missing key or value element
     * leaves the field null.
     */
    private @NotNull @XmlElement(name="key", required = true) String key;
    private @NotNull @XmlElement(name="value", required = true) String value;

    public @NotNull String getKey() {
        return key;
    }

    public @NotNull String getValue() {
        return value;
    }
}
