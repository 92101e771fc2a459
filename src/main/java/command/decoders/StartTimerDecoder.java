package command.decoders;

import app.action.StartTimerAction;

import app.decode.ByteBufReaders;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

public class StartTimerDecoder {
  /**
   * For more information see {@link StartTimerAction}
   */
  @NotNull
  public StartTimerAction decode(@NotNull ByteBuf buf) {
    var timerName = ByteBufReaders.readString(buf);
    return new StartTimerAction(timerName);
  }
}
