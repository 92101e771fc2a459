/*
 * Converts one parsed lifecycle entity from the scenario XML into a LifecycleConfig that holds
 * executable Command objects. build() passes the entity's command list in order through toCommands
 * and toCommand, which picks one converter per command type; toFor calls back into toCommands for
 * loop bodies. All converters share the mutable connected flag, which starts at the resume value
 * and is flipped by each connect and disconnect. Because of this, the order of commands decides
 * whether a publish, subscribe, unsubscribe or pattern wait is accepted. After conversion,
 * countCommands totals the commands a client will run, multiplying loop bodies by their counts.
 */
package app.scenario.build;

import app.action.Command;
import app.action.ConnectAction;
import app.action.DelayAction;
import app.action.DisconnectAction;
import app.action.ForAction;
import app.action.PublishAction;
import app.action.ReceiveAction;
import app.action.StartTimerAction;
import app.action.StopTimerAction;
import app.action.SubscribeAction;
import app.action.UnsubscribeAction;
import app.scenario.model.Broker;
import app.scenario.model.LifecycleConfig;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.hivemq.swarm.scenario.xml.InvalidScenarioException;
import com.hivemq.swarm.scenario.xml.broker.BrokerEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.CommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.ConnectCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.DelayCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.DisconnectCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.ForCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.LifecycleEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.PublishCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.ReceiveCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.StartTimerCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.StopTimerCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.SubscribeCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.UnsubscribeCommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.subcommand.WillSubCommandEntity;
import com.hivemq.swarm.scenario.xml.subscription.SubscriptionEntity;
import com.hivemq.swarm.scenario.xml.topicGroup.TopicGroupEntity;
import com.hivemq.swarm.scenario.xml.waitPattern.WaitPatternEntity;

import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import topic.PayloadGeneratorConfig;
import topic.TopicGroup;
import will.WillMessage;

/**
 * Each instance converts one lifecycle for one client index. connected is changed during
 * conversion and never reset, so a second build() on the same instance starts from the state the
 * first one ended in.
 */
class LifecycleBuilder {

    private static final @NotNull
    Logger LOG = LoggerFactory.getLogger(LifecycleBuilder.class);
    private final @NotNull StageBuilder context;
    private final @NotNull LifecycleEntity lifecycle;
    /**
     * When resume is true, connected starts as true, so the sequence may begin with a publish or
     * subscribe and must not begin with a connect.
     */
    private final boolean resume;
    /**
     * Resolves broker ids named in connect commands; its values, in iteration order, become the
     * targets when a connect names no broker.
     */
    private final @NotNull ImmutableMap<String, Broker> brokersByName;
    private final int clientIndex;
    /**
     * Tracks whether the client is connected at the current point of the command sequence.
     * Connect, disconnect, publish, subscribe, unsubscribe and pattern waits check it, and its
     * final value is stored in the config.
     */
    private boolean connected;

    LifecycleBuilder(
            final @NotNull StageBuilder context,
            final @NotNull LifecycleEntity lifecycle,
            final boolean resume,
            final @NotNull ImmutableMap<String, Broker> brokersByName,
            final int clientIndex) {
        this.context = context;
        this.lifecycle = lifecycle;
        this.resume = resume;
        this.brokersByName = brokersByName;
        this.clientIndex = clientIndex;
        connected = resume;
    }

    @NotNull
    LifecycleConfig build() {
        // Commands are converted before counting because countCommand reads the built actions,
        // including each ForAction's count.
        final ImmutableList<Command> commands = toCommands(lifecycle.getCommands());
        // Loops are expanded in the total: a top-level connect plus a for with count 3 around a
        // publish and a delay gives 1 + (1 + 2 * 3) = 8.
        final int commandCount = countCommands(commands);
        long time = lifecycle.getExpectedDuration();
        if (time == -1) {
            // fallback to stage duration if lifecycle duration was not specified
            time = context.getStage().getExpectedDuration();
        }

        // connected here is the state after the last command, while resume carries the starting
        // state.
        return new LifecycleConfig(
                lifecycle.getId(),
                lifecycle.getClientGroup().getId(),
                commands,
                resume,
                connected,
                clientIndex,
                lifecycle.getClientGroup().getCount(),
                commandCount,
                time
        );
    }

    @NotNull
    private ImmutableList<Command> toCommands(final @NotNull List<CommandEntity> sequence) {
        final ImmutableList.Builder<Command> sequenceBuilder = ImmutableList.builder();
        // Order matters because each conversion may change connected, which decides whether the
        // elements after it are valid.
        for (CommandEntity command : sequence) {
            sequenceBuilder.add(toCommand(command));
        }
        return sequenceBuilder.build();
    }


    @SneakyThrows
    private @NotNull Command toCommand(final @NotNull CommandEntity command) {
        switch (command.getType()) {
            case CONNECT:
                return toConnect((ConnectCommandEntity) command);
            case DISCONNECT:
                return toDisconnect((DisconnectCommandEntity) command);
            case FOR:
                return toFor((ForCommandEntity) command);
            case PUBLISH:
                return toPublish((PublishCommandEntity) command);
            case DELAY:
                return toDelay((DelayCommandEntity) command);
            case SUBSCRIBE:
                return toSubscribe((SubscribeCommandEntity) command);
            case UNSUBSCRIBE:
                return toUnsubscribe((UnsubscribeCommandEntity) command);
            case RECEIVE:
                return toReceive((ReceiveCommandEntity) command);
            case START_TIMER:
                return toStartTimer((StartTimerCommandEntity) command);
            case STOP_TIMER:
                return toStopTimer((StopTimerCommandEntity) command);
        }
        throw new InvalidScenarioException("Unknown command type");
    }

    @NotNull
    private StartTimerAction toStartTimer(final @NotNull StartTimerCommandEntity command) {
        return new StartTimerAction(command.getId());
    }

    @NotNull
    private StopTimerAction toStopTimer(final @NotNull StopTimerCommandEntity command) {
        return new StopTimerAction(command.getId());
    }

    @SneakyThrows
    private @NotNull ConnectAction toConnect(final @NotNull ConnectCommandEntity connect) {
        // A second connect is rejected until a disconnect comes between them, whether the earlier
        // connection came from a connect command or from the resume state.
        if (connected) {
            throw new InvalidScenarioException(
                    "Connect command must not follow another " +
                            "connect command without a disconnect command in between");
        }
        connected = true;
        ImmutableList<Broker> targets;
        {
            final ImmutableList.Builder<Broker> builder = ImmutableList.builder();
            if (connect.getBrokers().isEmpty()) {
                // select all brokers in the scenario
                builder.addAll(brokersByName.values());
            } else {
                for (BrokerEntity broker : connect.getBrokers()) {
                    // An id missing from brokersByName yields null, which ImmutableList.Builder
                    // rejects with a NullPointerException.
                    builder.add(brokersByName.get(broker.getBrokerId()));
                }
            }
            targets = builder.build();
        }

        WillMessage will = toWill(connect.getWill());
        return new ConnectAction(
                targets,
                connect.getTimeOut(),
                connect.getKeepAlive(),
                connect.getCleanStart(),
                connect.getSessionExpiry(),
                connect.getSecurityProvider(),
                connect.getExtraAttributes(),
                connect.isAutoReconnect(),
                will
        );
    }

    /**
     * Returns null when the connect has no will. Otherwise it builds the payload and topic group
     * the same way toPublish does, sizing the topic group by this lifecycle's client group count.
     */
    private @Nullable WillMessage toWill(final @Nullable WillSubCommandEntity will) {
        if (will == null) {
            return null;
        } else {
            final PayloadGeneratorConfig payloadGenerator = PayloadGeneratorConfig.builder()
                    .setMessage(will.getMessage())
                    .setGeneratorType(will.getPayloadGeneratorType())
                    .build();
            final TopicGroup topicGroup = TopicGroup.builder()
                    .setPattern(will.getTopicGroup().getTopicNamePattern())
                    .setTopicGroupSize(will.getTopicGroup().getCount())
                    .setPatternOffset(will.getTopicGroup().getTopicNamePatternOffset())
                    .setClientGroupSize(lifecycle.getClientGroup().getCount())
                    .build();
            return new WillMessage(payloadGenerator, will.getQos(), topicGroup, will.isRetain(),
                    will.getMessageExpiry(), will.getAnyAttributes());
        }
    }

    private @NotNull DisconnectAction toDisconnect(final @NotNull DisconnectCommandEntity disconnect)
            throws InvalidScenarioException {
        // Needs a preceding connect or a resumed connection; clearing the flag means later
        // publishes and subscribes need a new connect.
        if (!connected) {
            throw new InvalidScenarioException("Disconnect command must follow a connect command");
        }
        connected = false;
        return new DisconnectAction(disconnect.getMethod());
    }

    private @NotNull ForAction toFor(final @NotNull ForCommandEntity forCommand)
            throws InvalidScenarioException {
        // Saved so the state after converting the loop body can be compared with the state before
        // it.
        final boolean wasConnected = connected;

        // The rate is dropped to -1 when the loop runs 0 or 1 times.
        final long effectiveRate = effectiveRate(forCommand.getRate(), forCommand.getTimes());

        // The body is converted once, not once per iteration, so the connect and disconnect checks
        // inside it see a single pass.
        final ForAction forAction = new ForAction(
                forCommand.getTimes(),
                effectiveRate,
                toCommands(forCommand.getCommands()));

        // A body that changes the connection state may run at most once. With count 3, a body
        // holding just a connect would connect again on its second pass while still connected, so
        // it is rejected. Connect followed by disconnect leaves the state unchanged and passes.
        if (forAction.getCount() > 1 && connected != wasConnected) {
            throw new InvalidScenarioException("For command must only contain pairs of connect and disconnect commands");
        }
        return forAction;
    }

    @SneakyThrows
    private @NotNull PublishAction toPublish(final @NotNull PublishCommandEntity publish) {
        if (!connected) {
            throw new InvalidScenarioException("Publish command must follow a connect command");
        }
        final TopicGroupEntity topicGroupEntity = publish.getTopicGroup();
        // This is built the same way as the will's topic group, and the client group size comes
        // from the lifecycle rather than from the publish.
        final TopicGroup topicGroup = TopicGroup.builder()
                .setPattern(topicGroupEntity.getTopicNamePattern())
                .setTopicGroupSize(topicGroupEntity.getCount())
                .setPatternOffset(topicGroupEntity.getTopicNamePatternOffset())
                .setClientGroupSize(lifecycle.getClientGroup().getCount())
                .build();

        final PayloadGeneratorConfig payloadGenerator = PayloadGeneratorConfig.builder()
                .setMessage(publish.getMessage())
                .setGeneratorType(publish.getPayloadGeneratorType())
                .build();
        // The rate is kept only when more than one message is published: count 1 with rate 100
        // gives -1, while count 5 with rate 100 gives 100.
        final long effectiveRate = effectiveRate(publish.getRate(), publish.getCount());

        // ImmutableMap.copyOf takes a snapshot of the attributes and throws on null keys or
        // values.
        return new PublishAction(
                topicGroup,
                payloadGenerator,
                effectiveRate,
                publish.getQos(),
                publish.getCount(),
                publish.isWaitForAck(),
                publish.isRetain(),
                publish.getMessageExpiry(),
                ImmutableMap.copyOf(publish.getExtraAttributes()));
    }

    /**
     * Returns -1 for times 0 or 1, as the debug log notes that the rate is ignored, and returns
     * rate unchanged for any other times. For example, rate 50 with times 10 gives 50, and rate 50
     * with times 1 gives -1.
     */
    private long effectiveRate(final long rate, final long times) {
        if (times == 0) {
            LOG.debug("Rate given for command with count=0, rate will be ignored");
            return -1;
        } else if (times == 1) {
            LOG.debug("Rate given for command with count=1, rate will be ignored");
            return -1;
        } else {
            return rate;
        }
    }

    private @NotNull DelayAction toDelay(final @NotNull DelayCommandEntity delay) {
        return new DelayAction(
                delay.getDuration(),
                delay.getSpread());
    }

    private @NotNull SubscribeAction toSubscribe(final @NotNull SubscribeCommandEntity subscribe)
            throws InvalidScenarioException {
        if (!connected) {
            throw new InvalidScenarioException("Subscribe command must follow a connect command");
        }
        return new SubscribeAction(
                toSubscriptionIds(subscribe.getSubscriptions()),
                TopicFilterResolver.toSubscriptionFilters(subscribe.getSubscriptions()),
                subscribe.getQos(),
                subscribe.getAckDelay());
    }

    private @NotNull UnsubscribeAction toUnsubscribe(final @NotNull UnsubscribeCommandEntity unsubscribe)
            throws InvalidScenarioException {
        if (!connected) {
            throw new InvalidScenarioException("Unsubscribe command must follow a connect command");
        }
        return new UnsubscribeAction(
                toSubscriptionIds(unsubscribe.getSubscriptions()),
                TopicFilterResolver.toSubscriptionFilters(unsubscribe.getSubscriptions()));
    }

    private @NotNull ReceiveAction toReceive(final @NotNull ReceiveCommandEntity receive)
            throws InvalidScenarioException {
        // Only a wait for a message pattern needs a connection; a receive without a pattern is
        // built with a null pattern in any connection state.
        final WaitPatternEntity pattern = receive.getWaitPattern();
        if (pattern != null) {
            if (!connected) {
                throw new InvalidScenarioException("Wait command for message must follow a connect command");
            }
            return new ReceiveAction(
                    pattern.getPattern(),
                    receive.getCount(),
                    receive.getTimeOut());
        } else {
            return new ReceiveAction(null, receive.getCount(), receive.getTimeOut());
        }
    }

    /**
     * Sums countCommand over the list; an empty list totals 0, so an empty for loop counts only
     * itself as 1.
     */
    private int countCommands(final @NotNull ImmutableList<Command> commands) {
        int total = 0;
        for (Command command : commands) {
            total += countCommand(command);
        }
        return total;
    }

    /**
     * Every action other than a loop counts 1. A for counts itself plus its body total times its
     * count, so nested loops multiply: a for with count 2 around a for with count 3 around one
     * publish gives 1 + 2 * (1 + 1 * 3) = 9.
     */
    @SneakyThrows
    private int countCommand(final @NotNull Command command) {
        switch (command.type()) {
            case CONNECT:
            case DISCONNECT:
            case PUBLISH:
            case DELAY:
            case SUBSCRIBE:
            case UNSUBSCRIBE:
            case RECEIVE:
            case START_TIMER:
            case STOP_TIMER:
            case RUN:
                return 1;
            case FOR:
                ForAction forCommand = (ForAction) command;
                return 1 + countCommands(forCommand.getActions()) * forCommand.getCount();
            default:
                throw new InvalidScenarioException("Unknown command type");
        }
    }

    /**
     * Collects ids in list order from the same subscriptions list that the callers also pass to
     * TopicFilterResolver.
     */
    private @NotNull ImmutableList<String>
    toSubscriptionIds(final @NotNull List<SubscriptionEntity> subscriptions) {
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        for (SubscriptionEntity subscription : subscriptions) {
            builder.add(subscription.getId());
        }

        return builder.build();
    }

}
