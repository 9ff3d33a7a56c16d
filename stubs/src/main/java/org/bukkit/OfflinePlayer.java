// Stand-in of the Bukkit API (not the real one).
package org.bukkit;

public interface OfflinePlayer {
	/** The name of a player the server has seen, else null. */
	String getName();
}
