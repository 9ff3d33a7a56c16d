/*
 * Stores and delivers item mail between players, keeping each recipient's mailbox in per-player
 * data read and written through MailData under keys prefixed with the recipient's UUID. A send
 * first passes a chain of checks (creative mode, full box, self-send, ignore list, disabled box,
 * held item, disallowed lore, free slot, cooldown), and each failing check answers the sender with
 * a language message. senditem stores the held stack through sendItemStack, which then repacks the
 * stored items into consecutive slots. sendMore instead opens an empty menu and records the target
 * in aboutToSend. Mailbox size comes from permissions for online players, otherwise from the saved
 * value, otherwise from Main.mailboxSize.
 */
package me.ElreTo.RCMailbox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MailMethods {

	/**
	 * Inventory titles; getMailbox appends a space and the owner's name to the mailbox title.
	 */
	public static String mailboxGUI = (Main.gui + "Mailbox:");
	public static String sendMoreGUI = (Main.gui + "Put items in menu to send");
	public static List<String> manyMessages = new ArrayList<String>();
	/**
	 * Maps a player with an open send menu to a one-entry map of target UUID to target name;
	 * sendMore replaces any earlier entry, so a player has at most one pending target.
	 */
	public static HashMap<Player, HashMap<String, String>> aboutToSend = new HashMap<Player, HashMap<String, String>>();
	/**
	 * Holds the time in milliseconds of a player's last counted send, compared against
	 * Main.sendCooldown seconds; the map is keyed by the Player object.
	 */
	public static HashMap<Player, Long> commandCooldown = new HashMap<Player, Long>();
	
	/**
	 * Returns false when the item's lore contains any entry of the config list disabledLore,
	 * matched case-insensitively as a substring of the lore joined by List.toString. Items without
	 * meta or lore, or an empty or missing list, pass. Example: lore ["Soulbound Sword"] becomes
	 * "[soulbound sword]", which an entry "SoulBound" blocks.
	 */
	public static boolean canSendItemStack(Player p, ItemStack item) {
		if (RCUtility.hasMeta(item)) {
			if (item.getItemMeta().getLore() != null) {
				String lore = item.getItemMeta().getLore().toString().toLowerCase();
				if (Main.config.contains("disabledLore") && Main.config.getStringList("disabledLore") != null && Main.config.getStringList("disabledLore").size() > 0) {
					for (String disabled : Main.config.getStringList("disabledLore")) {
						disabled = disabled.toLowerCase();
						if (lore.contains(disabled)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * For an online player, scans the permissions rcmailbox.size.9, 18, 27, 36, 45 and 54 and
	 * keeps the last one held, so the largest granted size wins. A match is saved as mailboxSize
	 * so it still applies while the player is offline. Offline players use the saved value,
	 * falling back to Main.mailboxSize when no data or key exists. Example: holding .18 and .36
	 * gives 36.
	 */
	public static int getSize(String targetUuid) throws IOException, InvalidConfigurationException {
		int size = Main.mailboxSize;
		boolean doSave = false;
		if (Bukkit.getPlayer(UUID.fromString(targetUuid)) != null) {
			Player p = Bukkit.getPlayer(UUID.fromString(targetUuid));
			for (int i = 9; i < 55; i = i + 9) {
				if (p.hasPermission("rcmailbox.size." + i)) {
					size = i;
					doSave = true;
				}
			}
			if (doSave) {
				MailData.setPlayerData(targetUuid, (targetUuid + ".mailboxSize"), size);
			}
			return size;
		}
		FileConfiguration config = MailData.getConfig(targetUuid, "withoutCreate"); 
		if (config != null) {
			if (config.contains(targetUuid + ".mailboxSize")) {
				size = config.getInt(targetUuid + ".mailboxSize");
			}
		}
		return size;
	}
	
	/**
	 * Opens the target's mailbox for the viewer. If no items are stored or there is no data file,
	 * it only tells the viewer the box is empty; name appears only in the inventory title.
	 */
	public static void updateMailbox(String targetUuid, Player viewer, String name) throws IOException, InvalidConfigurationException {
		if (!isMailboxEmpty(targetUuid)) {
			FileConfiguration config = MailData.getConfig(targetUuid, "withoutCreate");
			if (config != null) {
				Inventory inv = getMailbox(targetUuid, name);
				viewer.openInventory(inv);
			} else {
				viewer.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("mailboxEmpty"));
			}
		} else {
			viewer.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("mailboxEmpty"));
		}
	}
	
	/**
	 * Builds a display inventory of the target's stored items at their saved slot numbers. When
	 * RCUtility.getName resolves the sender, each item gets a blank lore line and a sent-by line
	 * naming them. The items are clones, so the added lore changes only the displayed copies. Slot
	 * keys must be integers below the size, which sendItemStack keeps by writing keys from 0
	 * upward.
	 */
	@SuppressWarnings("deprecation")
	public static Inventory getMailbox(String targetUuid, String name) throws IOException, InvalidConfigurationException {
		int size = getSize(targetUuid);
		Inventory inv = Bukkit.createInventory(null, size, (mailboxGUI + " " + name));
		FileConfiguration config = MailData.getConfig(targetUuid, "withoutCreate");
		if (config.contains(targetUuid + ".mailbox.items")) {
			ConfigurationSection itemSection = config.getConfigurationSection(targetUuid + ".mailbox.items");
			Set<String> items = itemSection.getKeys(false);
			for (String itemStr : items) {
				ItemStack item = config.getItemStack(targetUuid + ".mailbox.items." + itemStr + ".item").clone();
				String pUUID = config.getString(targetUuid + ".mailbox.items." + itemStr + ".from");
				if (item != null) {
					String from = RCUtility.getName(pUUID);
					if (from != null) {
						List<String> lore = new ArrayList<String>();
						ItemMeta meta = item.getItemMeta();
						if (meta.getLore() != null) {
							lore = meta.getLore();
						}
						lore.add("");
						lore.add(Main.c7 + Lang.getMsg("sentBy") + " " + Main.cb + from);
						meta.setLore(lore);
						item.setItemMeta(meta);
					}
					// The section key is the slot index written by sendItemStack.
					int slot = Integer.valueOf(itemStr);
					inv.setItem(slot, item);
				}
			}
			return inv;
		}
		return inv;
	}
	
	/**
	 * Free slots are the mailbox size minus the stored item count; for example, size 27 with 5
	 * items gives 22. With no data or no items, the full size is returned.
	 */
	public static int getEmptyMailboxSlots(String targetUuid) throws IOException, InvalidConfigurationException {
		int slots = getSize(targetUuid);
		FileConfiguration config = MailData.getConfig(targetUuid, "withoutCreate");
		if (config != null) {
			if (config.contains(targetUuid + ".mailbox.items")) {
				ConfigurationSection itemSection = config.getConfigurationSection(targetUuid + ".mailbox.items");
				Set<String> items = itemSection.getKeys(false);
				slots = slots - items.size();
			}
		}
		return slots;
	}
	
	/**
	 * Empty means no stored items, detected as free slots equal to the full size.
	 */
	public static boolean isMailboxEmpty(String targetUuid) throws IOException, InvalidConfigurationException {
		if (getEmptyMailboxSlots(targetUuid) == getSize(targetUuid)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Full when the stored count reaches the current size; this also holds when a size permission
	 * drops below the stored count.
	 */
	public static boolean isMailboxFull(String targetUuid) throws IOException, InvalidConfigurationException {
		FileConfiguration config = MailData.getConfig(targetUuid, "withoutCreate");
		if (config != null) {
			if (config.contains(targetUuid + ".mailbox.items")) {
				ConfigurationSection itemSection = config.getConfigurationSection(targetUuid + ".mailbox.items");
				Set<String> items = itemSection.getKeys(false);
				if (items.size() >= getSize(targetUuid)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A mailbox counts as enabled when no data file or flag exists.
	 */
	public static boolean isMailboxEnabled(String targetUuid) throws IOException, InvalidConfigurationException {
		FileConfiguration config = MailData.getConfig(targetUuid, "withoutCreate");
		if (config != null) {
			if (config.contains(targetUuid + ".mailboxEnabled")) {
				return config.getBoolean(targetUuid + ".mailboxEnabled");
			}
		}
		return true;
	}
	
	/**
	 * Reads the target's data, so the result is true when the target has ignored p; ignore flags
	 * live in the ignoring player's own file under ignores.<uuid>.ignored.
	 */
	public static boolean isIgnored(Player p, String targetUuid) throws IOException, InvalidConfigurationException {
		String pUUID = p.getUniqueId().toString();
		FileConfiguration config = MailData.getConfig(targetUuid, "withoutCreate");
		if (config != null) {
			if (config.contains(targetUuid + ".ignores." + pUUID + ".ignored")) {
				return config.getBoolean(targetUuid + ".ignores." + pUUID + ".ignored");
			}
		}
		return false;
	}
	
	/**
	 * Flips mailboxEnabled in p's own data, creating the file if needed. An absent flag counts as
	 * enabled, so the first toggle closes the mailbox, and the reply reflects the new state.
	 */
	public static void toggleMailbox(Player p) throws IOException, InvalidConfigurationException {
		String pUUID = p.getUniqueId().toString();
		boolean mailboxEnabled = true;
		FileConfiguration config = MailData.getConfig(pUUID, "withCreate");
		if (config != null) {
			if (config.contains(pUUID + ".mailboxEnabled")) {
				mailboxEnabled = config.getBoolean(pUUID + ".mailboxEnabled");
			}
		}
		MailData.setPlayerData(pUUID, (pUUID + ".mailboxEnabled"), !mailboxEnabled);
		if (mailboxEnabled) {
			p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("closed"));
		} else {
			p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("opened"));
		}
	}
	
	/**
	 * Flips whether p ignores targetUuid, stored in p's data; the first call on a target starts
	 * ignoring it. name appears only in the reply.
	 */
	public static void toggleIgnore(Player p, String targetUuid, String name) throws IOException, InvalidConfigurationException {
		String pUUID = p.getUniqueId().toString();
		boolean isAlreadyIgnored = false;
		FileConfiguration config = MailData.getConfig(pUUID, "withCreate");
		if (config != null) {
			if (config.contains(pUUID + ".ignores." + targetUuid + ".ignored")) {
				isAlreadyIgnored = config.getBoolean(pUUID + ".ignores." + targetUuid + ".ignored");
			}
		}
		MailData.setPlayerData(pUUID, (pUUID + ".ignores." + targetUuid + ".ignored"), !isAlreadyIgnored);
		if (isAlreadyIgnored) {
			p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("noLongerIgnoring") + " " + Main.cb + name);
		} else {
			p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("nowIgnoring") + " " + Main.cb + name);
		}
	}
	
	/**
	 * Runs the same checks as senditem except creative mode, held item and lore. If a free slot
	 * exists and the cooldown allows, it opens an empty menu of Main.sendMoreSize titled
	 * sendMoreGUI and records the target in aboutToSend. Here cooldown entries are only read and
	 * cleared, and the items placed in the menu are not stored by this method.
	 */
	@SuppressWarnings("deprecation")
	public static void sendMore(Player p, String targetUuid, String name) throws IllegalArgumentException, IOException, InvalidConfigurationException {
		String pUUID = p.getUniqueId().toString();
		if (!isMailboxFull(targetUuid)) {
			// Sending to yourself passes only when Main.sendToYourself is set; UUIDs are compared
			// ignoring case.
			if (!pUUID.equalsIgnoreCase(targetUuid) || (pUUID.equalsIgnoreCase(targetUuid) && Main.sendToYourself)) {
				if (!isIgnored(p, targetUuid)) {
					if (isMailboxEnabled(targetUuid)) {
						FileConfiguration config = MailData.getConfig(targetUuid, "withCreate");
						if (config != null) {
							int itemNumber = -1;
							// Finds the lowest unused slot index below the size, or leaves -1 when
							// all slots are taken; for example, keys 0, 1 and 3 with size 9 give
							// 2.
							for (int i = 0; i < getSize(targetUuid); i++) {
								if (!config.contains(targetUuid + ".mailbox.items." + i)) {
									if (itemNumber == -1) {
										itemNumber = i;
									}
								}
							}
							if (itemNumber != -1) {
								boolean doSend = true;
								long now = System.currentTimeMillis();
								long timeLeft = -1;
								// A cooldown of 0 or less skips the check. Otherwise the wait is
								// 1000 * sendCooldown ms from the recorded time; for example, a
								// cooldown of 10 with the last send 4000 ms ago leaves 6000 ms.
								if (Main.sendCooldown > 0) {
									if (commandCooldown.containsKey(p)) {
										long then = commandCooldown.get(p);
										long diff = now - then;
										long delay = (1000 * Main.sendCooldown);
										if (diff >= delay) {
											doSend = true;
											commandCooldown.remove(p);
										} else {
											doSend = false;
											timeLeft = delay - diff;
										}
									} else {
										doSend = true;
									}
								}
								// timeLeft stays -1 unless a wait was computed, and a computed
								// wait is always positive, so this passes exactly when doSend is
								// true.
								if (doSend || (!doSend && timeLeft <= 0)) {
									Inventory inv = Bukkit.createInventory(p, Main.sendMoreSize, sendMoreGUI);
									// Drops any earlier pending target of p so the new menu is
									// tied to this target.
									if (aboutToSend.containsKey(p)) {
										aboutToSend.remove(p);
									}
									HashMap<String, String> innerMap = new HashMap<String, String>();
									innerMap.put(targetUuid, name);
									aboutToSend.put(p, innerMap);
									p.openInventory(inv);
								} else {
										// Integer division rounds down, so 6999 ms shows as 6
										// seconds.
										long seconds = timeLeft/1000;
										String msg = Lang.getMsg("pleaseWait");
										msg = msg.replaceAll("%amount%", Main.cb + seconds);
										p.sendMessage(Main.pre + Main.c7 + " " + msg);
								}
							} else {
								p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("mailboxFull"));
							}
						} else {
							p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("errorSending"));
						}
					} else {
						p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("disabledMailbox"));
					}
				} else {
					p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("playerIgnore"));
				}
			} else {
				p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("sendYourself"));
			}
		} else {
			p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("mailboxFull"));
		}
	}
	
	/**
	 * Sends the stack held in the main hand to the target's mailbox. The checks run in this order:
	 * creative mode unless Main.sendWhileCreative is set, full box, self-send, ignore by the
	 * target, disabled box, empty hand, disallowed lore, free slot, cooldown. On success the stack
	 * is removed from p's inventory and stored by sendItemStack. The sender and an online target
	 * are then told, with %amount% filled with 1.
	 */
	@SuppressWarnings("deprecation")
	public static void senditem(Player p, String targetUuid, String name) throws IOException, InvalidConfigurationException {
		String pUUID = p.getUniqueId().toString();
		if (!(p.getGameMode() == GameMode.CREATIVE) || (p.getGameMode() == GameMode.CREATIVE && Main.sendWhileCreative)) {
			if (!isMailboxFull(targetUuid)) {
				if (!pUUID.equalsIgnoreCase(targetUuid) || (pUUID.equalsIgnoreCase(targetUuid) && Main.sendToYourself)) {
					if (!isIgnored(p, targetUuid)) {
						if (isMailboxEnabled(targetUuid)) {
							if (RCUtility.itemExists(p.getInventory().getItemInHand())) {
								ItemStack item = p.getInventory().getItemInHand();
								FileConfiguration config = MailData.getConfig(targetUuid, "withCreate");
								if (config != null) {
									if (canSendItemStack(p, item)) {
										int itemNumber = -1;
										for (int i = 0; i < getSize(targetUuid); i++) {
											if (!config.contains(targetUuid + ".mailbox.items." + i)) {
												if (itemNumber == -1) {
													itemNumber = i;
												}
											}
										}
										if (itemNumber != -1) {
											boolean doSend = true;
											long now = System.currentTimeMillis();
											long timeLeft = -1;
											if (Main.sendCooldown > 0) {
												if (commandCooldown.containsKey(p)) {
													long then = commandCooldown.get(p);
													long diff = now - then;
													long delay = (1000 * Main.sendCooldown);
													if (diff >= delay) {
														doSend = true;
														commandCooldown.remove(p);
														// A send that passes the cooldown stamps now as the
														// start of the next wait; a first send with no entry
														// does the same below.
														commandCooldown.put(p, now);
													} else {
														doSend = false;
														timeLeft = delay - diff;
													}
												} else {
													doSend = true;
													commandCooldown.put(p, now);
												}
											}
											if (doSend || (!doSend && timeLeft <= 0)) {
												// only take the item once it is actually being sent
												p.getInventory().removeItem(item);
												sendItemStack(p, targetUuid, name, config, item);
												String youSent = Lang.getMsg("youSent");
												String youReceived = Lang.getMsg("youReceived");
												youSent = youSent.replaceAll("%amount%", Main.cb + "1");
												youSent = youSent.replaceAll("%player%", Main.cb + name);
												youReceived = youReceived.replaceAll("%amount%", Main.cb + "1");
												youReceived = youReceived.replaceAll("%player%", Main.cb + p.getName());
												p.sendMessage(Main.pre + Main.c7 + " " + youSent);
												// Only an online target gets the received notice and
												// the open-command hint.
												if (Bukkit.getPlayer(UUID.fromString(targetUuid)) != null) {
													Player t = Bukkit.getPlayer(UUID.fromString(targetUuid));
													t.sendMessage(Main.pre + Main.c7 + " " + youReceived);
													t.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("use") + " " + Main.cb + "/" + Main.mailCommand + " open " + Main.c7 + Lang.getMsg("toRetrieve"));
												}
											} else {
												long seconds = timeLeft/1000;
												String msg = Lang.getMsg("pleaseWait");
												msg = msg.replaceAll("%amount%", Main.cb + seconds);
												p.sendMessage(Main.pre + Main.c7 + " " + msg);
											}
										} else {
											p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("mailboxFull"));
										}
									} else {
										p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("cannotSend"));
									}
								} else {
									p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("errorSending"));
								}
							} else {
								p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("holdItem"));
							}
						} else {
							p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("disabledMailbox"));
						}
					} else {
						p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("playerIgnore"));
					}
				} else {
					p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("sendYourself"));
				}
			} else {
				p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("mailboxFull"));
			}
		} else {
			p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("sendWhileCreative"));
		}
	}
	
	/**
	 * Writes the item and the sender's UUID at the lowest free slot, then rebuilds the mailbox to
	 * close gaps. Each stored item with meta is copied into a temporary inventory with a trailing
	 * "FROM: <uuid>" lore line, and the items section is cleared. Every occupied slot of the
	 * temporary inventory is then written back at its new index, with that line stripped and used
	 * as the from value. If no slot is free, the sender is told the box is full.
	 */
	public static void sendItemStack(Player p, String targetUuid, String name, FileConfiguration config, ItemStack item) throws IOException, InvalidConfigurationException {
		String pUUID = p.getUniqueId().toString();
		int size = getSize(targetUuid);
		int itemNumber = -1;
		for (int i = 0; i < size; i++) {
			if (!config.contains(targetUuid + ".mailbox.items." + i)) {
				if (itemNumber == -1) {
					itemNumber = i;
				}
			}
		}
		if (itemNumber != -1) {
			MailData.setPlayerData(targetUuid, (targetUuid + ".mailbox.items." + itemNumber + ".item"), item);
			MailData.setPlayerData(targetUuid, (targetUuid + ".mailbox.items." + itemNumber + ".from"), pUUID);			
			boolean doSort = false;
			// addItem fills from slot 0, so stored keys 0, 2 and 5 end up at 0, 1 and 2.
			Inventory inv = Bukkit.createInventory(null, size, "TEMP INVENTORY");
			if (config.contains(targetUuid + ".mailbox.items")) {
				ConfigurationSection itemSection = config.getConfigurationSection(targetUuid + ".mailbox.items");
				Set<String> items = itemSection.getKeys(false);
				for (String itemStr : items) {
					ItemStack tempItem = config.getItemStack(targetUuid + ".mailbox.items." + itemStr + ".item").clone();
					String tempUUID = config.getString(targetUuid + ".mailbox.items." + itemStr + ".from");
					if (tempItem != null) {
						if (RCUtility.itemExists(tempItem)) {
							if (RCUtility.hasMeta(tempItem)) {
								ItemMeta meta = tempItem.getItemMeta();
								List<String> lore = new ArrayList<String>();
								if (meta.getLore() != null) {
									lore = meta.getLore();
								}
								// The sender rides along as the last lore line because the
								// temporary inventory holds only items; it also stops stacks from
								// different senders merging in addItem.
								lore.add("FROM: " + tempUUID);
								meta.setLore(lore);
								tempItem.setItemMeta(meta);
								inv.addItem(tempItem);
								doSort = true;
							}
						}
					}
				}
			}
			// Rewrites only when at least one item was copied. The old section is removed first so
			// that higher slot keys left from before disappear.
			if (doSort && inv.getContents().length > 0) {
				MailData.setPlayerData(targetUuid, (targetUuid + ".mailbox.items"), null);
				for (int i = 0; i < inv.getSize(); i++) {
					ItemStack toAdd = inv.getItem(i);
					if (toAdd != null) {
						if (RCUtility.itemExists(toAdd)) {
							if (RCUtility.hasMeta(toAdd)) {
								ItemMeta meta = toAdd.getItemMeta();
								if (meta.getLore() != null) {
									List<String> lore = meta.getLore();
									// The last line is the FROM line added above, since nothing is
									// appended after it.
									int last = lore.size() - 1;
									String lastLine = lore.get(last);
									lore.remove(last);
									meta.setLore(lore);
									toAdd.setItemMeta(meta);
									// Strips the prefix to recover the UUID string stored as from.
									String fromUUID = lastLine.replaceAll("FROM: ", "");
									
									MailData.setPlayerData(targetUuid, (targetUuid + ".mailbox.items." + i + ".item"), toAdd);
									MailData.setPlayerData(targetUuid, (targetUuid + ".mailbox.items." + i + ".from"), fromUUID);
								}
							}
						}
					}
				}
			}
		} else {
			p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("mailboxFull"));
		}
	}
}
