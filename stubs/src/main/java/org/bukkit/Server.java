// Stand-in of a Minecraft server (not Bukkit's Server nor CraftBukkit, and no game): it holds the players it has
// seen, the online ones, the command map, the listeners and the plugins, and runs all of it on one thread.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class Server {
	private final File folder;
	private final File userCache;
	private final PrintStream out;
	/** Named as CraftBukkit names it: plugins reach it by reflection. */
	private final CommandMap commandMap = new CommandMap();
	private final PluginManager pluginManager = new PluginManager();
	private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
	private final Map<UUID, Player> online = new LinkedHashMap<UUID, Player>();
	/** The players it has seen, kept in usercache.json across restarts. */
	private final Map<String, String> seen = new ConcurrentHashMap<String, String>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) { print("console", message); }

		public boolean hasPermission(String node) { return true; }
	};

	public Server(File folder, PrintStream out) throws IOException {
		this.folder = folder;
		this.out = out;
		this.userCache = new File(folder, "usercache.json");
		folder.mkdirs();
		if (userCache.exists()) {
			seen.putAll(new Gson().<Map<String, String>>fromJson(new String(Files.readAllBytes(userCache.toPath()), StandardCharsets.UTF_8),
					new TypeToken<Map<String, String>>() {}.getType()));
		}
		Bukkit.setServer(this);
	}

	/** Prints a line that somebody is sent, colour codes stripped. */
	public void print(String who, String message) {
		out.println("[" + who + "] " + message.replaceAll("§.", ""));
	}

	/** Runs the action on the server's thread and waits for it; what it throws is printed. */
	public void run(Runnable action) {
		try {
			thread.submit(action).get();
		} catch (ExecutionException e) {
			e.getCause().printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the task on the server's thread once that many ticks (20 a second) have passed. */
	public void schedule(Runnable task, long ticks) {
		thread.schedule(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, ticks * 50, TimeUnit.MILLISECONDS);
	}

	/** Reads the plugin.yml of a plugin jar (or folder of classes), makes its main class and enables it, on the server's thread. */
	public JavaPlugin load(File jar) throws InterruptedException, ExecutionException {
		return thread.submit(() -> loadNow(jar)).get();
	}

	private JavaPlugin loadNow(File jar) throws IOException, ReflectiveOperationException, InvalidConfigurationException {
		PluginClassLoader loader = new PluginClassLoader(jar, getClass().getClassLoader());
		YamlConfiguration description = new YamlConfiguration();
		try (Reader in = new InputStreamReader(loader.getResource("plugin.yml").openStream(), StandardCharsets.UTF_8)) {
			description.load(in);
		}
		String name = description.getString("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(folder, "plugins" + File.separator + name));
		plugins.add(plugin);
		print("console", "Enabling " + name + " v" + description.getString("version"));
		plugin.onEnable();
		return plugin;
	}

	/** Disables the plugins and ends the server's thread. */
	public void stop() {
		run(() -> {
			for (JavaPlugin plugin : plugins) {
				print("console", "Disabling " + plugin.getName());
				plugin.onDisable();
			}
		});
		thread.shutdownNow();
	}

	/** A player logs in with his offline-mode UUID. */
	public Player join(String name) throws IOException {
		Player player = new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
		online.put(player.getUniqueId(), player);
		seen.put(player.getUniqueId().toString(), name);
		Files.write(userCache.toPath(), new Gson().toJson(seen).getBytes(StandardCharsets.UTF_8));
		print("console", name + " joined the game");
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	/**
	 * No PlayerQuitEvent is fired here, while Bukkit fires one when a player leaves.
	 */
	public void quit(Player player) {
		player.closeInventory();
		online.remove(player.getUniqueId());
		print("console", player.getName() + " left the game");
	}

	/** The UUID of a player it has seen under that name, whatever its case, or null. */
	public UUID getSeenId(String name) {
		for (Map.Entry<String, String> e : seen.entrySet()) {
			if (e.getValue().equalsIgnoreCase(name)) {
				return UUID.fromString(e.getKey());
			}
		}
		return null;
	}

	/**
	 * Only a full name, in any case, matches here; Bukkit's getPlayer also matches a name that
	 * starts with the given text.
	 */
	public Player getPlayer(String name) {
		for (Player player : online.values()) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public Player getPlayer(UUID id) { return online.get(id); }

	public OfflinePlayer getOfflinePlayer(UUID id) { return () -> seen.get(id.toString()); }

	public Collection<Player> getOnlinePlayers() { return new ArrayList<Player>(online.values()); }

	public CommandSender getConsoleSender() { return console; }

	public PluginManager getPluginManager() { return pluginManager; }

	/** Runs a typed line without its slash; false when no command has that name. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		return commandMap.dispatch(sender, line);
	}

	public Inventory createInventory(InventoryHolder holder, int size, String title) {
		if (size % 9 != 0) {
			throw new IllegalArgumentException("Chests must have a size that is a multiple of 9!");
		}
		return new Inventory(holder, size, title);
	}

	/** Each plugin gets a class loader of its own that looks in its jar first, so a new server starts it anew. */
	private static class PluginClassLoader extends URLClassLoader {
		PluginClassLoader(File jar, ClassLoader parent) throws IOException {
			super(new URL[] { jar.toURI().toURL() }, parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> found = findLoadedClass(name);
				if (found == null) {
					try {
						found = findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
				return found;
			}
		}

		@Override
		public URL getResource(String name) {
			URL url = findResource(name);
			return url != null ? url : super.getResource(name);
		}
	}
}
