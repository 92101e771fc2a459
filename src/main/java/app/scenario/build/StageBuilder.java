/*
 * Builds one stage's configuration by turning each lifecycle into a LifecycleConfig through
 * LifecycleBuilder. It gives each lifecycle a client offset that continues from the stage offset
 * and rejects a client group that appears twice in one stage. It also uses the shared active-group
 * set to flag lifecycles that resume a still-connected group.
 */
package app.scenario.build;

import app.scenario.model.Broker;
import app.scenario.model.LifecycleConfig;
import app.scenario.model.StageConfig;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.hivemq.swarm.scenario.xml.InvalidScenarioException;
import com.hivemq.swarm.scenario.xml.stage.StageEntity;

import java.util.HashSet;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
class StageBuilder {

    private final @NotNull StageEntity stage;
    private final @NotNull ImmutableMap<String, Broker> brokers;
    private final @NotNull ScenarioBuilder builder;
    private final int stageOffset;

    StageBuilder(final @NotNull ScenarioBuilder builder,
                 final @NotNull StageEntity stage,
                 final @NotNull ImmutableMap<String, Broker> brokers,
                 final int stageOffset) {
        this.builder = builder;
        this.stage = stage;
        this.brokers = brokers;
        this.stageOffset = stageOffset;
    }

    @SneakyThrows
    @NotNull StageConfig build() {
        final var lifecyclesBuilder = ImmutableList.<LifecycleConfig>builder();

        final var clientGroups = new HashSet<String>();
        var lifecycleOffset = 0;
        for (var lifecycle : getStage().getLifecycles()) {
            final var clientGroup = lifecycle.getClientGroup().getId();

            // HashSet.add returns false on a repeat, so the duplicate is rejected before any
            // lifecycle is built for it.
            if (!clientGroups.add(clientGroup)) {
                throw new InvalidScenarioException("Duplicate clientGroup '" + clientGroup + "' found in the same stage");
            }

            var isResumeCandidate = builder.getActiveClientGroups().contains(clientGroup);
            final var lifecycleConfig =
                    new LifecycleBuilder(this, lifecycle, isResumeCandidate, brokers, stageOffset + lifecycleOffset).build();
            lifecyclesBuilder.add(lifecycleConfig);
            // A lifecycle that ends disconnected removes its group, so a later stage will not
            // treat it as resumable.
            if (lifecycleConfig.isConnected()) {
                builder.getActiveClientGroups().add(clientGroup);

            } else {
                builder.getActiveClientGroups().remove(clientGroup);
            }
            lifecycleOffset += lifecycleConfig.getClientCount();
        }
        final var lifecycles = lifecyclesBuilder.build();

        return new StageConfig(stage.getId(), lifecycles, stageOffset, lifecycleOffset);
    }

    @NotNull StageEntity getStage() {
        return stage;
    }

}
