// Stand-in of the Bukkit API (not the real one): a click on a raw slot, the open menu's slots first, then the player's own.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
	private final HumanEntity whoClicked;
	private final Inventory top;
	private final int rawSlot;
	private boolean cancelled;

	public InventoryClickEvent(HumanEntity whoClicked, Inventory top, int rawSlot) {
		this.whoClicked = whoClicked;
		this.top = top;
		this.rawSlot = rawSlot;
	}

	public HumanEntity getWhoClicked() { return whoClicked; }

	/** The open menu. */
	public Inventory getInventory() { return top; }

	public int getRawSlot() { return rawSlot; }

	private Inventory clicked() {
		return rawSlot < top.getSize() ? top : whoClicked.getInventory();
	}

	private int slot() {
		return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
	}

	public ItemStack getCurrentItem() { return clicked().getItem(slot()); }

	public void setCurrentItem(ItemStack item) { clicked().setItem(slot(), item); }

	/**
	 * Clicks move no items here, so cancelling has no effect, unlike Bukkit.
	 */
	public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
