/*
 * Value object for a client's last will, built by LifecycleBuilder.toWill from a connect command.
 * It holds payload generator settings, QoS, topic group, retain flag, message expiry and extra
 * attributes. All fields are set once in the constructor without checks, and equals and hashCode
 * both cover all six fields.
 */
package will;

import topic.PayloadGeneratorConfig;
import topic.TopicGroup;

import com.google.common.collect.ImmutableMap;
import com.hivemq.client.mqtt.datatypes.MqttQos;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WillMessage {
    private final @NotNull PayloadGeneratorConfig payload;
    private final @NotNull MqttQos qos;
    private final @NotNull TopicGroup topicGroup;
    private final boolean retain;
    private final long expiry;
    private final @NotNull ImmutableMap<String, String> extraAttributes;

    public WillMessage(
            final @NotNull PayloadGeneratorConfig payload,
            final @NotNull MqttQos qos,
            final @NotNull TopicGroup topicGroup,
            final boolean retain,
            final long expiry,
            final @NotNull ImmutableMap<String, String> extraAttributes) {
        this.payload = payload;
        this.qos = qos;
        this.topicGroup = topicGroup;
        this.retain = retain;
        this.expiry = expiry;
        this.extraAttributes = extraAttributes;
    }

    public @NotNull
    PayloadGeneratorConfig getPayload() {
        return payload;
    }

    public @NotNull
    MqttQos getQos() {
        return qos;
    }

    public @NotNull
    TopicGroup getTopicGroup() {
        return topicGroup;
    }

    public boolean getRetain() {
        return retain;
    }

    public long getExpiry() {
        return expiry;
    }

    public @NotNull
    ImmutableMap<String, String> getExtraAttributes() {
        return extraAttributes;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        // instanceof is used instead of comparing classes, so an instance of a subclass can equal
        // a WillMessage.
        if (!(o instanceof WillMessage)) return false;

        final WillMessage that = (WillMessage) o;

        // Primitive fields are compared first. Payload, topic group and the attribute map are
        // compared with equals, and qos by identity because MqttQos is an enum.
        return retain == that.retain
                && expiry == that.expiry
                && payload.equals(
                that.payload)
                && qos == that.qos
                &&
                topicGroup.equals(that.topicGroup)
                && extraAttributes.equals(that.extraAttributes);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal wills produce the same hash.
        return Objects.hash(payload, qos, topicGroup, retain, extraAttributes, expiry);
    }
}
