// Stand-in of the Bukkit API (not the real one): slots of item stacks under a title.
package org.bukkit.inventory;

import org.bukkit.Material;

public class Inventory {
	/**
	 * Every type stacks to 64 here; Bukkit uses each material's own limit, such as 1 for swords.
	 */
	private static final int MAX_STACK = 64;

	private final String title;
	private final ItemStack[] slots;

	/** The holder is not kept: nothing here asks for it. */
	public Inventory(InventoryHolder holder, int size, String title) {
		this.title = title;
		this.slots = new ItemStack[size];
	}

	/** The title. */
	public String getName() { return title; }

	public int getSize() { return slots.length; }

	public ItemStack[] getContents() { return slots.clone(); }

	public ItemStack getItem(int slot) { return slots[slot]; }

	/** Keeps a copy of the item; null or air empties the slot. */
	public void setItem(int slot, ItemStack item) {
		slots[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
	}

	public int firstEmpty() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/** Stacks onto similar items up to 64, then fills the first empty slots; what does not fit is lost. */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			int left = item.getAmount();
			for (int i = 0; i < slots.length && left > 0; i++) {
				if (slots[i] != null && slots[i].isSimilar(item) && slots[i].getAmount() < MAX_STACK) {
					int moved = Math.min(left, MAX_STACK - slots[i].getAmount());
					slots[i].setAmount(slots[i].getAmount() + moved);
					left -= moved;
				}
			}
			for (int i = 0; i < slots.length && left > 0; i++) {
				if (slots[i] == null) {
					slots[i] = item.clone();
					slots[i].setAmount(Math.min(left, MAX_STACK));
					left -= slots[i].getAmount();
				}
			}
		}
	}

	/** Takes that amount of similar items out of the slots; the stacks given stay untouched. */
	public void removeItem(ItemStack... items) {
		for (ItemStack item : items) {
			int left = item.getAmount();
			for (int i = 0; i < slots.length && left > 0; i++) {
				if (slots[i] != null && slots[i].isSimilar(item)) {
					int taken = Math.min(left, slots[i].getAmount());
					left -= taken;
					ItemStack rest = slots[i].clone();
					rest.setAmount(rest.getAmount() - taken);
					slots[i] = rest.getAmount() > 0 ? rest : null;
				}
			}
		}
	}
}
