/*
 * Flattens a command tree into a stream in pre-order: each for-command comes before its nested
 * commands, which are flattened recursively, and any other command yields a one-element stream.
 */
package app.scenario.build;

import com.hivemq.swarm.scenario.xml.stage.lifecycle.CommandEntity;
import com.hivemq.swarm.scenario.xml.stage.lifecycle.ForCommandEntity;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class CommandFlattener {

	public static Stream<? extends CommandEntity> flatten(final @NotNull CommandEntity command) {
		if (command instanceof ForCommandEntity) {
			final Stream<? extends CommandEntity> children = ((ForCommandEntity)command).getCommands().stream()
					.flatMap(CommandFlattener::flatten);
			// The parent goes first, so a for-command always comes before everything it contains.
			return Stream.concat(
					Stream.of(command),
					children
			);
		} else {
			return Stream.of(command);
		}
	}

}
