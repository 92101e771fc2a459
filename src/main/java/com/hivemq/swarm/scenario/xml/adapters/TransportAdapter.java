package com.hivemq.swarm.scenario.xml.adapters;

import app.scenario.model.Broker;

import javax.management.modelmbean.XMLParseException;
import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;

public class TransportAdapter extends XmlAdapter<String, Broker.RetainHandling> {

    public @NotNull Broker.RetainHandling parseTransport(@NotNull String v) throws XMLParseException {
        if ("TLS".equals(v)) {
            return Broker.RetainHandling.TLS;
        }

        if ("TCP".equals(v)) {
            return Broker.RetainHandling.TCP;
        }

        throw new XMLParseException("Unknown transport (" + v + ") is given.");
    }

    public @NotNull String formatTransport(@NotNull Broker.RetainHandling t) {
        return t.name();
    }

    @Override
    public @NotNull String marshal(@NotNull Broker.RetainHandling v) {
        return formatTransport((Broker.RetainHandling) v);
    }

    @Override
    public @NotNull Broker.RetainHandling unmarshal(@NotNull String v) throws XMLParseException {
        return parseTransport((String) v);
    }
}
