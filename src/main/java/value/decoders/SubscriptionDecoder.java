package value.decoders;

import app.decode.ByteBufReaders;

import app.scenario.model.Broker;
import app.scenario.model.MqttAction;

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
          Broker.RetainHandling.fromValue(retainHandling));
    } else {
      var responseTopic = ByteBufReaders.readString(buf);
      return new MqttAction(topicFilter, maximumQos,
          Broker.RetainHandling.fromValue(retainHandling), responseTopic);
    }
  }
}
