/*
 * Reads a long delay and then an int that selects the ramp mode.
 */
package command.decoders;

import app.action.DelayAction;

import io.netty.buffer.ByteBuf;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

import ramp.RampMode;

@Singleton
public class DelayDecoder {
  /**
   * <p>For more information see {@link DelayAction}</p>
   */
  @NotNull
  public DelayAction decode(@NotNull ByteBuf buf) {
    var delay = buf.readLong();
    // An int outside the bounds of RampMode.allValues() throws ArrayIndexOutOfBoundsException.
    var spread = RampMode.allValues()[buf.readInt()];
    return new DelayAction(delay, spread);
  }
}
