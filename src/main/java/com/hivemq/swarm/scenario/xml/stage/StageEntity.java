/*
 * Binds a <stage> XML element through JAXB. Because the accessor type is NONE, only the annotated
 * fields are read. The id and the optional expectedDuration come from attributes, and each child
 * element mapped to LifecycleEntity is added to lifecycles in document order.
 */
package com.hivemq.swarm.scenario.xml.stage;

import swarm.util.DurationParser;

import com.hivemq.swarm.scenario.xml.adapters.DurationAdapter;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.LifecycleEntity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an XML <Stage/> element.
 */
@XmlRootElement(name = "stage")
@XmlAccessorType(XmlAccessType.NONE)
public class StageEntity {

    @XmlAttribute(name = "id", required = true)
    private @NotNull String id;

    /**
     * Created up front, so the list is empty rather than null when the stage has no lifecycle
     * children; getLifecycles returns this same list, not a copy.
     */
    @XmlElementRef
    private final @NotNull List<LifecycleEntity> lifecycles = new ArrayList<>();

    @XmlAttribute(name = "expectedDuration")
    @XmlJavaTypeAdapter(DurationAdapter.class)
    private @NotNull Long expectedDuration = DurationParser.NO_DURATION;

    public @NotNull String getId() {
        return id;
    }

    public @NotNull List<LifecycleEntity> getLifecycles() {
        return lifecycles;
    }

    public long getExpectedDuration() {
        return expectedDuration;
    }
}
