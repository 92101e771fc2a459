package packet.decoders;

import app.action.ConnectAction;

import app.decode.ByteBufReaders;

import io.netty.buffer.ByteBuf;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

import swarm.decoder.WillMessageDecoder;

import value.decoders.SubscriptionDecoder;

import will.WillMessage;

@Singleton
public class ConnectDecoder {
  @NotNull
  private final WillMessageDecoder willDecoder;

  @NotNull
  private final SubscriptionDecoder topicFilterDecoder;

  @Inject
  public ConnectDecoder(
      @NotNull WillMessageDecoder willDecoder,
      @NotNull SubscriptionDecoder topicFilterDecoder) {
    this.willDecoder = willDecoder;
    this.topicFilterDecoder = topicFilterDecoder;
  }

  /**
   * <p>For more information see {@link ConnectAction}</p>
   */
  @NotNull
  public ConnectAction decode(@NotNull ByteBuf buf) {
    var topicFilters = ByteBufReaders.readList(buf,
        topicFilterDecoder::decode);
    var sessionExpiryInterval = buf.readLong();
    var keepAlive = buf.readLong();
    var cleanStart = buf.readBoolean();
    var topicAliasMaximum = buf.readLong();
    var userName = ByteBufReaders.readNullableString(buf);
    var userProperties = ByteBufReaders.readMap(buf,
        ByteBufReaders::readUserProperty);
    var requestResponse = buf.readBoolean();
    WillMessage willMessage = willDecoder.decode(buf);

    return new ConnectAction(topicFilters,
        sessionExpiryInterval, keepAlive,cleanStart,
        topicAliasMaximum, userName, userProperties,
        requestResponse, willMessage);
  }
}
