// Stand-in of the Bukkit API (not the real one): a type, an amount and a lore.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	/** The key that marks a serialized object in a configuration file, as Bukkit writes it. */
	public static final String SERIAL_KEY = "==";

	private Material type;
	private int amount;
	private ItemMeta meta = new ItemMeta();

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() { return type; }

	public int getAmount() { return amount; }

	public void setAmount(int amount) { this.amount = amount; }

	/** A copy of the meta, or null for air. */
	public ItemMeta getItemMeta() {
		return type == Material.AIR ? null : meta.clone();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? new ItemMeta() : meta.clone();
		return true;
	}

	/** Of the same type and lore, whatever the amount. */
	public boolean isSimilar(ItemStack other) {
		// Only type and lore are compared; Bukkit also compares the rest of the meta, such as the
		// display name.
		return other != null && type == other.type && Objects.equals(meta.getLore(), other.meta.getLore());
	}

	@Override
	public ItemStack clone() {
		ItemStack copy = new ItemStack(type, amount);
		copy.meta = meta.clone();
		return copy;
	}

	public Map<String, Object> serialize() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(SERIAL_KEY, ItemStack.class.getName());
		map.put("type", type.name());
		map.put("amount", amount);
		if (meta.getLore() != null) {
			map.put("lore", meta.getLore());
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public static ItemStack deserialize(Map<String, Object> map) {
		ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
		item.meta.setLore((List<String>) map.get("lore"));
		return item;
	}
}
