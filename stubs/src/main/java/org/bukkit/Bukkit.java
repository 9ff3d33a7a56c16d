// Stand-in of the Bukkit API (not the real one): the static face of the one stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	private static Server server;

	private Bukkit() {}

	public static Server getServer() { return server; }

	/**
	 * Replaces any earlier server, so each new test server takes over; Bukkit's setServer throws
	 * once a server is set.
	 */
	public static void setServer(Server s) { server = s; }

	public static Player getPlayer(String name) { return server.getPlayer(name); }

	public static Player getPlayer(UUID id) { return server.getPlayer(id); }

	public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }

	public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

	public static CommandSender getConsoleSender() { return server.getConsoleSender(); }

	public static PluginManager getPluginManager() { return server.getPluginManager(); }

	public static Inventory createInventory(InventoryHolder holder, int size, String title) {
		return server.createInventory(holder, size, title);
	}
}
