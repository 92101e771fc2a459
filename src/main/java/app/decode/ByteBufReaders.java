package app.decode;

import app.scenario.model.MessageMatcher;
import swarm.encoder.WireFormat;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.hivemq.client.mqtt.MqttVersion;
import com.hivemq.client.mqtt.datatypes.MqttQos;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import topic.PayloadGeneratorConfig;
import topic.TopicFilter;
import topic.TopicGroup;

/**
 * Reads the message fields that {@link swarm.encoder.WireFormat} writes.
 */
public class ByteBufReaders {

    public static @NotNull String readString(final @NotNull ByteBuf buffer) {
        final int length = buffer.readInt();
        return buffer.readCharSequence(length, StandardCharsets.UTF_8).toString();
    }

    public static @Nullable String readNullableString(final @NotNull ByteBuf buffer) {
        final int length = buffer.readInt();
        if (length == -1) {
            return null;
        }
        return buffer.readCharSequence(length, StandardCharsets.UTF_8).toString();
    }

    public static @NotNull MqttQos readQos(final @NotNull ByteBuf buffer) {
        return MqttQos.values()[buffer.readByte()];
    }

    public static @NotNull MqttVersion readMqttVersion(final @NotNull ByteBuf buffer) {
        return MqttVersion.values()[buffer.readByte()];
    }

    public static @NotNull TopicFilter readTopicFilter(final @NotNull ByteBuf buffer) {
        final TopicFilter.Builder builder = TopicFilter.builder();
        final byte tag = buffer.readByte();
        if (tag == WireFormat.PATTERN_TAG) {
            builder.setPattern(readString(buffer));
        } else {
            builder.setFilter(readString(buffer));
        }
        return builder.setPatternOffset(buffer.readInt()).setTopicCount(buffer.readInt()).build();
    }

    public static @NotNull TopicGroup readTopicGroup(final @NotNull ByteBuf buffer) {
        return new TopicGroup(readString(buffer), buffer.readInt(), buffer.readInt(), buffer.readInt());
    }

    public static @NotNull MessageMatcher readMessageMatcher(final @NotNull ByteBuf buffer) {
        return MessageMatcher.newBuilder()
                .setWaitPattern(readString(buffer))
                .setTopicNamePattern(readNullableString(buffer))
                .setTopicFilter(readNullableString(buffer))
                .setMessagePattern(readString(buffer))
                .build();
    }

    public static @NotNull PayloadGeneratorConfig readPayloadGenerator(final @NotNull ByteBuf buffer) {
        final String message = readString(buffer);
        final String generatorType = readString(buffer);
        return new PayloadGeneratorConfig(generatorType, message);
    }

    public static @NotNull Map.Entry<String, String> readStringEntry(final @NotNull ByteBuf buffer) {
        final String key = readString(buffer);
        return new AbstractMap.SimpleEntry<>(key, readString(buffer));
    }

    public static <E> @NotNull ImmutableList<E> readList(
            final @NotNull ByteBuf buffer, final @NotNull Function<ByteBuf, E> readElement) {
        final int size = buffer.readInt();
        final ImmutableList.Builder<E> builder = ImmutableList.builderWithExpectedSize(size);
        for (int i = 0; i < size; i++) {
            builder.add(readElement.apply(buffer));
        }
        return builder.build();
    }

    public static <K, V> @NotNull ImmutableMap<K, V> readMap(
            final @NotNull ByteBuf buffer, final @NotNull Function<ByteBuf, Map.Entry<K, V>> readEntry) {
        return ImmutableMap.copyOf(readList(buffer, readEntry));
    }
}
