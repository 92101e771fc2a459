package value.decoders;

import app.decode.ByteBufReaders;

import app.scenario.model.ClientGroupConfig;

import com.hivemq.client.mqtt.MqttVersion;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

public class ConnectMessageDecoder {
  @NotNull
  public ClientGroupConfig decode(@NotNull ByteBuf buf) {
    var index = buf.readInt();
    var identifier = ByteBufReaders.readString(buf);
    var remoteHostname = ByteBufReaders.readString(buf);
    var remotePort = buf.readInt();
    MqttVersion mqttVersion = ByteBufReaders.readMqttVersion(buf);

    return ClientGroupConfig.builder()
        .setCount(index)
        .setId(identifier)
        .setClientIdPattern(remoteHostname)
        .setClientIdPatternOffset(remotePort)
        .setMqttVersion(mqttVersion)
        .build();
    }
}
