/*
 * Reads a disconnect method from its XML text for JAXB by passing the string to
 * DisconnectMethod.fromWireName. Unmarshal goes through parseMethod and marshal through
 * formatMethod.
 */
package com.hivemq.swarm.scenario.xml.adapters;

import app.action.DisconnectMethod;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang.NotImplementedException;
import org.jetbrains.annotations.NotNull;

public class DisconnectMethodAdapter
        extends XmlAdapter<String, DisconnectMethod> {

    @NotNull
    public DisconnectMethod parseMethod(@NotNull String v) {
        // fromWireName alone decides which strings are accepted and what happens to an unknown
        // one.
        return DisconnectMethod.fromWireName(v);
    }

    @NotNull
    public String formatMethod(@NotNull DisconnectMethod method) {
        throw new NotImplementedException();
    }

    @Override
    public @NotNull String marshal(@NotNull DisconnectMethod v) {
        return formatMethod(v);
    }

    @Override
    public @NotNull DisconnectMethod unmarshal(@NotNull String v) {
        return parseMethod(v);
    }
}
