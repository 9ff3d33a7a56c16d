// Stand-in of the Bukkit API (not the real one): air and a handful of items.
package org.bukkit;

/**
 * Bukkit defines far more materials than these.
 */
public enum Material { AIR, STONE, DIRT, COBBLESTONE, DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT, APPLE, BREAD, DIAMOND_SWORD }
