/*
 * Maps a JAXB websocket-broker element with path and port children. With NONE access, only
 * annotated fields are bound, and the overridden accessors expose the port.
 */
package com.hivemq.swarm.scenario.xml.broker;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

@XmlRootElement(name = "websocket-broker")
@XmlAccessorType(XmlAccessType.NONE)
public class WebsocketBrokerEntity extends BrokerEntity {

    /**
     * The initializers keep /mqtt and port 80 when those elements are missing from the XML.
     */
    @XmlElement(name = "path", defaultValue = "/mqtt")
    private @NotNull String path = "/mqtt";

    @XmlElement(name = "port", defaultValue = "80")
    private int port = 80;

    public @NotNull String getPath() {
        return path;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }
}
