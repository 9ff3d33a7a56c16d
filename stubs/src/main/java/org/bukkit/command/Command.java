// Stand-in of the Bukkit API (not the real one).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
	private String name;
	private String label;
	private List<String> aliases = new ArrayList<String>();

	protected Command(String name) {
		this.name = name;
		this.label = name;
	}

	public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

	public String getName() { return name; }

	/**
	 * Always renames and returns true; Bukkit's Command returns false once registered.
	 */
	public boolean setName(String name) { this.name = name; return true; }

	public boolean setLabel(String label) { this.label = label; return true; }

	public List<String> getAliases() { return aliases; }

	public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<String>(aliases); return this; }
}
