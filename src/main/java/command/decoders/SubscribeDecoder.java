/*
 * Decodes a subscribe command: subscription ids, then topic filters, then a QoS and a long ack
 * delay, read in exactly that order.
 */
package command.decoders;

import app.action.SubscribeAction;

import app.decode.ByteBufReaders;

import io.netty.buffer.ByteBuf;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class SubscribeDecoder {
  /**
   * <p>For more information see {@link SubscribeAction}</p>
   */
  @NotNull
  public final SubscribeAction decode(@NotNull ByteBuf buf) {
    var subscriptionIds = ByteBufReaders.readList(buf,
        ByteBufReaders::readString);

    var subscriptions = ByteBufReaders.readList(buf,
        ByteBufReaders::readTopicFilter);

    // Unlike PublishDecoder, the QoS here is read through ByteBufReaders rather than by indexing
    // MqttQos directly.
    var qos = ByteBufReaders.readQos(buf);
    var ackDelay = buf.readLong();

    return new SubscribeAction(subscriptionIds, subscriptions, qos, ackDelay);
  }
}
