// Stand-in of the Bukkit API (not the real one).
package org.bukkit.inventory;

/**
 * Bukkit's holder also has getInventory; this one has none.
 */
public interface InventoryHolder {
}
