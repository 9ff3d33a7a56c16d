// Stand-in of a Minecraft server's console (not a real one): starts the stand-in server with one plugin and the
// profile API stand-in, then reads player actions, a line each, from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Console {
	private final Server server;

	public Console(Server server) {
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: Console <server folder> <plugin jar> [profile API port, default 25580]");
			System.exit(2);
		}
		Server server = new Server(new File(args[0]), System.out);
		ProfileApi profiles = new ProfileApi(server, args.length > 2 ? Integer.parseInt(args[2]) : 25580);
		System.out.println("Profile API stand-in: " + profiles.getUrl());
		server.load(new File(args[1]));
		Console console = new Console(server);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			console.line(line);
		}
		server.stop();
		profiles.stop();
	}

	/** Carries out one line: a player's action, or NAME /COMMAND ARGS, as the player types it. */
	public void line(String line) {
		String[] words = line.trim().split(" +", 5);
		if (words[0].equals("wait")) {
			try {
				Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			server.run(() -> {});
		} else if (!words[0].isEmpty()) {
			server.run(() -> {
				try {
					act(line.trim(), words);
				} catch (Exception e) {
					server.print("console", "Could not do '" + line.trim() + "': " + e);
				}
			});
		}
	}

	private void act(String line, String[] words) throws Exception {
		boolean typed = words.length > 1 && words[1].startsWith("/");
		String name = typed ? words[0] : words[1];
		if (words[0].equals("join")) {
			server.join(name);
			return;
		}
		Player player = Bukkit.getPlayer(name);
		if (player == null) {
			server.print("console", name + " is not online");
		} else if (typed) {
			if (!server.dispatchCommand(player, line.substring(line.indexOf('/') + 1))) {
				player.sendMessage("Unknown command.");
			}
		} else if (words[0].equals("quit")) {
			server.quit(player);
		} else if (words[0].equals("op")) {
			player.setOp(true);
		} else if (words[0].equals("perm")) {
			player.addPermission(words[2]);
		} else if (words[0].equals("gamemode")) {
			player.setGameMode(GameMode.valueOf(words[2].toUpperCase()));
		} else if (words[0].equals("hold")) {
			ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1);
			if (words.length > 4) {
				ItemMeta meta = item.getItemMeta();
				meta.setLore(Arrays.asList(words[4]));
				item.setItemMeta(meta);
			}
			player.getInventory().setItemInHand(item);
		} else if (words[0].equals("put")) {
			Inventory menu = player.getOpenInventory();
			if (menu == null || menu.firstEmpty() == -1 || player.getInventory().getItemInHand() == null) {
				server.print("console", name + " has no open menu with room, or nothing in hand");
			} else {
				menu.setItem(menu.firstEmpty(), player.getInventory().getItemInHand());
				player.getInventory().setItemInHand(null);
			}
		} else if (words[0].equals("click")) {
			if (player.getOpenInventory() == null) {
				server.print("console", name + " has no open menu");
			} else {
				Bukkit.getPluginManager().callEvent(new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(words[2])));
			}
		} else if (words[0].equals("close")) {
			player.closeInventory();
		} else if (words[0].equals("show")) {
			if (player.getOpenInventory() != null) {
				show(name, "menu '" + player.getOpenInventory().getName() + "'", player.getOpenInventory());
			}
			show(name, "inventory", player.getInventory());
		} else {
			server.print("console", "Unknown action: " + line);
		}
	}

	private void show(String name, String what, Inventory inventory) {
		server.print("show " + name, what + ":");
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			ItemStack item = inventory.getItem(slot);
			if (item != null) {
				server.print("show " + name, "  " + slot + ": " + item.getType() + " x" + item.getAmount()
						+ (item.getItemMeta().getLore() == null ? "" : " lore " + item.getItemMeta().getLore()));
			}
		}
	}
}
