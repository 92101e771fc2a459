package app.action;

import will.WillMessage;
import topic.PayloadGenerator2;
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
    private final long messageExpiry;
    private final @NotNull MqttQos qos;
    private final long topicAlias;
    private final boolean retain;
    private final boolean payloadUtf8;
    private final long responseDelay;
    private final @NotNull PayloadGenerator2 payload;
    private final @NotNull ImmutableMap<String, String> userProperties;

    public PublishAction(
            final @NotNull TopicGroup topic,
            final @NotNull PayloadGenerator2 payload,
            final long messageExpiry,
            final @NotNull MqttQos qos,
            final long topicAlias,
            final boolean retain,
            final boolean payloadUtf8,
            final long responseDelay,
            final @NotNull ImmutableMap<String, String> userProperties) {
        this.topic = topic;
        this.payload = payload;
        this.messageExpiry = messageExpiry;
        this.qos = qos;
        this.topicAlias = topicAlias;
        this.retain = retain;
        this.payloadUtf8 = payloadUtf8;
        this.responseDelay = responseDelay;
        this.userProperties = userProperties;
    }

    public static @NotNull PublishAction fromPublishMessage(final @NotNull WillMessage willMessage) {
        return new PublishAction(
                willMessage.getTopicGroup(),
                willMessage.getPayload(),
                1L,
                willMessage.getQos(),
                1L,
                false,
                willMessage.getRetain(),
                willMessage.getExpiry(),
                willMessage.getUserProperties());
    }

    public @NotNull TopicGroup getTopic() {
        return topic;
    }

    public @NotNull PayloadGenerator2 getPayload() {
        return payload;
    }

    public @NotNull MqttQos getQos() {
        return qos;
    }

    public boolean isRetain() {
        return retain;
    }

    public long getMessageExpiry() {
        return messageExpiry;
    }

    public long getTopicAlias() {
        return topicAlias;
    }

    public boolean isPayloadUtf8() {
        return payloadUtf8;
    }

    public long getResponseDelay() {
        return responseDelay;
    }

    public @NotNull ImmutableMap<String, String> getUserProperties() {
        return userProperties;
    }

    @Override
    public @NotNull CommandType type() {
        return CommandType.PUBLISH;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof PublishAction)) return false;
        final PublishAction other = (PublishAction) o;
        return messageExpiry == other.messageExpiry &&
                topicAlias == other.topicAlias &&
                retain == other.retain &&
                payloadUtf8 == other.payloadUtf8 &&
                responseDelay == other.responseDelay &&
                topic.equals(other.topic) &&
                qos == other.qos &&
                payload.equals(other.payload) &&
                Objects.equals(userProperties, other.userProperties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(topic, messageExpiry, qos, topicAlias, retain, payloadUtf8, responseDelay, payload, userProperties);
    }
}
