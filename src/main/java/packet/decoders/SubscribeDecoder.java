package packet.decoders;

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
    var filters = ByteBufReaders.readList(buf,
        ByteBufReaders::readString);

    var subscriptions = ByteBufReaders.readList(buf,
        ByteBufReaders::readSubscription);

    var maximumQos = ByteBufReaders.readQos(buf);
    var identifier = buf.readLong();

    return new SubscribeAction(filters, subscriptions, maximumQos, identifier);
  }
}
