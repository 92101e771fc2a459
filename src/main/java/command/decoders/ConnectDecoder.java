/*
 * Turns the bytes of a connect command into a ConnectAction by reading each field from the buffer
 * in a fixed order. Broker entries are handed to the injected broker decoder and the trailing will
 * message to the will decoder. Each read advances the buffer's reader index, so this sequence must
 * match the order in which the bytes were written.
 */
package command.decoders;

import app.action.ConnectAction;

import app.decode.ByteBufReaders;

import io.netty.buffer.ByteBuf;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

import swarm.decoder.WillMessageDecoder;

import value.decoders.BrokerDecoder;

import will.WillMessage;

@Singleton
public class ConnectDecoder {
  @NotNull
  private final WillMessageDecoder willDecoder;

  @NotNull
  private final BrokerDecoder brokerDecoder;

  @Inject
  public ConnectDecoder(
      @NotNull WillMessageDecoder willDecoder,
      @NotNull BrokerDecoder brokerDecoder) {
    this.willDecoder = willDecoder;
    this.brokerDecoder = brokerDecoder;
  }

  /**
   * <p>For more information see {@link ConnectAction}</p>
   */
  @NotNull
  public ConnectAction decode(@NotNull ByteBuf buf) {
    var brokers = ByteBufReaders.readList(buf,
        brokerDecoder::decode);
    var timeout = buf.readLong();
    var keepAlive = buf.readLong();
    var cleanStart = buf.readBoolean();
    var sessionExpiry = buf.readLong();
    var securityProvider = ByteBufReaders.readNullableString(buf);
    var extraAttributes = ByteBufReaders.readMap(buf,
        ByteBufReaders::readStringEntry);
    var autoReconnect = buf.readBoolean();
    // The will message is read last, after autoReconnect, so it consumes whatever bytes follow the
    // fixed fields.
    WillMessage will = willDecoder.decode(buf);

    return new ConnectAction(brokers,
        timeout, keepAlive,cleanStart,
        sessionExpiry, securityProvider, extraAttributes,
        autoReconnect, will);
  }
}
