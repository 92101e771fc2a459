/*
 * Decodes an unsubscribe command from two consecutive lists in the buffer, subscription ids as
 * strings and then topic filters, laid out like the first two fields that SubscribeDecoder reads.
 */
package command.decoders;

import app.action.UnsubscribeAction;

import app.decode.ByteBufReaders;

import io.netty.buffer.ByteBuf;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class UnsubscribeDecoder {
  /**
   * <p>For more information see {@link UnsubscribeAction}</p>
   */
  @NotNull
  public UnsubscribeAction decode(@NotNull ByteBuf buf) {
    var subscriptionIds = ByteBufReaders.readList(buf,
        ByteBufReaders::readString);
    var subscriptions = ByteBufReaders.readList(buf,
        ByteBufReaders::readTopicFilter);

    return new UnsubscribeAction(subscriptionIds, subscriptions);
  }
}
