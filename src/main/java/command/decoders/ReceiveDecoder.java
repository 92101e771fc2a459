/*
 * Reads a receive action in a fixed order: an int count, a long timeout, then a nullable wait
 * pattern. The pattern is passed first to the constructor.
 */
package command.decoders;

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
    var count = buf.readInt();
    var timeout = buf.readLong();
    var waitPattern = ByteBufReaders.readNullableString(buf);
    return new ReceiveAction(waitPattern, count, timeout);
  }
}
