/*
 * Reads a single string as the timer name and wraps it in a StopTimerAction, consuming nothing
 * else from the buffer.
 */
package command.decoders;

import app.action.StopTimerAction;

import app.decode.ByteBufReaders;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

public class StopTimerDecoder {
  /**
   * For more information see {@link StopTimerAction}
   */
  @NotNull
  public StopTimerAction decode(@NotNull ByteBuf buf) {
    var timerName = ByteBufReaders.readString(buf);
    return new StopTimerAction(timerName);
  }
}
