package value.decoders;

import app.decode.ByteBufReaders;

import app.scenario.model.AuthInfo;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

public class AuthInfoDecoder {
  @NotNull
  public AuthInfo decode(@NotNull ByteBuf buf) {
    var userName = ByteBufReaders.readString(buf);
    var userPass = ByteBufReaders.readNullableString(buf);
    var shouldInject = buf.readBoolean();
    var sessionExpiry = ByteBufReaders.readNullableString(buf);
    return new AuthInfo(userName, userPass, shouldInject, sessionExpiry);
  }
}
