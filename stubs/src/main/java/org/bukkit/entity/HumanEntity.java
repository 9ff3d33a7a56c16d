// Stand-in of the Bukkit API (not the real one): a human with an inventory and at most one open menu.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity implements InventoryHolder {
	private final String name;
	private final UUID uniqueId;
	private final PlayerInventory inventory = new PlayerInventory(this);
	private Inventory openMenu;
	private GameMode gameMode = GameMode.SURVIVAL;

	public HumanEntity(String name, UUID uniqueId) {
		this.name = name;
		this.uniqueId = uniqueId;
	}

	public String getName() { return name; }

	public UUID getUniqueId() { return uniqueId; }

	public PlayerInventory getInventory() { return inventory; }

	public GameMode getGameMode() { return gameMode; }

	public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

	/** The open menu, or null. */
	public Inventory getOpenInventory() { return openMenu; }

	/** Closes the menu that is open, if any, then opens this one. */
	public void openInventory(Inventory menu) {
		// Unlike Bukkit, opening fires no InventoryOpenEvent here, so nothing can cancel it.
		closeInventory();
		openMenu = menu;
	}

	/** Fires InventoryCloseEvent for the menu that closes. */
	public void closeInventory() {
		Inventory closing = openMenu;
		if (closing != null) {
			openMenu = null;
			Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
		}
	}
}
