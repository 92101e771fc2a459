/*
 * Reads a single int from the buffer and uses it to pick the disconnect method for a new
 * DisconnectAction.
 */
package command.decoders;

import app.action.DisconnectAction;
import app.action.DisconnectMethod;

import io.netty.buffer.ByteBuf;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class DisconnectDecoder {
  /**
   * <p>For more information see {@link app.action.DisconnectAction}</p>
   */
  @NotNull
  public DisconnectAction decode(@NotNull ByteBuf buf) {
    // An index outside the array throws ArrayIndexOutOfBoundsException.
    var disconnectMethod = DisconnectMethod.all()[buf.readInt()];
    return new DisconnectAction(disconnectMethod);
  }
}
