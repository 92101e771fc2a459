/*
 * Maps a JAXB broker element whose port child is read and written through the overridden
 * accessors.
 */
package com.hivemq.swarm.scenario.xml.broker;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "broker")
@XmlAccessorType(XmlAccessType.NONE)
public class DefaultBrokerEntity extends BrokerEntity {

    /**
     * The initializer keeps 1883 as the port when the XML has no port element.
     */
    @XmlElement(name = "port", defaultValue = "1883")
    private int port = 1883;

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

}
