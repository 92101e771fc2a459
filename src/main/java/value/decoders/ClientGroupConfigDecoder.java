/*
 * Decodes a client group config by reading, in fixed wire order, the count, id, client-id pattern,
 * pattern offset and MQTT version, then assembles them with the ClientGroupConfig builder.
 */
package value.decoders;

import app.decode.ByteBufReaders;

import app.scenario.model.ClientGroupConfig;

import com.hivemq.client.mqtt.MqttVersion;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

public class ClientGroupConfigDecoder {
  @NotNull
  public ClientGroupConfig decode(@NotNull ByteBuf buf) {
    var count = buf.readInt();
    var id = ByteBufReaders.readString(buf);
    var clientIdPattern = ByteBufReaders.readString(buf);
    // The offset follows the pattern directly, so reordering these reads would misalign every
    // later field.
    var clientIdOffset = buf.readInt();
    MqttVersion mqttVersion = ByteBufReaders.readMqttVersion(buf);

    return ClientGroupConfig.builder()
        .setCount(count)
        .setId(id)
        .setClientIdPattern(clientIdPattern)
        .setClientIdPatternOffset(clientIdOffset)
        .setMqttVersion(mqttVersion)
        .build();
    }
}
