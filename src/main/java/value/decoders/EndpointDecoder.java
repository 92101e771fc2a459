package value.decoders;

import app.decode.ByteBufReaders;

import app.scenario.model.TopicGroupConfig;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

public class EndpointDecoder {
  @NotNull
  public TopicGroupConfig decode(@NotNull ByteBuf buf) {
    var hostname = ByteBufReaders.readString(buf);
    var port = ByteBufReaders.readString(buf);
    var condIndex = buf.readInt();
    var retryIndex = buf.readInt();
    return new TopicGroupConfig(hostname, port, condIndex, retryIndex);
  }
}
