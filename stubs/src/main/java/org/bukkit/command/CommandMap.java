// Stand-in of the Bukkit API (not the real one): the server's command map, found by its name or an alias.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CommandMap {
	private final Map<String, Command> known = new HashMap<String, Command>();

	public boolean register(String fallbackPrefix, Command command) {
		known.put(fallbackPrefix.toLowerCase() + ":" + command.getName().toLowerCase(), command);
		known.putIfAbsent(command.getName().toLowerCase(), command);
		for (String alias : command.getAliases()) {
			known.putIfAbsent(alias.toLowerCase(), command);
		}
		// True even when the name was taken; Bukkit then returns false.
		return true;
	}

	/** Runs a typed line without its slash; false when no command has that name. */
	public boolean dispatch(CommandSender sender, String line) {
		String[] words = line.split(" ");
		Command command = known.get(words[0].toLowerCase());
		if (command == null) {
			return false;
		}
		command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		return true;
	}
}
