/*
 * Groups the scenario's wait patterns by client group, and builds the name-to-matcher table those
 * groups draw from. buildWaitPatternMap turns wait pattern entities into MessageMatchers keyed by
 * their wait pattern name. mapWaitPatternsByClientGroup walks every stage's lifecycles, and
 * collectReceivePatterns descends recursively into FOR loops to gather the matchers each group's
 * receive commands name. The result maps every configured client group to a list, which is empty
 * when the group never receives.
 */
package app.scenario.build;

import app.action.Command;
import app.action.ForAction;
import app.action.ReceiveAction;
import app.scenario.model.ScenarioConfig;
import app.scenario.model.MessageMatcher;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.hivemq.swarm.scenario.xml.waitPattern.WaitPatternEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ClientWaitPatterns {

    public static @NotNull ImmutableMap<String, ImmutableList<MessageMatcher>> mapWaitPatternsByClientGroup(
            final @NotNull ScenarioConfig config) {
        // buildWaitPatternMap keys this map by each matcher's own wait pattern name.
        final var waitPatternMap = config.getWaitPatterns();
        // Sets deduplicate, so a group that receives on the same pattern in several lifecycles
        // gets that matcher once. The list order below follows HashSet iteration and is
        // unspecified.
        final HashMap<String, HashSet<MessageMatcher>> intermediateWaitPatternMap = new HashMap<>();

        config.getStages()
                .stream()
                .flatMap(stage -> stage.getLifecycles().stream())
                .forEach(lifecycle -> {
                    final var actions = lifecycle.getCommands();
                    collectReceivePatterns(waitPatternMap, intermediateWaitPatternMap,
                            lifecycle.getClientGroup(), actions, config);

                });
        final var waitPatternMapBuilder = ImmutableMap.<String, ImmutableList<MessageMatcher>>builder();

        intermediateWaitPatternMap.forEach((clientGroup, receivePatterns) -> waitPatternMapBuilder.put(clientGroup, ImmutableList.copyOf(receivePatterns)));

        // Configured groups with no matching receive still get an entry, so any group can be
        // looked up without a null check. The containsKey guard keeps keys unique, which Guava's
        // builder requires at build().
        config.getClientGroups().forEach((clientGroupName, clientGroup) -> {
            if (!intermediateWaitPatternMap.containsKey(clientGroupName)) {
                waitPatternMapBuilder.put(clientGroupName, ImmutableList.of());
            }
        });

        return waitPatternMapBuilder.build();
    }

    private static void collectReceivePatterns(final @NotNull ImmutableMap<String, MessageMatcher> waitPatternMap,
                                               final @NotNull HashMap<String, HashSet<MessageMatcher>> intermediateWaitPatternMap,
                                               final @NotNull String currentClientGroup,
                                               final @NotNull List<Command> actions,
                                               final @NotNull ScenarioConfig config) {
        for (final Command action : actions) {
            if (action.type() == Command.CommandType.RECEIVE) {
                final ReceiveAction receiveAction = (ReceiveAction) action;
                // A receive whose wait pattern name is not in the config is skipped silently.
                final MessageMatcher messageMatcher = config.getWaitPatterns().get(receiveAction.getWaitPattern());
                if (messageMatcher != null) {
                    // putIfAbsent makes sure the set exists, so computeIfPresent always runs its
                    // function here.
                    intermediateWaitPatternMap.putIfAbsent(currentClientGroup, new HashSet<>());
                    intermediateWaitPatternMap.computeIfPresent(currentClientGroup,
                            (key, value) -> {
                                value.add(waitPatternMap.get(messageMatcher.getWaitPattern()));
                                return value;
                            });
                }
            }
            // FOR bodies are searched with the same client group, so receives at any nesting depth
            // count.
            if (action.type() == Command.CommandType.FOR) {
                // The assert runs only with assertions enabled; otherwise a non-ForAction fails at
                // the cast with ClassCastException.
                assert action instanceof ForAction;
                final var nestedActions = ((ForAction) action).getActions();
                collectReceivePatterns(waitPatternMap, intermediateWaitPatternMap, currentClientGroup, nestedActions, config);
            }
        }
    }

    static @NotNull ImmutableMap<String, MessageMatcher> buildWaitPatternMap(final @NotNull List<WaitPatternEntity> waitPatterns) {
        final var waitPatternConfigMap = ImmutableMap.<String, MessageMatcher>builder();
        for (final var waitPattern : waitPatterns) {
            final var messageMatcher = MessageMatcher.newBuilder()
                    .setWaitPattern(waitPattern.getPattern())
                    .setMessagePattern(waitPattern.getMatchValue());

            final var subscription = waitPattern.getSubscription();

            // Without a subscription the matcher gets no topic filter or name pattern; with a
            // subscription but no topic group, only the filter is set.
            if (subscription != null) {
                messageMatcher.setTopicFilter(subscription.getTopicFilter());
                final var topicGroup = subscription.getTopicGroup();
                if (topicGroup != null) {
                    messageMatcher.setTopicNamePattern(topicGroup.getTopicNamePattern());
                }
            }



            final var builtMatcher = messageMatcher.build();
            // Guava's build() throws IllegalArgumentException if two entities share a wait pattern
            // name.
            waitPatternConfigMap.put(builtMatcher.getWaitPattern(), builtMatcher);
        }
        return waitPatternConfigMap.build();
    }

}
