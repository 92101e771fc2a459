package value.decoders;

import app.decode.ByteBufReaders;

import app.scenario.model.SubscriptionConfig;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

public class AuthInfoDecoder {
  @NotNull
  public SubscriptionConfig decode(@NotNull ByteBuf buf) {
    var userName = ByteBufReaders.readString(buf);
    var userPass = ByteBufReaders.readNullableString(buf);
    var shouldInject = buf.readBoolean();
    var sessionExpiry = ByteBufReaders.readNullableString(buf);
    return new SubscriptionConfig(userName, userPass, shouldInject, sessionExpiry);
  }
}
