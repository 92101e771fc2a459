package value.decoders;

import app.decode.ByteBufReaders;

import app.scenario.model.SubscriptionConfig;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

public class SubscriptionConfigDecoder {
  @NotNull
  public SubscriptionConfig decode(@NotNull ByteBuf buf) {
    var id = ByteBufReaders.readString(buf);
    var topicGroup = ByteBufReaders.readNullableString(buf);
    var wildCard = buf.readBoolean();
    var topicFilter = ByteBufReaders.readNullableString(buf);
    return new SubscriptionConfig(id, topicGroup, wildCard, topicFilter);
  }
}
