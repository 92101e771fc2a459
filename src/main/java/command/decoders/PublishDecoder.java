/*
 * Decodes a publish command by reading, in this order, the payload generator, topic group,
 * interval, QoS, count, two flags, expiry and extra string attributes. The payload is read before
 * the topic, but the constructor takes the topic first.
 */
package command.decoders;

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
    var payload = ByteBufReaders.readPayloadGenerator(buf);
    var topic = ByteBufReaders.readTopicGroup(buf);
    var interval = buf.readLong();
    // The byte indexes MqttQos.values(), so 1 selects AT_LEAST_ONCE; a negative or out-of-range
    // byte throws.
    var qos = MqttQos.values()[buf.readByte()];
    var count = buf.readLong();
    var waitForAck = buf.readBoolean();
    var retain = buf.readBoolean();
    var messageExpiry = buf.readLong();
    var extraAttributes = ByteBufReaders
        .readMap(buf, ByteBufReaders::readStringEntry);

    return new PublishAction(topic, payload,
        interval, qos,
        count, waitForAck, retain, messageExpiry,
        extraAttributes);
  }
}
