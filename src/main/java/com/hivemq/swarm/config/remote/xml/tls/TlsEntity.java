/*
 * JAXB mapping for a tls element with an optional keystore child and an optional truststore child.
 * With NONE access, only the annotated fields are bound, and the getters return them unchanged.
 */
package com.hivemq.swarm.config.remote.xml.tls;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "tls")
public class TlsEntity {

    /**
     * Both fields are null when their element is absent. The child element names come from the
     * root element declarations of the referenced classes.
     */
    @XmlElementRef(required = false)
    private @Nullable KeystoreEntity keystore;

    @XmlElementRef(required = false)
    private @Nullable TruststoreEntity truststore;

    public @Nullable KeystoreEntity getKeystore() {
        return keystore;
    }

    public @Nullable TruststoreEntity getTruststore() {
        return truststore;
    }
}
