/*
 * Binds a clientGroup XML element to a JAXB entity that names a group of clients, how many there
 * are, how their client ids are formed and which MQTT version they use. Because the access type is
 * NONE, only annotated fields are bound, and the field initializers give the values used when an
 * element is left out. The id is an XmlID, so other elements can point at this group through IDREF
 * attributes. When no explicit pattern is given, getClientIdPattern builds one from that id.
 */
package com.hivemq.swarm.scenario.xml.clientGroup;

import com.google.common.annotations.VisibleForTesting;
import com.hivemq.client.mqtt.MqttVersion;
import com.hivemq.swarm.scenario.xml.adapters.MqttVersionAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an XML <ClientGroup/> element.
 */
@XmlRootElement(name = "clientGroup")
@XmlAccessorType(XmlAccessType.NONE)
public class ClientGroupEntity {

    /**
     * Regular expression appended to the group id in the fallback pattern: a hyphen, then exactly
     * 32 decimal digits, so a group id of load yields load-[0-9]{32}.
     */
    private final static @NotNull String clientIdSuffix = "-[0-9]{32}";

    /**
     * Must be unique across the unmarshalled document so JAXB can resolve IDREF attributes to this
     * object.
     */
    @XmlID
    @XmlAttribute(name = "id", required = true)
    private @NotNull String id;

    @XmlElement(name = "count", defaultValue = "1")
    private int count = 1;

    @XmlElement(name = "clientIdPattern", required = true)
    private @Nullable String clientIdPattern;

    /**
     * Boxed Integer read back as a primitive int by getClientIdPatternOffset; the initializer
     * gives 0 when the element is absent.
     */
    @XmlElement(name = "clientIdPatternOffset", defaultValue = "0")
    private @NotNull Integer clientIdPatternOffset = 0;

    /**
     * MqttVersionAdapter turns the element text into an MqttVersion; without the element the group
     * uses MQTT 5.0.
     */
    @XmlElement(name = "mqttVersion", defaultValue = "5")
    @XmlJavaTypeAdapter(MqttVersionAdapter.class)
    private @NotNull MqttVersion mqttVersion = MqttVersion.MQTT_5_0;

    public @NotNull String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public @NotNull String getClientIdPattern() {
        if (clientIdPattern == null) {
            // without an explicit pattern, the group id followed by 32 digits is used
            return getId() + clientIdSuffix;
        } else {
            return clientIdPattern;
        }
    }

    public int getClientIdPatternOffset() {
        return clientIdPatternOffset;
    }

    @VisibleForTesting
    public void setId(final @NotNull String id) {
        this.id = id;
    }

    @VisibleForTesting
    public void setClientIdPattern(final @NotNull String clientIdPattern) {
        this.clientIdPattern = clientIdPattern;
    }

    public @NotNull MqttVersion getMqttVersion() {
        return mqttVersion;
    }
}
