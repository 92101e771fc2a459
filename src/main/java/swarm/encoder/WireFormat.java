/*
 * Writes wire fields into a Netty buffer and, for most of them, computes in advance how many bytes
 * the write will take. Strings are UTF-8 with an int byte-count prefix, and nullable values use a
 * count of -1. Lists and maps are an int count followed by their elements, and enums are one
 * ordinal byte. Each size method mirrors its write method field for field, so changing one without
 * the other breaks the lengths callers precompute.
 */
package swarm.encoder;

import app.scenario.model.MessageMatcher;

import com.google.common.base.Utf8;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.hivemq.client.mqtt.MqttVersion;
import com.hivemq.client.mqtt.datatypes.MqttQos;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import topic.PayloadGeneratorConfig;
import topic.TopicFilter;
import topic.TopicGroup;

/**
 * Utility functions for writing message fields and computing their encoded sizes.
 */
public class WireFormat {
    /**
     * The leading byte of a topic filter tells the reader whether a pattern (1) or a plain filter
     * (2) follows.
     */
    public static final byte PATTERN_TAG = 1;
    public static final byte FILTER_TAG = 2;


    /**
     * The prefix is the UTF-8 byte count, not the char count: "héllo" has 5 chars but writes the
     * int 6, then 6 bytes.
     */
    public static void writeString(@NotNull ByteBuf buffer, @NotNull String s) {
        var stringBytes = s.getBytes(StandardCharsets.UTF_8);
        buffer.writeInt(stringBytes.length);
        buffer.writeBytes(stringBytes);
    }

    public static int encodedStringSize(@NotNull String s) {
        // Computes the same byte count without encoding, so "héllo" gives 4+6=10.
        return 4 + Utf8.encodedLength(s);
    }

    public static void writeNullableString(@NotNull ByteBuf buffer, @Nullable String s) {
        if (s != null) {
            var stringBytes = s.getBytes(StandardCharsets.UTF_8);
            buffer.writeInt(stringBytes.length);
            buffer.writeBytes(stringBytes);
        } else {
            // Null is written as the count -1, distinct from an empty string's count 0, so the
            // reader can tell them apart.
            buffer.writeInt(-1);
        }
    }

    public static int nullableStringSize(@Nullable String string) {
        if (string != null) {
            return encodedStringSize(string);
        } else {
            // Null still costs the 4-byte -1 marker.
            return 4;
        }
    }

    public static void writeQos(@NotNull ByteBuf buffer, @NotNull MqttQos qos) {
        // One byte holding the enum ordinal, so the constants' order in MqttQos fixes what each
        // byte means.
        buffer.writeByte(qos.ordinal());
    }

    public static void writeTopicFilter(@NotNull ByteBuf buffer, @NotNull TopicFilter filter) {
        // A pattern takes precedence: when both pattern and filter are set, only the pattern is
        // written, with tag 1.
        if (filter.getPattern() != null) {
            buffer.writeByte(PATTERN_TAG);
            writeString(buffer, filter.getPattern());
        } else {
            assert filter.getFilter() != null;
            buffer.writeByte(FILTER_TAG);
            writeString(buffer, filter.getFilter());
        }
        buffer.writeInt(filter.getPatternOffset());
        buffer.writeInt(filter.getTopicCount());
    }

    public static int topicFilterSize(@NotNull TopicFilter filter) {
        // Example: pattern "a/b" gives 1 tag + (4+3) + 4 + 4 = 16 bytes.
        int size = 1;

        if (filter.getPattern() != null) {
            size += encodedStringSize(filter.getPattern());
        } else {
            assert filter.getFilter() != null;
            size += encodedStringSize(filter.getFilter());
        }

        size += 4;
        size += 4;

        return size;
    }

    public static void writeTopicGroup(@NotNull ByteBuf buffer, @NotNull TopicGroup topicGroup) {
        // The pattern string, then three ints. For example, "t/1" totals (4+3)+12 = 19 bytes, as
        // topicGroupSize computes.
        writeString(buffer, topicGroup.getPattern());
        buffer.writeInt(topicGroup.getPatternOffset());
        buffer.writeInt(topicGroup.getTopicGroupSize());
        buffer.writeInt(topicGroup.getClientGroupSize());
    }

    public static int topicGroupSize(@NotNull TopicGroup topicGroup) {
        return (encodedStringSize(topicGroup.getPattern()) +
                4 + 4 + 4);
    }

    public static void writeMessageMatcher(@NotNull ByteBuf buffer, @NotNull MessageMatcher matcher) {
        writeString(buffer, matcher.getWaitPattern());
        // The middle two fields may be null and then take only the 4-byte -1 marker; the first and
        // last are required.
        writeNullableString(buffer, matcher.getTopicNamePattern());
        writeNullableString(buffer, matcher.getTopicFilter());
        writeString(buffer, matcher.getMessagePattern());
    }

    public static int messageMatcherSize(@NotNull MessageMatcher matcher) {
        return (encodedStringSize(matcher.getWaitPattern()) + nullableStringSize(matcher.getTopicNamePattern()) +
                nullableStringSize(matcher.getTopicFilter()) +
                encodedStringSize(matcher.getMessagePattern()));
    }

    public static <E> void writeNullableList(@NotNull ByteBuf buffer,
                                             @Nullable ImmutableList<E> v,
                                             @NotNull BiConsumer<ByteBuf, E> writeElem) {
        // Null writes -1 while an empty list writes 0, so the two stay distinguishable.
        if (v == null) {
            buffer.writeInt(-1);
        } else {
            writeList(buffer, v, writeElem);
        }
    }

    public static <E> int nullableListSize(@Nullable ImmutableList<E> v,
                                           @NotNull ToIntFunction<E> elemSize) {
        if (v == null) {
            return 4;
        } else {
            return listSize(v, elemSize);
        }
    }

    public static <E> void writeList(@NotNull ByteBuf buffer,
                                     @NotNull ImmutableList<E> v,
                                     @NotNull BiConsumer<ByteBuf, E> writeElem) {
        buffer.writeInt(v.size());
        // Elements go out in list order with no per-element length, so the reader must know each
        // element's layout.
        for (E x : v) {
            writeElem.accept(buffer, x);
        }
    }

    public static <E> int listSize(@NotNull ImmutableList<E> v, @NotNull ToIntFunction<E> elemSize) {
        // Example: three elements of sizes 10, 10 and 7 give 4 + 27 = 31.
        int size = 4;
        for (E x : v) {
            size += elemSize.applyAsInt(x);
        }
        return size;
    }

    public static void writePayloadGenerator(@NotNull ByteBuf buffer, @NotNull PayloadGeneratorConfig generator) {
        writeString(buffer, generator.getMessage());
        writeString(buffer, generator.getGeneratorType());
    }

    public static int payloadGeneratorSize(@NotNull PayloadGeneratorConfig generator) {
        return encodedStringSize(generator.getMessage()) + encodedStringSize(generator.getGeneratorType());
    }

    public static <K, V> void writeMap(@NotNull ByteBuf buffer,
                                       @NotNull ImmutableMap<K, V> m,
                                       @NotNull BiConsumer<ByteBuf, Map.Entry<K, V>> writeEntry) {
        // Entries are written in ImmutableMap iteration order, which is insertion order, and each
        // is laid out by writeEntry.
        writeList(buffer, m.entrySet().asList(), writeEntry);
    }

    public static <K, V> int mapSize(@NotNull ImmutableMap<K, V> m,
                                     @NotNull ToIntFunction<Map.Entry<K, V>> entrySize) {
        // Uses the same entry view as writeMap, so the count and the entries match what it emits.
        return listSize(m.entrySet().asList(), entrySize);
    }

    public static void writeNullableBytes(@NotNull ByteBuf buffer, byte @Nullable [] v) {
        if (v == null) {
            // A null array writes the count -1; an empty array writes 0 and no bytes.
            buffer.writeInt(-1);
        } else {
            buffer.writeInt(v.length);
            buffer.writeBytes(v);
        }
    }

    public static int nullableBytesSize(byte @Nullable [] v) {
        if (v == null) {
            return 4;
        } else {
            // Byte.BYTES is 1, so a 5-byte array costs 9.
            return 4 + Byte.BYTES * v.length;
        }
    }

    public static void writeVersion(@NotNull ByteBuf buffer, @NotNull MqttVersion version) {
        // The same one-byte ordinal scheme as QoS, here for MqttVersion.
        buffer.writeByte(version.ordinal());
    }

    public static void writeStringEntry(@NotNull ByteBuf buffer, @NotNull Map.Entry<String, String> entry) {
        // Key then value, each length-prefixed. For example, the entry "k" to "vv" takes
        // (4+1)+(4+2)=11 bytes, matching stringEntrySize.
        writeString(buffer, entry.getKey());
        writeString(buffer, entry.getValue());
    }

    public static int stringEntrySize(@NotNull Map.Entry<String, String> entry) {
        return encodedStringSize(entry.getKey()) + encodedStringSize(entry.getValue());
    }
}
