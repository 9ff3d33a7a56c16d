/*
 * Bukkit listeners for a player mailbox. On join, a delayed task tells the player if their mailbox
 * holds items. Closing the send-more inventory delivers its items to the recipient stored for that
 * player in MailMethods.aboutToSend, as far as free mailbox slots allow, and gives the rest back.
 * Clicking inside a mailbox inventory moves the stored item at that slot into the clicker's
 * inventory and clears its config entry. Shared state sits in static Player-keyed maps on
 * MailMethods, and mailbox contents live in per-UUID configs reached through MailData.
 */
package me.ElreTo.RCMailbox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class MailListeners
  implements Listener
{
  @EventHandler
  public void onPlayerJoin(PlayerJoinEvent e)
  {
    Player p = e.getPlayer();
    // Declared final so the anonymous runnable below can capture it.
    final String pUUID = p.getUniqueId().toString();
    if (Main.notifyOnJoin) {
      // The run is scheduled notifyDelay * 20 ticks later, so notifyDelay counts seconds at 20
      // ticks each; a value of 3 waits 60 ticks. A read error is only printed, and the player gets
      // no message.
      new BukkitRunnable()
      {
        public void run()
        {
          try
          {
            if (!MailMethods.isMailboxEmpty(pUUID)) {
              p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("uncollected") + " " + Main.cb + "/" + Main.mailCommand);
            }
          }
          catch (IOException|InvalidConfigurationException e)
          {
            e.printStackTrace();
          }
        }
      }.runTaskLater(Main.plugin, Main.notifyDelay * 20L);
    }
  }
  
  @EventHandler
  public void onClose(InventoryCloseEvent e)
    throws IOException, InvalidConfigurationException
  {
    Player p = (Player)e.getPlayer();
    Inventory inv = e.getInventory();
    String invName = inv.getName();
    // Only the send-more GUI is handled; every branch below either sends the items or puts them
    // back into the closer's inventory.
    if ((invName.equalsIgnoreCase(MailMethods.sendMoreGUI)) && 
      (inv.getContents() != null) && (inv.getContents().length > 0)) {
      if (MailMethods.aboutToSend.containsKey(p))
      {
        HashMap<String, String> innerMap = MailMethods.aboutToSend.get(p);
        String targetUuid = null;
        // Keeps the last key the map yields, so with a single entry that entry is the recipient;
        // with several, which one wins depends on HashMap order.
        for (String sUUID : innerMap.keySet()) {
          targetUuid = sUUID;
        }
        if (targetUuid != null)
        {
          String name = innerMap.get(targetUuid);
          FileConfiguration config = MailData.getConfig(targetUuid, "withCreate");
          if (config != null)
          {
            List<ItemStack> didNotSend = new ArrayList<>();
            
            // Each delivered stack uses one free slot. With 2 free slots and 3 stacks, 2 are sent
            // and the third goes to didNotSend, even if it would pass canSendItemStack.
            int emptySlots = MailMethods.getEmptyMailboxSlots(targetUuid);
            
            int itemsSent = 0;
            for (ItemStack item : inv.getContents()) {
              if (RCUtility.itemExists(item)) {
                if (emptySlots > 0)
                {
                  if (MailMethods.canSendItemStack(p, item))
                  {
                    MailMethods.sendItemStack(p, targetUuid, name, config, item);
                    itemsSent++;
                    emptySlots--;
                  }
                  else
                  {
                    // Stacks the player may not send are cloned and kept for return rather than
                    // delivered.
                    didNotSend.add(item.clone());
                  }
                }
                else
                {
                  didNotSend.add(item.clone());
                }
              }
            }
            if (itemsSent > 0)
            {
              // A cooldown timestamp is set only when none exists, so an earlier one is not reset
              // by this send.
              if (!MailMethods.commandCooldown.containsKey(p))
              {
                long now = System.currentTimeMillis();
                MailMethods.commandCooldown.put(p, now);
              }
              String youSent = Lang.getMsg("youSent");
              String youReceived = Lang.getMsg("youReceived");
              // Both messages fill the same %amount% and %player% placeholders; the sender sees
              // the recipient's name and the recipient sees the sender's.
              youSent = youSent.replaceAll("%amount%", Main.cb + itemsSent);
              youSent = youSent.replaceAll("%player%", Main.cb + name);
              youReceived = youReceived.replaceAll("%amount%", Main.cb + itemsSent);
              youReceived = youReceived.replaceAll("%player%", Main.cb + p.getName());
              
              p.sendMessage(Main.pre + Main.c7 + " " + youSent);
              // The recipient is told only when online; offline recipients find the items when
              // they next open the mailbox.
              if (Bukkit.getPlayer(UUID.fromString(targetUuid)) != null)
              {
                Player t = Bukkit.getPlayer(UUID.fromString(targetUuid));
                t.sendMessage(Main.pre + Main.c7 + " " + youReceived);
                t.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("use") + " " + Main.cb + "/" + Main.mailCommand + " open " + Main.c7 + Lang.getMsg("toRetrieve"));
              }
            }
            else
            {
              p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("didNotSend"));
            }
            // Returned stacks are added back to the sender, followed by a failure notice and a
            // full-mailbox notice.
            if (didNotSend.size() > 0)
            {
              for (ItemStack item : didNotSend) {
                p.getInventory().addItem(item);
              }
              p.sendMessage(Main.pre + " " + Lang.getMsg("failedToSend"));
              p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("mailboxFull"));
            }
          }
          else
          {
            // When no config is returned for the recipient, nothing is delivered and every stack
            // goes back to the sender.
            for (ItemStack item : inv.getContents()) {
              if (RCUtility.itemExists(item)) {
                p.getInventory().addItem(item);
              }
            }
            p.sendMessage(Main.pre + " " + Lang.getMsg("failedToSend"));
          }
        }
        else
        {
          for (ItemStack item : inv.getContents()) {
            if (RCUtility.itemExists(item)) {
              p.getInventory().addItem(item);
            }
          }
          p.sendMessage(Main.pre + " " + Lang.getMsg("failedToSend"));
        }
      }
      else
      {
        for (ItemStack item : inv.getContents()) {
          if (RCUtility.itemExists(item)) {
            p.getInventory().addItem(item);
          }
        }
        p.sendMessage(Main.pre + " " + Lang.getMsg("failedToSend"));
      }
    }
  }
  
  @EventHandler
  public void onInvInteract(InventoryClickEvent e)
    throws IOException, InvalidConfigurationException
  {
    Player p = (Player)e.getWhoClicked();
    String invName = e.getInventory().getName();
    // A title containing the mailbox prefix marks a mailbox view. The click is cancelled so
    // nothing can be dragged in or out by hand, and any other inventory is ignored.
    if (invName.contains(MailMethods.mailboxGUI)) {
      e.setCancelled(true);
    } else {
      return;
    }
    // firstEmpty returns -1 when the clicker has no free slot; then nothing is taken and the
    // player is warned.
    if (p.getInventory().firstEmpty() != -1)
    {
      Inventory inv = e.getInventory();
      int raw = e.getRawSlot();
      // Removing the prefix and the following space leaves the owner's name, which is resolved to
      // a UUID for the config path.
      String target = invName.replaceAll(MailMethods.mailboxGUI + " ", "");
      String targetUuid = UUIDFetcher.getUUID(target);
      
      FileConfiguration config = MailData.getConfig(targetUuid, "withoutCreate");
      if (config != null) {
        // Raw slots 0 to size-1 belong to the top mailbox inventory, so clicks in the player's own
        // inventory below fall outside this range and are ignored. A config entry must exist at
        // that slot index.
        if ((RCUtility.itemExists(e.getCurrentItem())) && (raw >= 0) && (raw <= inv.getSize() - 1) && 
          (config.contains(targetUuid + ".mailbox.items." + raw + ".item")))
        {
          // The item given to the player is the stored copy from config, not the displayed stack.
          ItemStack clone = config.getItemStack(targetUuid + ".mailbox.items." + raw + ".item");
          e.setCurrentItem(new ItemStack(Material.AIR));
          p.getInventory().addItem(clone);
          // Setting the slot's path to null drops the item from stored data so it cannot be
          // collected twice.
          MailData.setPlayerData(targetUuid, targetUuid + ".mailbox.items." + raw, null);
          // The view is redrawn while items remain; once the mailbox is empty it is closed.
          if (!MailMethods.isMailboxEmpty(targetUuid)) {
            MailMethods.updateMailbox(targetUuid, p, target);
          } else {
            p.closeInventory();
          }
        }
      }
    }
    else
    {
      p.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("invFull"));
    }
  }
}
