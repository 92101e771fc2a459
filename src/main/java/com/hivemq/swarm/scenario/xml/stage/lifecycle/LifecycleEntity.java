/*
 * Binds a <lifeCycle> element that ties an ordered list of commands to one client group. Its id is
 * an XML ID, so other elements can point at it through IDREF attributes. The clientGroup attribute
 * is itself an IDREF, which JAXB resolves to the ClientGroupEntity declared with that ID in the
 * same document. The test-only setters let tests build an instance without unmarshalling XML.
 */
package com.hivemq.swarm.scenario.xml.stage.lifecycle;

import swarm.util.DurationParser;

import com.google.common.annotations.VisibleForTesting;
import com.hivemq.swarm.scenario.xml.adapters.DurationAdapter;
import com.hivemq.swarm.scenario.xml.clientGroup.ClientGroupEntity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an XML <Lifecycle/> element.
 */
@XmlRootElement(name = "lifeCycle")
@XmlAccessorType(XmlAccessType.NONE)
public class LifecycleEntity {

    @XmlID
    @XmlAttribute(name = "id", required = true)
    private @NotNull String id;

    /**
     * JAXB replaces the attribute text with the ClientGroupEntity object whose XmlID matches it,
     * so getClientGroup returns the group itself rather than its id.
     */
    @XmlIDREF
    @XmlAttribute(name = "clientGroup", required = true)
    private @NotNull ClientGroupEntity clientGroup;

    @XmlAttribute(name = "expectedDuration")
    @XmlJavaTypeAdapter(DurationAdapter.class)
    private @NotNull Long expectedDuration = DurationParser.NO_DURATION;

    /**
     * Not final, unlike the lists in StageEntity and ForCommandEntity, so setCommands can swap in
     * a whole list; getCommands returns whichever list is current, not a copy.
     */
    @XmlElementRef
    private @NotNull List<CommandEntity> commands = new ArrayList<>();

    public @NotNull String getId() {
        return id;
    }

    public @NotNull ClientGroupEntity getClientGroup() {
        return clientGroup;
    }

    public @NotNull List<CommandEntity> getCommands() {
        return commands;
    }

    public long getExpectedDuration() {
        return expectedDuration;
    }

    @VisibleForTesting
    public void setId(final @NotNull String id) {
        this.id = id;
    }

    @VisibleForTesting
    public void setClientGroup(final @NotNull ClientGroupEntity clientGroup) {
        this.clientGroup = clientGroup;
    }

    @VisibleForTesting
    public void setExpectedDuration(final long expectedDuration) {
        this.expectedDuration = expectedDuration;
    }

    @VisibleForTesting
    public void setCommands(final @NotNull List<CommandEntity> commands) {
        this.commands = commands;
    }
}
