/*
 * Turns a parsed scenario entity tree into an immutable ScenarioConfig wrapped in a
 * ScenarioDataIndex. build first mutates the command entities in place: subscribe, unsubscribe and
 * receive commands get concrete subscriptions, with one generated per referenced topic group, and
 * each receive command gets a numbered wait pattern. It then converts brokers, client groups, wait
 * patterns, subscriptions and topic groups into keyed maps. Each stage goes in order to a
 * StageBuilder, which receives a running client offset and reads and updates the shared
 * activeClientGroups set.
 */
package app.scenario.build;

import app.scenario.model.ClientGroupConfig;
import app.scenario.model.SubscriptionConfig;
import app.scenario.model.Broker;
import app.scenario.model.ScenarioConfig;
import app.scenario.model.TopicGroupConfig;
import app.scenario.model.WebsocketBroker;
import app.scenario.model.StageConfig;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.hivemq.swarm.scenario.xml.ScenarioEntity;
import com.hivemq.swarm.scenario.xml.broker.WebsocketBrokerEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.ReceiveCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.SubscribeCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.UnsubscribeCommandEntity;
import com.hivemq.swarm.scenario.xml.subscription.SubscriptionEntity;
import com.hivemq.swarm.scenario.xml.topicGroup.TopicGroupEntity;
import com.hivemq.swarm.scenario.xml.waitPattern.WaitPatternEntity;

import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import scenario.ScenarioDataIndex;

public class ScenarioBuilder {

    /**
     * Holds the client groups left connected by their most recent lifecycle. StageBuilder reads it
     * to mark resume candidates and updates it after each lifecycle, so it carries state from one
     * stage to the next.
     */
    private final @NotNull HashSet<String> activeClientGroups = new HashSet<>();

    private final @NotNull ScenarioEntity scenario;
    /**
     * Both counters last for the builder's lifetime. subscribe, unsubscribe and receive processing
     * share subscriptionCounter, so generated subscription names are unique across all three.
     */
    private int waitPatternCounter = 1;
    private int subscriptionCounter = 1;

    public ScenarioBuilder(final @NotNull ScenarioEntity scenario) {
        this.scenario = scenario;
    }

    public @NotNull ScenarioDataIndex build() {
        // Order matters: createWaitPatterns reads each receive command's subscription, and
        // generateReceiveSubscriptions sets it, so swapping them gives wait patterns without
        // subscriptions. The order also fixes numbering: two topic groups in subscribe commands
        // become subscriptions 1 and 2, and a topic group in a receive command then becomes 3,
        // provided no unsubscribe command names a topic group.
        processSubscribeCommands();
        processUnsubscribeCommands();
        generateReceiveSubscriptions();
        final var waitPatterns = createWaitPatterns();
        final var brokerMap = buildBrokers();
        final var waitPatternMap = ClientWaitPatterns.buildWaitPatternMap(waitPatterns);

        final var clientGroupMapBuilder = ImmutableMap.<String, ClientGroupConfig>builder();
        for (final var clientGroup : scenario.getClientGroups()) {
            final var id = clientGroup.getId();
            clientGroupMapBuilder.put(id,
                    ClientGroupConfig.builder()
                            .setId(id)
                            .setCount(clientGroup.getCount())
                            .setClientIdPatternOffset(clientGroup.getClientIdPatternOffset())
                            .setClientIdPattern(clientGroup.getClientIdPattern())
                            .setMqttVersion(clientGroup.getMqttVersion())
                            .build());
        }
        final var clientGroupMap = clientGroupMapBuilder.build();

        // Each stage starts its client numbering where the stages before it end: stages with 10
        // and 5 clients get offsets 0 and 10, and the total ends at 15.
        var totalClientCount = 0;
        final var stageListBuilder = ImmutableList.<StageConfig>builder();
        for (final var stage : scenario.getStages()) {
            // Stages must be built in scenario order, because each StageBuilder sees the active
            // client groups left by the stages before it.
            final var stageConfig = new StageBuilder(this, stage, brokerMap, totalClientCount).build();
            stageListBuilder.add(stageConfig);
            totalClientCount += stageConfig.getClientCount();
        }
        final var stageList = stageListBuilder.build();

        final var subscriptionMap = buildSubscriptions();

        final var topicGroupMap = buildTopicGroups();

        return new ScenarioDataIndex(new ScenarioConfig(brokerMap, clientGroupMap, waitPatternMap, subscriptionMap,
                topicGroupMap, stageList, totalClientCount));

    }

    private void generateReceiveSubscriptions() {
        scenario.getStages().stream().flatMap(stage -> stage.getLifecycles().stream())
                .flatMap(lifecycle -> lifecycle.getCommands().stream()).flatMap(CommandFlattener::flatten)
                .filter(command -> command instanceof ReceiveCommandEntity)
                .map(command -> (ReceiveCommandEntity) command).forEach(command -> {
                    final var receiveFrom = command.getFrom();
                    // A receive without a source keeps whatever subscription it already has,
                    // possibly none, and createWaitPattern passes that on.
                    if (receiveFrom == null) {
                        return;
                    }
                    if (receiveFrom instanceof TopicGroupEntity) {
                        final var topicGroup = (TopicGroupEntity) receiveFrom;
                        // Each topic group reference gets its own fresh subscription, even when
                        // several commands name the same topic group.
                        final var generatedSubscription =
                                new SubscriptionEntity("____generated____subscription" + (subscriptionCounter++),
                                        topicGroup);
                        command.setSubscription(generatedSubscription);
                    } else if (receiveFrom instanceof SubscriptionEntity) {
                        command.setSubscription((SubscriptionEntity) receiveFrom);
                    } else {
                        // Any other source type aborts the whole build.
                        throw new IllegalStateException(
                                "WaitCommandEntity may only reference TopicGroups or Subscriptions");
                    }
                });
    }

    private void processUnsubscribeCommands() {
        scenario.getStages().stream().flatMap(stage -> stage.getLifecycles().stream())
                .flatMap(lifecycle -> lifecycle.getCommands().stream()).flatMap(CommandFlattener::flatten)
                .filter(command -> command instanceof UnsubscribeCommandEntity)
                .map(command -> (UnsubscribeCommandEntity) command).forEach(this::addUnsubscribeSubscriptions);
    }

    private void processSubscribeCommands() {
        scenario.getStages().stream().flatMap(stage -> stage.getLifecycles().stream())
                .flatMap(lifecycle -> lifecycle.getCommands().stream()).flatMap(CommandFlattener::flatten)
                .filter(command -> command instanceof SubscribeCommandEntity)
                .map(command -> (SubscribeCommandEntity) command).forEach(this::addSubscribeSubscriptions);
    }

    private void addUnsubscribeSubscriptions(final @NotNull UnsubscribeCommandEntity command) {
        // Sources are added to the command's subscription list in the order given. A topic group
        // is wrapped in a newly numbered subscription, and an existing subscription is added as it
        // is.
        for (Object subscriptionFactor : command.getFrom()) {
            if (subscriptionFactor instanceof TopicGroupEntity) {
                TopicGroupEntity topicGroup = (TopicGroupEntity) subscriptionFactor;
                SubscriptionEntity subscription =
                        new SubscriptionEntity("____generated____subscription" + (subscriptionCounter++), topicGroup);
                command.getSubscriptions().add(subscription);
            } else if (subscriptionFactor instanceof SubscriptionEntity) {
                command.getSubscriptions().add((SubscriptionEntity) subscriptionFactor);
            } else {
                throw new IllegalStateException(
                        "SubscribeCommandEntity may only reference TopicGroups or Subscriptions");
            }
        }
    }

    private void addSubscribeSubscriptions(final @NotNull SubscribeCommandEntity command) {
        // Targets are converted the same way as unsubscribe sources. Because each reference gets a
        // new subscription, subscribing to a topic group and later unsubscribing from it yield two
        // different subscription names.
        for (Object subscriptionFactor : command.getTo()) {
            if (subscriptionFactor instanceof TopicGroupEntity) {
                TopicGroupEntity topicGroup = (TopicGroupEntity) subscriptionFactor;
                SubscriptionEntity subscription =
                        new SubscriptionEntity("____generated____subscription" + (subscriptionCounter++), topicGroup);
                command.getSubscriptions().add(subscription);
            } else if (subscriptionFactor instanceof SubscriptionEntity) {
                command.getSubscriptions().add((SubscriptionEntity) subscriptionFactor);
            } else {
                throw new IllegalStateException(
                        "UnsubscribeCommandEntity may only reference TopicGroups or Subscriptions");
            }
        }
    }

    private @NotNull List<WaitPatternEntity> createWaitPatterns() {
        var waitPatternList = ImmutableList.<WaitPatternEntity>builder();
        // Creates one wait pattern per receive command, named wp-1, wp-2 and so on in stage,
        // lifecycle and flattened command order. The same entity is both listed and attached to
        // its command.
        scenario.getStages().stream().flatMap(stage -> stage.getLifecycles().stream())
                .flatMap(lifecycle -> lifecycle.getCommands().stream()).flatMap(CommandFlattener::flatten)
                .filter(command -> command instanceof ReceiveCommandEntity)
                .map(command -> (ReceiveCommandEntity) command).forEach(command -> {
                    final var waitPattern = createWaitPattern(command);
                    waitPatternList.add(waitPattern);
                    command.setWaitPattern(waitPattern);
                });
        return waitPatternList.build();
    }

    private @NotNull WaitPatternEntity createWaitPattern(final @NotNull ReceiveCommandEntity command) {
        // The subscription is null when the receive command named no source and had none set.
        return new WaitPatternEntity(
                "wp-" + (waitPatternCounter++),
                command.getSubscription(),
                command.getMessagePattern());
    }

    private @NotNull ImmutableMap<String, TopicGroupConfig> buildTopicGroups() {
        final var topicGroups = scenario.getTopicGroups();
        final var topicGroupsMap = ImmutableMap.<String, TopicGroupConfig>builder();
        for (var topicGroup : topicGroups) {
            final var topicGroupConfig = new TopicGroupConfig(
                    topicGroup.getId(),
                    topicGroup.getTopicNamePattern(),
                    topicGroup.getTopicNamePatternOffset(),
                    topicGroup.getCount());
            // Keyed by id; duplicate ids make build() throw IllegalArgumentException.
            topicGroupsMap.put(topicGroupConfig.getId(), topicGroupConfig);
        }
        return topicGroupsMap.build();
    }

    private @NotNull ImmutableMap<String, SubscriptionConfig> buildSubscriptions() {
        final var subscriptionsMap = ImmutableMap.<String, SubscriptionConfig>builder();
        for (final var subscription : scenario.getSubscriptions()) {

            final var subscriptionConfig = new SubscriptionConfig(subscription.getId(),
                    subscription.getTopicGroup() != null ? subscription.getTopicGroup().getId() : null,
                    subscription.isWildCard(),
                    subscription.getTopicFilter());

            subscriptionsMap.put(subscriptionConfig.getId(), subscriptionConfig);
        }
        return subscriptionsMap.build();
    }

    private @NotNull ImmutableMap<String, Broker> buildBrokers() {

        final var brokers = scenario.getBrokers();
        final var brokersMap = ImmutableMap.<String, Broker>builderWithExpectedSize(brokers.size());
        for (final var broker : brokers) {
            // Websocket brokers keep their path along with address, port and transport; every
            // other broker type becomes a plain Broker.
            if (broker instanceof WebsocketBrokerEntity) {
                brokersMap.put(broker.getBrokerId(),
                        new WebsocketBroker(broker.getAddress(), broker.getPort(), broker.getTransport(),
                                ((WebsocketBrokerEntity) broker).getPath()));
            } else {
                brokersMap.put(broker.getBrokerId(),
                        new Broker(broker.getAddress(), broker.getPort(), broker.getTransport()));
            }
        }

        return brokersMap.build();
    }

    /**
     * Returns the live mutable set, not a copy, so every later stage sees StageBuilder's additions
     * and removals.
     */
    @NotNull HashSet<String> getActiveClientGroups() {
        return activeClientGroups;
    }

}
