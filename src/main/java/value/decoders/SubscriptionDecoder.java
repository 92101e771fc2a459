package value.decoders;

import app.decode.ByteBufReaders;

import app.scenario.model.Broker;
import app.scenario.model.WebsocketBroker;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

public class SubscriptionDecoder {
  @NotNull
  public Broker decode(@NotNull ByteBuf buf) {
    var topicFilter = ByteBufReaders.readString(buf);
    var maximumQos = buf.readInt();
    var retainHandling = buf.readByte();
    var isAction = buf.readByte();

    if (isAction == 0) {
      return new Broker(topicFilter, maximumQos,
          Broker.Transport.fromValue(retainHandling));
    } else {
      var responseTopic = ByteBufReaders.readString(buf);
      return new WebsocketBroker(topicFilter, maximumQos,
          Broker.Transport.fromValue(retainHandling), responseTopic);
    }
  }
}
