/*
 * Carries everything a publish step needs: the topic group, payload generator settings, QoS, how
 * many messages and at what interval, whether to wait for acknowledgement, the retain flag,
 * message expiry and extra attributes. Instances come either from the full constructor or from
 * fromWill, which turns a will message into a one-shot publish. All nine fields feed both equals
 * and hashCode, keeping the two consistent.
 */
package app.action;

import will.WillMessage;
import topic.PayloadGeneratorConfig;
import topic.TopicGroup;

import com.google.common.collect.ImmutableMap;
import com.hivemq.client.mqtt.datatypes.MqttQos;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class PublishAction extends Command {

    private final @NotNull TopicGroup topic;
    private final long interval;
    private final @NotNull MqttQos qos;
    private final long count;
    private final boolean waitForAck;
    private final boolean retain;
    private final long messageExpiry;
    private final @NotNull PayloadGeneratorConfig payload;
    private final @NotNull ImmutableMap<String, String> extraAttributes;

    /**
     * Argument order differs from field order: payload follows topic, and interval precedes qos.
     * Values are stored as given, without checks.
     */
    public PublishAction(
            final @NotNull TopicGroup topic,
            final @NotNull PayloadGeneratorConfig payload,
            final long interval,
            final @NotNull MqttQos qos,
            final long count,
            final boolean waitForAck,
            final boolean retain,
            final long messageExpiry,
            final @NotNull ImmutableMap<String, String> extraAttributes) {
        this.topic = topic;
        this.payload = payload;
        this.interval = interval;
        this.qos = qos;
        this.count = count;
        this.waitForAck = waitForAck;
        this.retain = retain;
        this.messageExpiry = messageExpiry;
        this.extraAttributes = extraAttributes;
    }

    /**
     * Copies topic group, payload, QoS, retain, expiry and extra attributes from the will and
     * fixes the rest to interval 1, count 1 and waitForAck false. For example, a retained will
     * with a given expiry becomes a single retained publish with that same expiry that does not
     * wait for an acknowledgement.
     */
    public static @NotNull PublishAction fromWill(final @NotNull WillMessage will) {
        return new PublishAction(
                will.getTopicGroup(),
                will.getPayload(),
                1L,
                will.getQos(),
                1L,
                false,
                will.getRetain(),
                will.getExpiry(),
                will.getExtraAttributes());
    }

    public @NotNull TopicGroup getTopic() {
        return topic;
    }

    public @NotNull PayloadGeneratorConfig getPayload() {
        return payload;
    }

    public @NotNull MqttQos getQos() {
        return qos;
    }

    public boolean isWaitForAck() {
        return waitForAck;
    }

    public long getInterval() {
        return interval;
    }

    public long getCount() {
        return count;
    }

    public boolean isRetain() {
        return retain;
    }

    public long getMessageExpiry() {
        return messageExpiry;
    }

    public @NotNull ImmutableMap<String, String> getExtraAttributes() {
        return extraAttributes;
    }

    @Override
    public @NotNull CommandType type() {
        return CommandType.PUBLISH;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        // instanceof returns false for null, so no separate null check is needed. The primitive
        // comparisons run first, and qos, an enum, is compared with ==.
        if (!(o instanceof PublishAction)) return false;
        final PublishAction other = (PublishAction) o;
        return interval == other.interval &&
                count == other.count &&
                waitForAck == other.waitForAck &&
                retain == other.retain &&
                messageExpiry == other.messageExpiry &&
                topic.equals(other.topic) &&
                qos == other.qos &&
                payload.equals(other.payload) &&
                Objects.equals(extraAttributes, other.extraAttributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(topic, interval, qos, count, waitForAck, retain, messageExpiry, payload, extraAttributes);
    }
}
