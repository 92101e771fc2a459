package packet.decoders;

import app.action.ReceiveAction;

import app.decode.ByteBufReaders;

import io.netty.buffer.ByteBuf;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class ReceiveDecoder {
  /**
   * <p>For more information see {@link ReceiveAction}</p>
   */
  @NotNull
  public ReceiveAction decode(@NotNull ByteBuf buf) {
    var groupId = buf.readInt();
    var waitDelay = buf.readLong();
    var topicName = ByteBufReaders.readNullableString(buf);
    return new ReceiveAction(topicName, groupId, waitDelay);
  }
}
