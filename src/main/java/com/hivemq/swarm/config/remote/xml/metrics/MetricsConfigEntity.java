/*
 * Binds the metrics element that configures reporting to InfluxDB: connection strings, a prefix,
 * extra tags and a reporting interval. The three connection strings stay null when omitted, while
 * prefix, tags and interval fall back to their field initializers. The tags wrapper is hidden so
 * callers get its list directly, and the interval is stored as a nanosecond count and turned back
 * into a Duration on read.
 */
package com.hivemq.swarm.config.remote.xml.metrics;

import app.metrics.AgentMetrics;

import com.hivemq.swarm.scenario.xml.adapters.DurationAdapter;

import java.time.Duration;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Metrics configuration entity used for xml unmarshalling only.
 *
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "metrics")
public class MetricsConfigEntity {

    @XmlElement(name = "influxDBHost")
    private @Nullable
    String influxDBHost = null;
    @XmlElement(name = "influxDB")
    private @Nullable
    String influxDB = null;
    @XmlElement(name = "influxDBAuthString")
    private @Nullable
    String influxDBAuthString = null;
    @XmlElement(name = "influxDBPrefix", defaultValue = "")
    private @NotNull
    String influxDBPrefix = "";
    /**
     * Initialized to an empty wrapper so getTags returns an empty list, not null, when no
     * influxDBTags element exists.
     */
    @XmlElementRef
    private @NotNull InfluxDBTagsEntity tags = InfluxDBTagsEntity.create();
    /**
     * The adapter maps the element text to a Long that getInfluxDBInterval reads as nanoseconds.
     * Without the element the field holds AgentMetrics.DEFAULT_INTERVAL converted to nanoseconds.
     */
    @XmlElement(name = "influxDBInterval", defaultValue = "10s")
    @XmlJavaTypeAdapter(DurationAdapter.class)
    private @NotNull Long influxDBInterval = AgentMetrics.DEFAULT_INTERVAL.toNanos();

    public @Nullable String getInfluxDBHost() {
        return influxDBHost;
    }

    public @Nullable String getInfluxDB() {
        return influxDB;
    }

    public @Nullable String getInfluxDBAuthString() {
        return influxDBAuthString;
    }

    public @NotNull String getInfluxDBPrefix() {
        return influxDBPrefix;
    }

    public @NotNull List<InfluxDBTagEntity> getTags() {
        return tags.getTags();
    }

    /**
     * Rebuilds the Duration from the stored nanosecond count, e.g. 10000000000 becomes a 10 second
     * Duration.
     */
    public @NotNull Duration getInfluxDBInterval() {
        return Duration.ofNanos(influxDBInterval);
    }

}
