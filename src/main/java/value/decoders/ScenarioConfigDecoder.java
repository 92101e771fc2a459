package value.decoders;

import app.decode.ByteBufReaders;

import app.scenario.model.ClientGroupConfig;
import app.scenario.model.SubscriptionConfig;
import app.scenario.model.Broker;
import app.scenario.model.LifecycleConfig;
import app.scenario.model.ScenarioConfig;
import app.scenario.model.TopicGroupConfig;
import app.scenario.model.MessageMatcher;
import app.scenario.model.StageConfig;

import io.netty.buffer.ByteBuf;

import java.util.AbstractMap;
import java.util.Map;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import command.decoders.CommandDecoder;

public class ScenarioConfigDecoder {
  @NotNull
  private final CommandDecoder commandDecoder;
  @NotNull
  private final ClientGroupConfigDecoder clientGroupDecoder;
  @NotNull
  private final SubscriptionConfigDecoder subscriptionDecoder;
  @NotNull
  private final TopicGroupConfigDecoder topicGroupDecoder;
  @NotNull
  private final BrokerDecoder brokerDecoder;

  @Inject
  public ScenarioConfigDecoder(
      @NotNull CommandDecoder commandDecoder,
      @NotNull ClientGroupConfigDecoder clientGroupDecoder,
      @NotNull SubscriptionConfigDecoder subscriptionDecoder,
      @NotNull TopicGroupConfigDecoder topicGroupDecoder,
      @NotNull BrokerDecoder brokerDecoder) {
    this.commandDecoder = commandDecoder;
    this.clientGroupDecoder = clientGroupDecoder;
    this.subscriptionDecoder = subscriptionDecoder;
    this.topicGroupDecoder = topicGroupDecoder;
    this.brokerDecoder = brokerDecoder;
  }

  @NotNull
  public ScenarioConfig decode(@NotNull ByteBuf buf) {
    var brokers = ByteBufReaders.readMap(buf, this::decodeBrokerEntry);
    var stages = ByteBufReaders.readList(buf, this::decodeStage);
    var clientGroups = ByteBufReaders.readMap(buf,
        this::decodeClientGroupEntry);
    var waitPatterns = ByteBufReaders.readMap(
        buf, this::decodeWaitPatternEntry);
    var subscriptions = ByteBufReaders.readMap(buf, this::decodeSubscriptionEntry);
    var topicGroups = ByteBufReaders.readMap(buf, this::decodeTopicGroupEntry);
    var totalClientCount = buf.readInt();

    return new ScenarioConfig(brokers, clientGroups,
        waitPatterns, subscriptions, topicGroups, stages,
        totalClientCount);
  }

  /**
   * See {@link #decode}
   */
  private Map.Entry<String, Broker> decodeBrokerEntry(
      @NotNull ByteBuf buf) {
    var key = ByteBufReaders.readString(buf);
    var val = brokerDecoder.decode(buf);
    return new AbstractMap.SimpleEntry<>(key, val);
  }

  private Map.Entry<String, TopicGroupConfig> decodeTopicGroupEntry(
      @NotNull ByteBuf buf) {
    var key = ByteBufReaders.readString(buf);
    var val = topicGroupDecoder.decode(buf);
    return new AbstractMap.SimpleEntry<>(key, val);
  }

  @NotNull
  private StageConfig decodeStage(@NotNull ByteBuf buf) {
    var id = ByteBufReaders.readString(buf);
    var lifecycles = ByteBufReaders.readList(buf, this::decodeLifecycle);
    var clientOffset = buf.readInt();
    var clientCount = buf.readInt();
    return new StageConfig(id, lifecycles, clientOffset, clientCount);
  }

  @NotNull
  private LifecycleConfig decodeLifecycle(@NotNull ByteBuf buf) {
    var id = ByteBufReaders.readString(buf);
    var clientGroup = ByteBufReaders.readString(buf);
    var commands = commandDecoder.decodeCommands(buf);
    var resume = buf.readBoolean();
    var connected = buf.readBoolean();
    var clientIndex = buf.readInt();
    var clientCount = buf.readInt();
    var commandCount = buf.readInt();
    var expectedDuration = buf.readLong();

    return new LifecycleConfig(id, clientGroup, commands,
        resume, connected, clientIndex, clientCount, commandCount,
        expectedDuration);
  }

  /**
   * See {@link #decode}
   */
  @NotNull
  private Map.Entry<String, ClientGroupConfig> decodeClientGroupEntry(
      @NotNull ByteBuf buf) {
    var key = ByteBufReaders.readString(buf);
    var val = clientGroupDecoder.decode(buf);
    return new AbstractMap.SimpleEntry<>(key, val);
  }

  /**
   * See {@link #decode}
   */
  @NotNull
  private Map.Entry<String, MessageMatcher> decodeWaitPatternEntry(
      @NotNull ByteBuf buf) {
    var key = ByteBufReaders.readString(buf);
    var val = ByteBufReaders.readMessageMatcher(buf);
    return new AbstractMap.SimpleEntry<>(key, val);
  }

  /**
   * See {@link #decode}
   */
  @NotNull
  private Map.Entry<String, SubscriptionConfig> decodeSubscriptionEntry(
      @NotNull ByteBuf buf) {
    var key = ByteBufReaders.readString(buf);
    var val = subscriptionDecoder.decode(buf);
    return new AbstractMap.SimpleEntry<>(key, val);
  }
}
