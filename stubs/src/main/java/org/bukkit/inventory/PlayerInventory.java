// Stand-in of the Bukkit API (not the real one): a player's 36 slots, the main hand in slot 0.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
	public PlayerInventory(InventoryHolder holder) {
		super(holder, 36, "Inventory");
	}

	public ItemStack getItemInHand() {
		// Bukkit uses the selected hotbar slot.
		return getItem(0);
	}

	public void setItemInHand(ItemStack item) {
		setItem(0, item);
	}
}
