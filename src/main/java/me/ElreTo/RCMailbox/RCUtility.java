/*
 * Item and player-name helpers for the mailbox code: itemExists rejects null and air, hasMeta also
 * requires item meta, and getName turns a UUID string into a name, trying online players first and
 * then offline players.
 */
package me.ElreTo.RCMailbox;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class RCUtility {
	
	public static boolean itemExists(ItemStack item) {
		if (item != null && item.getType() != null && item.getType() != Material.AIR) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean hasMeta(ItemStack item) {
		if (itemExists(item)) {
			if (item.getItemMeta() != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * UUID.fromString throws IllegalArgumentException on a malformed string.
	 */
	public static String getName(String targetUuid) {
		if (Bukkit.getPlayer(UUID.fromString(targetUuid)) != null) {
			return Bukkit.getPlayer(UUID.fromString(targetUuid)).getName();
		} else if (Bukkit.getOfflinePlayer(UUID.fromString(targetUuid)) != null) {
			return Bukkit.getOfflinePlayer(UUID.fromString(targetUuid)).getName();
		}
		return null;
	}
	
}
