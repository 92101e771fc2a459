/*
 * Reads an optional will message from a buffer: a leading byte of -1 yields null, otherwise fields
 * follow in a fixed order the writer must match.
 */
package swarm.decoder;

import app.decode.ByteBufReaders;

import io.netty.buffer.ByteBuf;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import topic.PayloadGeneratorConfig;
import topic.TopicGroup;
import will.WillMessage;

import com.google.common.collect.ImmutableMap;
import com.hivemq.client.mqtt.datatypes.MqttQos;

@Singleton
public class WillMessageDecoder {

    @Nullable
    public WillMessage decode(@NotNull ByteBuf buffer) {
        // The marker byte is consumed either way; any value other than -1 means a message follows.
        if (buffer.readByte() == -1) {
            return null;
        }
        PayloadGeneratorConfig payload = ByteBufReaders.readPayloadGenerator(buffer);
        // QoS is its enum ordinal; a byte outside 0 to 2 throws an index exception.
        MqttQos qos = MqttQos.values()[buffer.readByte()];
        TopicGroup topicGroup = ByteBufReaders.readTopicGroup(buffer);
        boolean retain = buffer.readBoolean();
        long expiry = buffer.readLong();
        ImmutableMap<String, String> extraAttributes = ByteBufReaders.readMap(buffer, ByteBufReaders::readStringEntry);
        return new WillMessage(payload, qos, topicGroup, retain, expiry, extraAttributes);
    }
}
