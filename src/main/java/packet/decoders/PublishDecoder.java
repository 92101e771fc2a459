package packet.decoders;

import app.action.PublishAction;

import com.hivemq.client.mqtt.datatypes.MqttQos;

import io.netty.buffer.ByteBuf;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

import app.decode.ByteBufReaders;

@Singleton
public class PublishDecoder {
  /**
   * <p>For more information see {@link PublishAction}</p>
   */
  @NotNull
  public PublishAction decode(@NotNull ByteBuf buf) {
    var groupGenerator = ByteBufReaders.readPayloadGenerator(buf);
    var groupType = ByteBufReaders.readTopicGroup(buf);
    var messageExpiryInterval = buf.readLong();
    var qualityOfService = MqttQos.values()[buf.readByte()];
    var topicAlias = buf.readLong();
    var retainMessage = buf.readBoolean();
    var payloadIsUtf8 = buf.readBoolean();
    var backoffTimeout = buf.readLong();
    var userProperties = ByteBufReaders
        .readMap(buf, ByteBufReaders::readUserProperty);

    return new PublishAction(groupType, groupGenerator,
        messageExpiryInterval, qualityOfService,
        topicAlias, retainMessage, payloadIsUtf8, backoffTimeout,
        userProperties);
  }
}
