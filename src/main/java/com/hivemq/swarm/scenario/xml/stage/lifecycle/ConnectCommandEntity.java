/*
 * Binds a connect XML element to a JAXB entity for one connect command: which brokers to use, the
 * timeout, keep-alive and session-expiry durations, clean start, auto-reconnect, the security
 * provider and an optional will. DurationAdapter converts duration attributes from text, and the
 * defaults come from DurationParser on strings such as 60s, so parsed and default values share one
 * representation. getType reports CONNECT so callers can dispatch on the shared CommandEntity
 * type.
 */
package com.hivemq.swarm.scenario.xml.stage.lifecycle;

import app.action.Command;

import swarm.util.DurationParser;
import swarm.util.ImmutableMaps;

import com.google.common.collect.ImmutableMap;
import com.hivemq.swarm.scenario.xml.adapters.DurationAdapter;
import com.hivemq.swarm.scenario.xml.broker.BrokerEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.subcommand.WillSubCommandEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an XML <Connect/> element.
 */
@XmlRootElement(name = "connect")
@XmlAccessorType(XmlAccessType.NONE)
public class ConnectCommandEntity extends CommandEntity {

    /**
     * JAXB resolves the space-separated ids in the broker attribute to the BrokerEntity objects
     * carrying those XmlIDs; without the attribute the list stays empty rather than null.
     */
    @XmlIDREF
    @XmlAttribute(name = "broker")
    private @NotNull List<BrokerEntity> brokers = new ArrayList<>();

    /**
     * Holds whatever DurationParser yields for 60s until the attribute overrides it; keepAlive
     * below follows the same rule.
     */
    @XmlAttribute(name = "timeOut")
    @XmlJavaTypeAdapter(DurationAdapter.class)
    private @NotNull Long timeOut = DurationParser.parseDuration("60s");

    @XmlAttribute(name = "keepAlive")
    @XmlJavaTypeAdapter(DurationAdapter.class)
    private @NotNull Long keepAlive = DurationParser.parseDuration("60s");

    @XmlAttribute(name = "securityProvider")
    private @Nullable String securityProvider = "standard";

    @XmlAttribute(name = "cleanStart")
    private @NotNull Boolean cleanStart = true;

    /**
     * Defaults to DurationParser's value for 0s when the attribute is absent.
     */
    @XmlAttribute(name = "sessionExpiry")
    @XmlJavaTypeAdapter(DurationAdapter.class)
    private @NotNull Long sessionExpiry = DurationParser.parseDuration("0s");

    @XmlAttribute(name = "autoReconnect")
    private @NotNull Boolean autoReconnect = false;

    /**
     * Filled from a nested will element when one is present; otherwise null, and getWill passes
     * that null on.
     */
    @XmlElementRef
    private @Nullable WillSubCommandEntity will;

    /**
     * Collects every attribute on the element that no other field binds, keyed by qualified name;
     * it stays null when there are none.
     */
    @XmlAnyAttribute
    private @Nullable Map<QName, String> extraAttributes = null;

    public @NotNull List<BrokerEntity> getBrokers() {
        return brokers;
    }

    @Override
    public @NotNull Command.CommandType getType() {
        return Command.CommandType.CONNECT;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public long getKeepAlive() {
        return keepAlive;
    }

    public @NotNull Boolean getCleanStart() {
        return cleanStart;
    }

    public @NotNull Long getSessionExpiry() {
        return sessionExpiry;
    }

    public @Nullable String getSecurityProvider() {
        return securityProvider;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    /**
     * Passes the QName-keyed map to ImmutableMaps.stringifyKeys so callers receive an immutable
     * map with String keys.
     */
    public @NotNull ImmutableMap<String, String> getExtraAttributes() {
        return ImmutableMaps.stringifyKeys(extraAttributes);
    }

    public @Nullable WillSubCommandEntity getWill() {
        return will;
    }
}
