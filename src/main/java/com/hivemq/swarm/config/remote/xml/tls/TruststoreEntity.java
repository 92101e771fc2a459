/*
 * JAXB mapping for a truststore element. It takes its file location from a path child and an
 * optional secret from a password child, and only these annotated fields are bound.
 */
package com.hivemq.swarm.config.remote.xml.tls;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "truststore")
public class TruststoreEntity {

    /**
     * The path is marked required in the mapping, and callers treat the getter as non-null.
     */
    @XmlElement(name = "path", required = true)
    private @NotNull String path;

    /**
     * Stays null when no password element is present, so callers must handle a truststore without
     * a password.
     */
    @XmlElement(name = "password")
    private @Nullable String password = null;

    public @NotNull String getPath() {
        return path;
    }

    public @Nullable String getPassword() {
        return password;
    }
}
