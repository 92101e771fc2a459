/*
 * Builds and caches predicates that test whether an MQTT 3 or MQTT 5 publish matches a
 * MessageMatcher. Both public methods delegate to one shared topic-and-payload test, keyed by the
 * matcher's wait pattern. That test combines an optional MQTT topic filter, an optional regular
 * expression over the topic name and a regular expression over the UTF-8 payload. Compiled filters
 * and automata are cached in concurrent maps under their own pattern strings, so matchers sharing
 * a pattern reuse them.
 */
package waitpattern;

import app.scenario.model.MessageMatcher;

import com.hivemq.client.mqtt.datatypes.MqttTopic;
import com.hivemq.client.mqtt.datatypes.MqttTopicFilter;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;
import dk.brics.automaton.RunAutomaton;

import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Predicate;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class PublishPredicates {

    @NotNull
    private final Map<String, MqttTopicFilter> filters;

    @NotNull
    private final Map<String, RunAutomaton> topicAutomata;

    @NotNull
    private final Map<String, RunAutomaton> payloadAutomata;

    /**
     * Keyed by wait pattern, not by the individual patterns, so a later matcher with the same wait
     * pattern gets the first matcher's predicate.
     */
    @NotNull
    private final Map<String, BiPredicate<MqttTopic, byte[]>> topicPredicates;

    @NotNull
    private final Map<String, Predicate<Mqtt5Publish>> mqtt5Predicates;

    @NotNull
    private final Map<String, Predicate<Mqtt3Publish>> mqtt3Predicates;

    public PublishPredicates() {

        filters = new ConcurrentHashMap<>();

        topicAutomata = new ConcurrentHashMap<>();

        payloadAutomata = new ConcurrentHashMap<>();

        topicPredicates = new ConcurrentHashMap<>();

        mqtt5Predicates = new ConcurrentHashMap<>();

        mqtt3Predicates = new ConcurrentHashMap<>();
    }

    @NotNull
    private static RunAutomaton compileAutomaton(@NotNull final String regex) {
        // The true flag asks brics to minimize the automaton, and RunAutomaton.run tests a
        // whole-string match, so a.c accepts abc but not xabc.
        final Automaton automaton = new RegExp(regex).toAutomaton(true);
        return new RunAutomaton(automaton);
    }

    @NotNull
    public Predicate<Mqtt5Publish> mqtt5Predicate(@NotNull final MessageMatcher matcher) {
        // The combined test is looked up on every message, and after the first message it comes
        // from the topicPredicates cache.
        return mqtt5Predicates.computeIfAbsent(matcher.getWaitPattern(), waitPattern -> message -> {
            final BiPredicate<MqttTopic, byte[]> predicate = topicAndPayloadPredicate(matcher);
            return predicate.test(message.getTopic(), message.getPayloadAsBytes());
        });
    }

    @NotNull
    public Predicate<Mqtt3Publish> mqtt3Predicate(@NotNull final MessageMatcher matcher) {
        // Works like mqtt5Predicate with its own cache for the other message type, and both share
        // topicPredicates.
        return mqtt3Predicates.computeIfAbsent(matcher.getWaitPattern(), waitPattern -> message -> {
            final BiPredicate<MqttTopic, byte[]> predicate = topicAndPayloadPredicate(matcher);
            return predicate.test(message.getTopic(), message.getPayloadAsBytes());
        });
    }

    @NotNull
    private BiPredicate<MqttTopic, byte[]> topicAndPayloadPredicate(@NotNull final MessageMatcher matcher) {
        return topicPredicates.computeIfAbsent(matcher.getWaitPattern(), waitPattern -> {

            BiPredicate<MqttTopic, byte[]> predicate = null;

            final String topicFilter = matcher.getTopicFilter();
            if (topicFilter != null) {
                // Matching follows MQTT wildcard rules, for example sensors/+/temp matches
                // sensors/a/temp.
                final MqttTopicFilter filter = filters.computeIfAbsent(topicFilter, MqttTopicFilter::of);
                predicate = (topic, payload) -> filter.matches(topic);
            }

            final String topicNamePattern = matcher.getTopicNamePattern();
            if (topicNamePattern != null) {
                final RunAutomaton automaton = topicAutomata.computeIfAbsent(topicNamePattern, PublishPredicates::compileAutomaton);
                // When no topic filter was set, and returns the name test alone; otherwise both
                // must hold.
                predicate = and(predicate, (topic, payload) -> automaton.run(topic.toString()));
            }

            final String messagePattern = matcher.getMessagePattern();
            // Unlike the two topic tests, the payload pattern is applied for every matcher.
            final RunAutomaton automaton = payloadAutomata.computeIfAbsent(messagePattern, PublishPredicates::compileAutomaton);

            // Payload bytes are decoded as UTF-8 before matching, and malformed sequences become
            // replacement characters instead of failing.
            predicate = and(predicate, (topic, payload) -> automaton.run(new String(payload, StandardCharsets.UTF_8)));

            // The payload test is always added just above, so predicate cannot be null here.
            assert predicate != null;

            return predicate;
        });
    }

    @Nullable
    private static <T1, T2> BiPredicate<T1, T2> and(@Nullable final BiPredicate<T1, T2> first, @Nullable final BiPredicate<T1, T2> second) {

        // A null side means no test on that part, so the other side is returned unchanged, and two
        // nulls give null.
        if (first == null) {
            return second;
        }

        if (second == null) {
            return first;
        }

        // Short-circuits, so the second test runs only when the first passes.
        return (p1, p2) -> first.test(p1, p2) && second.test(p1, p2);
    }
}
