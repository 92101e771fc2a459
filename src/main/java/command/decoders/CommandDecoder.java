/*
 * Decodes a batch of commands from a ByteBuf. The batch starts with an int count, and each command
 * starts with a one-byte type index into Command.CommandType.all(). Each command is handed to the
 * decoder for its type, and that decoder reads the command's remaining fields from the same
 * buffer. All decoders share one reader index, so each must consume exactly its own command's
 * bytes for the next type byte to line up.
 */
package command.decoders;

import app.action.Command;

import com.google.common.collect.ImmutableList;

import io.netty.buffer.ByteBuf;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class CommandDecoder {
  @NotNull
  private final ConnectDecoder connectDecoder;
  @NotNull
  private final DisconnectDecoder disconnectDecoder;
  @NotNull
  private final ForDecoder forDecoder;
  @NotNull
  private final PublishDecoder publishDecoder;
  @NotNull
  private final DelayDecoder delayDecoder;
  @NotNull
  private final SubscribeDecoder subscribeDecoder;
  @NotNull
  private final UnsubscribeDecoder unsubscribeDecoder;
  @NotNull
  private final ReceiveDecoder receiveDecoder;
  @NotNull
  private final StartTimerDecoder startTimerDecoder;
  @NotNull
  private final StopTimerDecoder stopTimerDecoder;

  @Inject
  public CommandDecoder(@NotNull ConnectDecoder connectDecoder,
      @NotNull DisconnectDecoder disconnectDecoder,
      @NotNull ForDecoder forDecoder,
      @NotNull PublishDecoder publishDecoder,
      @NotNull DelayDecoder delayDecoder,
      @NotNull SubscribeDecoder subscribeDecoder,
      @NotNull UnsubscribeDecoder unsubscribeDecoder,
      @NotNull ReceiveDecoder receiveDecoder,
      @NotNull StartTimerDecoder startTimerDecoder,
      @NotNull StopTimerDecoder stopTimerDecoder) {
    this.connectDecoder = connectDecoder;
    this.disconnectDecoder = disconnectDecoder;
    this.forDecoder = forDecoder;
    this.publishDecoder = publishDecoder;
    this.delayDecoder = delayDecoder;
    this.subscribeDecoder = subscribeDecoder;
    this.unsubscribeDecoder = unsubscribeDecoder;
    this.receiveDecoder = receiveDecoder;
    this.startTimerDecoder = startTimerDecoder;
    this.stopTimerDecoder = stopTimerDecoder;
  }

  @NotNull
  private Command decodeCommand(@NotNull ByteBuf buf) {
    var actionTypes = Command.CommandType.all();
    // readByte is signed, so any wire value above 127 arrives negative and is rejected by the
    // lower bound. Byte 0 selects the first entry of all().
    var actionIndex = buf.readByte();
    if (actionIndex < 0 || actionIndex >= actionTypes.length) {
      throw new IllegalArgumentException(
          "Unknown packet type " + actionIndex);
    }
    var actionType = actionTypes[actionIndex];

    // The default branch throws for any type with no case here, so a new command type needs its
    // own case.
    switch (actionType) {
      case CONNECT:
        return connectDecoder.decode(buf);
      case DISCONNECT:
        return disconnectDecoder.decode(buf);
      case FOR:
        return forDecoder.decode(buf);
      case PUBLISH:
        return publishDecoder.decode(buf);
      case DELAY:
        return delayDecoder.decode(buf);
      case SUBSCRIBE:
        return subscribeDecoder.decode(buf);
      case UNSUBSCRIBE:
        return unsubscribeDecoder.decode(buf);
      case RECEIVE:
        return receiveDecoder.decode(buf);
      case STOP_TIMER:
        return stopTimerDecoder.decode(buf);
      case START_TIMER:
        return startTimerDecoder.decode(buf);
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Reads a count followed by that many commands, see {@link #decodeCommand(ByteBuf)}
   */
  @NotNull
  public ImmutableList<Command> decodeCommands(@NotNull ByteBuf buf) {
    // For example, a count of 10 with 6 readable bytes is rejected before any command is read.
    var numberOfCommands = buf.readInt();
    // every command starts with at least its one-byte type
    if (numberOfCommands < 0 || numberOfCommands > buf.readableBytes()) {
      throw new IllegalArgumentException(
          "Invalid number of packets " + numberOfCommands);
    }
    // The earlier bound keeps this presize no larger than the readable bytes, so a bogus count
    // cannot trigger a huge allocation.
    var commandsBuilder = ImmutableList.<Command>
        builderWithExpectedSize(numberOfCommands);

    for (int i = 0; i < numberOfCommands; i++) {
      // Commands are decoded in wire order, and each call advances the shared reader index. An
      // exception in any command propagates, so no partial list is returned.
      commandsBuilder.add(decodeCommand(buf));
    }

    return commandsBuilder.build();
  }

  /**
   * Only the FOR decoder is exposed; the other decoders are reachable only through decodeCommands.
   */
  @NotNull
  public ForDecoder getForDecoder() {
    return forDecoder;
  }
}
