// Stand-in of the Bukkit API (not the real one): an online player; what he is sent goes to the server's console.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
	private final Set<String> permissions = new HashSet<String>();
	private boolean op;

	public Player(String name, UUID uniqueId) {
		super(name, uniqueId);
	}

	public void setOp(boolean op) { this.op = op; }

	public void addPermission(String node) { permissions.add(node); }

	/** True for an operator or a granted node. */
	@Override
	public boolean hasPermission(String node) {
		// An operator holds every node here, unlike Bukkit.
		return op || permissions.contains(node);
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().print(getName(), message);
	}
}
