// Stand-in of the Bukkit API (not the real one).
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	/** Runs this on the server's thread once that many ticks (20 a second) have passed. */
	public void runTaskLater(JavaPlugin plugin, long ticks) {
		plugin.getServer().schedule(this, ticks);
	}
}
