/*
 * Maps the XML transport names "TLS" and "TCP" to Broker.Transport constants, and back again, for
 * JAXB. Parsing rejects any other text with the checked XMLParseException, which unmarshal passes
 * on to its caller.
 */
package com.hivemq.swarm.scenario.xml.adapters;

import app.scenario.model.Broker;

import javax.management.modelmbean.XMLParseException;
import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;

public class TransportAdapter extends XmlAdapter<String, Broker.Transport> {

    public @NotNull Broker.Transport parseTransport(@NotNull String v) throws XMLParseException {
        // Matching is exact and case-sensitive, so "tls" or " TCP" fall through to the exception.
        if ("TLS".equals(v)) {
            return Broker.Transport.TLS;
        }

        if ("TCP".equals(v)) {
            return Broker.Transport.TCP;
        }

        throw new XMLParseException("Unknown transport (" + v + ") is given.");
    }

    /**
     * Writes the enum constant's name, which equals the string parseTransport accepts for TLS and
     * TCP, so both values survive a round trip.
     */
    public @NotNull String formatTransport(@NotNull Broker.Transport t) {
        return t.name();
    }

    @Override
    public @NotNull String marshal(@NotNull Broker.Transport v) {
        return formatTransport(v);
    }

    @Override
    public @NotNull Broker.Transport unmarshal(@NotNull String v) throws XMLParseException {
        return parseTransport(v);
    }
}
