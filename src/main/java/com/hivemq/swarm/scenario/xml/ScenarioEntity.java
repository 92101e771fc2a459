/*
 * JAXB mapping for the root scenario element. It groups brokers, client groups, topic groups,
 * subscriptions and stages, each inside its own wrapper element. Each list is initialised empty,
 * and the getters return the lists themselves, so a caller's changes reach this object.
 */
package com.hivemq.swarm.scenario.xml;

import com.hivemq.swarm.scenario.xml.broker.BrokerEntity;
import com.hivemq.swarm.scenario.xml.clientGroup.ClientGroupEntity;
import com.hivemq.swarm.scenario.xml.stage.StageEntity;
import com.hivemq.swarm.scenario.xml.subscription.SubscriptionEntity;
import com.hivemq.swarm.scenario.xml.topicGroup.TopicGroupEntity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

/**
 * NONE access binds only the annotated list fields; the getters and toString are not part of the
 * XML mapping.
 */
@XmlRootElement(name = "scenario")
@XmlAccessorType(XmlAccessType.NONE)
public class ScenarioEntity {

    /**
     * Each wrapper element holds child elements whose names come from the root element declaration
     * of the element class. For example, brokers holds elements mapped by BrokerEntity.
     */
    @XmlElementWrapper(name = "brokers", required = true)
    @XmlElementRef()
    private @NotNull List<BrokerEntity> brokers = new ArrayList<>();

    @XmlElementWrapper(name = "clientGroups", required = true)
    @XmlElementRef()
    private @NotNull List<ClientGroupEntity> clientGroups = new ArrayList<>();

    @XmlElementWrapper(name = "topicGroups", required = true)
    @XmlElementRef()
    private @NotNull List<TopicGroupEntity> topicGroups = new ArrayList<>();

    /**
     * This is the only wrapper not marked required. If it is missing, the list stays as the empty
     * list it was given at construction.
     */
    @XmlElementWrapper(name = "subscriptions")
    @XmlElementRef()
    private @NotNull List<SubscriptionEntity> subscriptions = new ArrayList<>();

    @XmlElementWrapper(name = "stages", required = true)
    @XmlElementRef()
    private @NotNull List<StageEntity> stages = new ArrayList<>();


    public @NotNull List<BrokerEntity> getBrokers() {
        return brokers;
    }

    public @NotNull List<ClientGroupEntity> getClientGroups() {
        return clientGroups;
    }

    public @NotNull List<TopicGroupEntity> getTopicGroups() {
        return topicGroups;
    }

    public @NotNull List<SubscriptionEntity> getSubscriptions() {
        return subscriptions;
    }

    public @NotNull List<StageEntity> getStages() {
        return stages;
    }

    /**
     * Builds a debug dump with a dashed header before each list's own toString. The sections run
     * in the order brokers, stages, clientGroups, subscriptions, topicGroups, which is not the
     * order the fields are declared in.
     */
    @Override
    public @NotNull String toString() {
        String result = "";

        result += "----brokers----\n";
        result += brokers.toString() + "\n";

        result += "----stages----\n";
        result += stages.toString() + "\n";

        result += "----clientGroups----\n";
        result += clientGroups.toString() + "\n";

        result += "----subscriptions----\n";
        result += subscriptions.toString() + "\n";

        result += "----topicGroups----\n";
        result += topicGroups.toString() + "\n";

        return result;
    }
}
