package value.decoders;

import app.decode.ByteBufReaders;

import app.scenario.model.Broker;
import app.scenario.model.WebsocketBroker;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

public class BrokerDecoder {
  @NotNull
  public Broker decode(@NotNull ByteBuf buf) {
    var address = ByteBufReaders.readString(buf);
    var port = buf.readInt();
    var transport = buf.readByte();
    var isWebsocket = buf.readByte();

    if (isWebsocket == 0) {
      return new Broker(address, port,
          Broker.Transport.fromValue(transport));
    } else {
      var path = ByteBufReaders.readString(buf);
      return new WebsocketBroker(address, port,
          Broker.Transport.fromValue(transport), path);
    }
  }
}
