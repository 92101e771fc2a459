/*
 * Converts between Base64 text in the XML and raw byte arrays for JAXB. Marshal and unmarshal hand
 * off to the encode and decode helpers, which return null for a null input instead of failing.
 */
package com.hivemq.swarm.scenario.xml.adapters;

import java.util.Base64;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.Nullable;

public class Base64Adapter extends XmlAdapter<String, byte[]> {
    @Nullable
    public byte[] decodeBase64(@Nullable String encoded) {
        if(encoded == null) {
            return null;
        }

        // Uses the basic Base64 alphabet, so text with characters outside it makes decode throw
        // IllegalArgumentException.
        return Base64.getDecoder().decode(encoded);
    }

    @Nullable
    public String encodeBase64(@Nullable byte[] binary) {
        if(binary == null) {
            return null;
        }

        return Base64.getEncoder().encodeToString(binary);
    }

    @Override
    public @Nullable String marshal(@Nullable byte[] v) {
        return encodeBase64(v);
    }

    @Override
    public @Nullable byte[] unmarshal(@Nullable String v) {
        return decodeBase64(v);
    }
}
