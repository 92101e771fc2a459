package scenario;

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
import app.scenario.model.ClientGroupConfig;
import app.scenario.model.SubscriptionConfig;
import app.scenario.model.Broker;
import app.scenario.model.LifecycleConfig;
import app.scenario.model.ScenarioConfig;
import app.scenario.model.TopicGroupConfig;
import app.scenario.model.WebsocketBroker;
import app.scenario.model.StageConfig;
import swarm.encoder.WireFormat;
import will.WillMessage;

import com.google.common.collect.ImmutableList;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.function.BiConsumer;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes a built scenario in the order that value.decoders.ScenarioConfigDecoder reads it.
 */
@Singleton
public class ScenarioCodec {

    public void encode(final @NotNull ByteBuf buffer, final @NotNull ScenarioConfig scenario) {
        WireFormat.writeMap(buffer, scenario.getBrokers(), entry(ScenarioCodec::writeBroker));
        WireFormat.writeList(buffer, scenario.getStages(), ScenarioCodec::writeStage);
        WireFormat.writeMap(buffer, scenario.getClientGroups(), entry(ScenarioCodec::writeClientGroup));
        WireFormat.writeMap(buffer, scenario.getWaitPatterns(), entry(WireFormat::writeMessageMatcher));
        WireFormat.writeMap(buffer, scenario.getSubscriptions(), entry(ScenarioCodec::writeSubscription));
        WireFormat.writeMap(buffer, scenario.getTopicGroups(), entry(ScenarioCodec::writeTopicGroup));
        buffer.writeInt(scenario.getTotalClientCount());
    }

    public int encodedLength(final @NotNull ScenarioConfig scenario) {
        final ByteBuf buffer = Unpooled.buffer();
        try {
            encode(buffer, scenario);
            return buffer.readableBytes();
        } finally {
            buffer.release();
        }
    }

    private static <V> @NotNull BiConsumer<ByteBuf, Map.Entry<String, V>> entry(final @NotNull BiConsumer<ByteBuf, V> writeValue) {
        return (buffer, entry) -> {
            WireFormat.writeString(buffer, entry.getKey());
            writeValue.accept(buffer, entry.getValue());
        };
    }

    private static void writeBroker(final @NotNull ByteBuf buffer, final @NotNull Broker broker) {
        WireFormat.writeString(buffer, broker.getAddress());
        buffer.writeInt(broker.getPort());
        buffer.writeByte(broker.getTransport().ordinal());
        if (broker instanceof WebsocketBroker) {
            buffer.writeByte(1);
            WireFormat.writeString(buffer, ((WebsocketBroker) broker).getPath());
        } else {
            buffer.writeByte(0);
        }
    }

    private static void writeStage(final @NotNull ByteBuf buffer, final @NotNull StageConfig stage) {
        WireFormat.writeString(buffer, stage.getId());
        WireFormat.writeList(buffer, stage.getLifecycles(), ScenarioCodec::writeLifecycle);
        buffer.writeInt(stage.getClientOffset());
        buffer.writeInt(stage.getClientCount());
    }

    private static void writeLifecycle(final @NotNull ByteBuf buffer, final @NotNull LifecycleConfig lifecycle) {
        WireFormat.writeString(buffer, lifecycle.getId());
        WireFormat.writeString(buffer, lifecycle.getClientGroup());
        writeCommands(buffer, lifecycle.getCommands());
        buffer.writeBoolean(lifecycle.isResume());
        buffer.writeBoolean(lifecycle.isConnected());
        buffer.writeInt(lifecycle.getClientIndex());
        buffer.writeInt(lifecycle.getClientCount());
        buffer.writeInt(lifecycle.getCommandCount());
        buffer.writeLong(lifecycle.getExpectedDuration());
    }

    private static void writeClientGroup(final @NotNull ByteBuf buffer, final @NotNull ClientGroupConfig clientGroup) {
        buffer.writeInt(clientGroup.getCount());
        WireFormat.writeString(buffer, clientGroup.getId());
        WireFormat.writeString(buffer, clientGroup.getClientIdPattern());
        buffer.writeInt(clientGroup.getClientIdOffset());
        WireFormat.writeVersion(buffer, clientGroup.getVersion());
    }

    private static void writeSubscription(final @NotNull ByteBuf buffer, final @NotNull SubscriptionConfig subscription) {
        WireFormat.writeString(buffer, subscription.getId());
        WireFormat.writeNullableString(buffer, subscription.getTopicGroup());
        buffer.writeBoolean(subscription.isWildCard());
        WireFormat.writeNullableString(buffer, subscription.getTopicFilter());
    }

    private static void writeTopicGroup(final @NotNull ByteBuf buffer, final @NotNull TopicGroupConfig topicGroup) {
        WireFormat.writeString(buffer, topicGroup.getId());
        WireFormat.writeString(buffer, topicGroup.getTopicNamePattern());
        buffer.writeInt(topicGroup.getTopicNamePatternOffset());
        buffer.writeInt(topicGroup.getCount());
    }

    /**
     * A count, then per command its type's ordinal and its fields, as command.decoders.CommandDecoder reads them.
     */
    private static void writeCommands(final @NotNull ByteBuf buffer, final @NotNull ImmutableList<Command> commands) {
        buffer.writeInt(commands.size());
        for (final Command command : commands) {
            buffer.writeByte(command.type().ordinal());
            switch (command.type()) {
                case CONNECT:
                    writeConnect(buffer, (ConnectAction) command);
                    break;
                case DISCONNECT:
                    buffer.writeInt(((DisconnectAction) command).getDisconnectMethod().ordinal());
                    break;
                case FOR:
                    final ForAction forAction = (ForAction) command;
                    buffer.writeInt(forAction.getCount());
                    buffer.writeLong(forAction.getInterval());
                    writeCommands(buffer, forAction.getActions());
                    break;
                case PUBLISH:
                    writePublish(buffer, (PublishAction) command);
                    break;
                case DELAY:
                    final DelayAction delay = (DelayAction) command;
                    buffer.writeLong(delay.getDelay());
                    buffer.writeInt(delay.getSpread().ordinal());
                    break;
                case SUBSCRIBE:
                    final SubscribeAction subscribe = (SubscribeAction) command;
                    WireFormat.writeList(buffer, subscribe.getSubscriptionIds(), WireFormat::writeString);
                    WireFormat.writeList(buffer, subscribe.getSubscriptions(), WireFormat::writeTopicFilter);
                    WireFormat.writeQos(buffer, subscribe.getQos());
                    buffer.writeLong(subscribe.getAckDelay());
                    break;
                case UNSUBSCRIBE:
                    final UnsubscribeAction unsubscribe = (UnsubscribeAction) command;
                    WireFormat.writeList(buffer, unsubscribe.getSubscriptionIds(), WireFormat::writeString);
                    WireFormat.writeList(buffer, unsubscribe.getSubscriptions(), WireFormat::writeTopicFilter);
                    break;
                case RECEIVE:
                    final ReceiveAction receive = (ReceiveAction) command;
                    buffer.writeInt(receive.getCount());
                    buffer.writeLong(receive.getTimeout());
                    WireFormat.writeNullableString(buffer, receive.getWaitPattern());
                    break;
                case START_TIMER:
                    WireFormat.writeString(buffer, ((StartTimerAction) command).getTimerName());
                    break;
                case STOP_TIMER:
                    WireFormat.writeString(buffer, ((StopTimerAction) command).getTimerName());
                    break;
                default:
                    throw new IllegalArgumentException("Command type " + command.type() + " can not be encoded");
            }
        }
    }

    private static void writeConnect(final @NotNull ByteBuf buffer, final @NotNull ConnectAction connect) {
        WireFormat.writeList(buffer, connect.getBrokers(), ScenarioCodec::writeBroker);
        buffer.writeLong(connect.getTimeout());
        buffer.writeLong(connect.getKeepAlive());
        buffer.writeBoolean(connect.isCleanStart());
        buffer.writeLong(connect.getSessionExpiry());
        WireFormat.writeNullableString(buffer, connect.getSecurityProvider());
        WireFormat.writeMap(buffer, connect.getExtraAttributes(), WireFormat::writeStringEntry);
        buffer.writeBoolean(connect.isAutoReconnect());
        writeWill(buffer, connect.getWill());
    }

    /**
     * -1 for no will, as swarm.decoder.WillMessageDecoder reads it.
     */
    private static void writeWill(final @NotNull ByteBuf buffer, final @Nullable WillMessage will) {
        if (will == null) {
            buffer.writeByte(-1);
            return;
        }
        buffer.writeByte(1);
        WireFormat.writePayloadGenerator(buffer, will.getPayload());
        WireFormat.writeQos(buffer, will.getQos());
        WireFormat.writeTopicGroup(buffer, will.getTopicGroup());
        buffer.writeBoolean(will.getRetain());
        buffer.writeLong(will.getExpiry());
        WireFormat.writeMap(buffer, will.getExtraAttributes(), WireFormat::writeStringEntry);
    }

    private static void writePublish(final @NotNull ByteBuf buffer, final @NotNull PublishAction publish) {
        WireFormat.writePayloadGenerator(buffer, publish.getPayload());
        WireFormat.writeTopicGroup(buffer, publish.getTopic());
        buffer.writeLong(publish.getInterval());
        WireFormat.writeQos(buffer, publish.getQos());
        buffer.writeLong(publish.getCount());
        buffer.writeBoolean(publish.isWaitForAck());
        buffer.writeBoolean(publish.isRetain());
        buffer.writeLong(publish.getMessageExpiry());
        WireFormat.writeMap(buffer, publish.getExtraAttributes(), WireFormat::writeStringEntry);
    }
}
