package command.decoders;

import app.action.ForAction;

import io.netty.buffer.ByteBuf;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class ForDecoder {
  @NotNull
  private final Provider<CommandDecoder> commandDecoderProvider;

  /**
   * A provider is used because {@link CommandDecoder} itself depends on this decoder.
   */
  @Inject
  public ForDecoder(@NotNull Provider<CommandDecoder> commandDecoderProvider) {
    this.commandDecoderProvider = commandDecoderProvider;
  }

  /**
   * <p>For more information see {@link ForAction}</p>
   */
  @NotNull
  public ForAction decode(@NotNull ByteBuf buf) {
    var numberOfIterations = buf.readInt();
    var interval = buf.readLong();
    var commands = commandDecoderProvider.get().decodeCommands(buf);

    return new ForAction(numberOfIterations, interval, commands);
  }
}
