/*
 * Starts the mailbox plugin. On enable it keeps itself and its data folder in static fields,
 * writes the default config.yml if none exists, and reads config.yml and lang.yml into the static
 * settings. It then puts the mail command into the server's command map and registers the
 * listeners. On disable it saves what MailData still holds. loadConfig reads plugin and
 * dataFolder, so it only works once onEnable has set them.
 */
package me.ElreTo.RCMailbox;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.bukkit.command.CommandMap;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin 
{
	public static Main plugin;
	public static File dataFolder;
	public static FileConfiguration config;
	public static FileConfiguration lang;
	
	public static String cb = "§b";
	public static String c7 = "§7";
	public static String gui = "§8";
	
	public static String mailCommand;
	public static String pre;
	public static String border;
	public static int mailboxSize;
	public static int sendMoreSize;
	public static int sendCooldown;
	public static boolean sendToYourself;
	public static boolean sendWhileCreative;
	public static boolean notifyOnJoin;
	public static int notifyDelay;
	
	@Override
	public void onEnable()
	{
		plugin = this;
		dataFolder = getDataFolder();
		saveDefaultConfig();
		loadConfig();
		try 
		{
			// The command map is read from the server's field named commandMap by reflection; if
			// that fails the error is only printed, and the listeners still register.
			Field field = getServer().getClass().getDeclaredField("commandMap");
			field.setAccessible(true);
			((CommandMap) field.get(getServer())).register(getName(), new MailCommand());
		} catch (NoSuchFieldException | IllegalAccessException e) {e.printStackTrace();}
		getServer().getPluginManager().registerEvents(new MailListeners(), this);
	}
	
	@Override
	public void onDisable()
	{
		try 
		{
			MailData.saveRemaining();
		} catch (IOException e) {e.printStackTrace();}
	}
	
	public static void loadConfig()
	{
		plugin.reloadConfig();
		config = plugin.getConfig();
		lang = YamlConfiguration.loadConfiguration(new File(dataFolder, "lang.yml"));
		
		mailCommand = config.getString("mailCommand");
		// prefix and border must exist in config.yml, since replaceAll runs on what getString
		// returns; each & becomes §, so '&8[Post]' becomes '§8[Post]'.
		pre = config.getString("prefix").replaceAll("&", "§");
		border = config.getString("border").replaceAll("&", "§");
		mailboxSize = config.getInt("mailboxSize");
		sendMoreSize = config.getInt("sendMoreSize");
		sendCooldown = config.getInt("sendCooldown");
		sendToYourself = config.getBoolean("sendToYourself");
		sendWhileCreative = config.getBoolean("sendWhileCreative");
		notifyOnJoin = config.getBoolean("notifyOnJoin");
		notifyDelay = config.getInt("notifyDelay");
		
		Lang.setup();
	}
}
