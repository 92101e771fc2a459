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

import packet.decoders.PacketDecoder;

public class ConnectionConfigDecoder {
  @NotNull
  private final PacketDecoder packetDecoder;
  @NotNull
  private final ConnectMessageDecoder entryDecoder;
  @NotNull
  private final AuthInfoDecoder configDecoder;
  @NotNull
  private final EndpointDecoder capabilityDecoder;
  @NotNull
  private final SubscriptionDecoder subscriptionDecoder;

  @Inject
  public ConnectionConfigDecoder(
      @NotNull PacketDecoder packetDecoder,
      @NotNull ConnectMessageDecoder entryDecoder,
      @NotNull AuthInfoDecoder configDecoder,
      @NotNull EndpointDecoder capabilityDecoder,
      @NotNull SubscriptionDecoder subscriptionDecoder) {
    this.packetDecoder = packetDecoder;
    this.entryDecoder = entryDecoder;
    this.configDecoder = configDecoder;
    this.capabilityDecoder = capabilityDecoder;
    this.subscriptionDecoder = subscriptionDecoder;
  }

  @NotNull
  public ScenarioConfig decode(@NotNull ByteBuf buf) {
    var namedTopicGroups = ByteBufReaders.readMap(buf, this::decodeTopicEntry);
    var groups = ByteBufReaders.readList(buf, this::decodeSettings);
    var agentContexts = ByteBufReaders.readMap(buf,
        this::decodeBindingEntry);
    var messageMatchers = ByteBufReaders.readMap(
        buf, this::decodeEndpointEntry);
    var settings = ByteBufReaders.readMap(buf, this::decodeLeaseEntry);
    var endpoints = ByteBufReaders.readMap(buf, this::decodeSettingsEntry);
    var shutdowns = buf.readInt();

    return new ScenarioConfig(namedTopicGroups, agentContexts,
        messageMatchers, settings, endpoints, groups,
        shutdowns);
  }

  /**
   * See {@link #decode}
   */
  private Map.Entry<String, Broker> decodeTopicEntry(
      @NotNull ByteBuf buf) {
    var key = ByteBufReaders.readString(buf);
    var val = subscriptionDecoder.decode(buf);
    return new AbstractMap.SimpleEntry<>(key, val);
  }

  private Map.Entry<String, TopicGroupConfig> decodeSettingsEntry(
      @NotNull ByteBuf buf) {
    var key = ByteBufReaders.readString(buf);
    var val = capabilityDecoder.decode(buf);
    return new AbstractMap.SimpleEntry<>(key, val);
  }

  @NotNull
  private StageConfig decodeSettings(@NotNull ByteBuf buf) {
    var name = ByteBufReaders.readString(buf);
    var content = ByteBufReaders.readList(buf, this::decodeCapability);
    var start = buf.readInt();
    var count = buf.readInt();
    return new StageConfig(name, content, start, count);
  }

  @NotNull
  private LifecycleConfig decodeCapability(@NotNull ByteBuf buf) {
    var alias = ByteBufReaders.readString(buf);
    var clientId = ByteBufReaders.readString(buf);
    var connectActions = packetDecoder.decodePackets(buf);
    var userName = buf.readBoolean();
    var cleanStart = buf.readBoolean();
    var packetInterval = buf.readInt();
    var clientCount = buf.readInt();
    var suspendInterval = buf.readInt();
    var offlineTimeout = buf.readLong();

    return new LifecycleConfig(alias, clientId, connectActions,
        userName, cleanStart, packetInterval, clientCount, suspendInterval,
        offlineTimeout);
  }

  /**
   * See {@link #decode}
   */
  @NotNull
  private Map.Entry<String, ClientGroupConfig> decodeBindingEntry(
      @NotNull ByteBuf buf) {
    var key = ByteBufReaders.readString(buf);
    var val = entryDecoder.decode(buf);
    return new AbstractMap.SimpleEntry<>(key, val);
  }

  /**
   * See {@link #decode}
   */
  @NotNull
  private Map.Entry<String, MessageMatcher> decodeEndpointEntry(
      @NotNull ByteBuf buf) {
    var key = ByteBufReaders.readString(buf);
    var val = ByteBufReaders.readMessageMatcher(buf);
    return new AbstractMap.SimpleEntry<>(key, val);
  }

  /**
   * See {@link #decode}
   */
  @NotNull
  private Map.Entry<String, SubscriptionConfig> decodeLeaseEntry(
      @NotNull ByteBuf buf) {
    var key = ByteBufReaders.readString(buf);
    var val = configDecoder.decode(buf);
    return new AbstractMap.SimpleEntry<>(key, val);
  }
}
