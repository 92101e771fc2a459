package value.decoders;

import app.decode.ByteBufReaders;

import app.scenario.model.TopicGroupConfig;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

public class TopicGroupConfigDecoder {
  @NotNull
  public TopicGroupConfig decode(@NotNull ByteBuf buf) {
    var id = ByteBufReaders.readString(buf);
    var topicNamePattern = ByteBufReaders.readString(buf);
    var topicNamePatternOffset = buf.readInt();
    var count = buf.readInt();
    return new TopicGroupConfig(id, topicNamePattern, topicNamePatternOffset, count);
  }
}
