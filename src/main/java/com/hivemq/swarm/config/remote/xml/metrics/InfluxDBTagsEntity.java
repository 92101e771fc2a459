/*
 * Gathers the influxDBTag elements inside an influxDBTags element into a list in document order.
 * The list is created empty, so the getter returns an empty list rather than null when no tags
 * appear, and create supplies such an empty container.
 */
package com.hivemq.swarm.config.remote.xml.metrics;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name="influxDBTags")
public class InfluxDBTagsEntity {
    private @NotNull @XmlElementRef List<InfluxDBTagEntity> tags = new LinkedList<>();

    public @NotNull List<InfluxDBTagEntity> getTags() {
        return tags;
    }

    public static @NotNull InfluxDBTagsEntity create() {
        return new InfluxDBTagsEntity();
    }
}
