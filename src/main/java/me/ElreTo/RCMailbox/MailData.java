/*
 * Caches each player's YAML data file, players/<uuid>.yml under the plugin data folder, keyed by
 * UUID string, and tracks which UUIDs still need writing. getConfig loads a file once and returns
 * the cached object afterwards. setPlayerData changes one value, marks the UUID and writes it at
 * once through preSave, which clears the mark. saveRemaining writes any UUIDs still marked. This
 * class never removes an entry from the cache.
 */
package me.ElreTo.RCMailbox;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class MailData 
{
	/**
	 * addUUID keeps this list free of duplicates, and preSave removes an entry before it saves.
	 */
	public static List<String> toSaveUUIDS = new ArrayList<String>();
	public static HashMap<String,FileConfiguration> loadedConfigUUIDS = new HashMap<String,FileConfiguration>();
	public static String folder = "players";
	
	public static void saveRemaining() throws IOException
	{
		if(toSaveUUIDS.size() > 0)
		{
			// The loop iterates over a copy because preSave removes entries from toSaveUUIDS;
			// removing from the list being iterated would throw ConcurrentModificationException.
			for(String UUID : new ArrayList<String>(toSaveUUIDS))
			{
				// If Main.dataFolder is null nothing is written and every UUID stays marked.
				if(Main.dataFolder != null)
				{
					File file = new File(Main.dataFolder, folder + File.separator + UUID + ".yml");
				    FileConfiguration config = loadedConfigUUIDS.get(UUID);		
				    
				    preSave(UUID,config,file);
				}
			}
		}
	}
	public static void preSave(String UUID, FileConfiguration config,File file) throws IOException
	{
		// The mark is cleared before saving, so if config.save throws, the UUID is no longer
		// marked and saveRemaining will not retry it.
		if(toSaveUUIDS.contains(UUID))
		{
			toSaveUUIDS.remove(UUID);
			if(config != null)
			{
				config.save(file);
			}
		}	
	}
	public static void addUUID(String UUID)
	{
		if(!toSaveUUIDS.contains(UUID)){toSaveUUIDS.add(UUID);}
	}
	
	@SuppressWarnings("deprecation")
	public static FileConfiguration getConfig(String UUID, String mode) throws IOException, InvalidConfigurationException
	{
		// A cached entry is returned whatever the mode is.
		if(loadedConfigUUIDS.containsKey(UUID))
		{
			return loadedConfigUUIDS.get(UUID);
		}else if(Main.dataFolder != null)
		{
			File file = new File(Main.dataFolder, folder + File.separator + UUID + ".yml");
		    FileConfiguration config = new YamlConfiguration();
  
		    if(!file.exists())
		    {
		    	// In "withCreate" mode the parent folders and an empty file are created, and the
		    	// empty file loads as an empty config. Any other mode returns null for a player
		    	// with no file.
		    	if(mode.equalsIgnoreCase("withCreate"))
		    	{
		    		//Create Folder and File
					file.getParentFile().mkdirs();
					file.createNewFile();
		    	}else
		    	{
		    		return null;
		    	}
		    }
		    
		    config.load(file);
		    loadedConfigUUIDS.put(UUID, config);
		    
		   return config;
		}else
		{
			return null;
		}
	}
	@SuppressWarnings("deprecation")
	public static void setPlayerData(String UUID, String path, Object value) throws IOException
	{
		File file = new File(Main.plugin.getDataFolder(), folder + File.separator + UUID + ".yml");
		
	    FileConfiguration config = null;
		try 
		{
			// "withoutCreate" means a player without a file gets nothing set. A parse error is
			// printed and leaves config null, which also skips the write.
			config = getConfig(UUID,"withoutCreate");
		} catch (InvalidConfigurationException e1) {e1.printStackTrace();}
	    
	    if(config != null)
	    {	    	
	    	config.set(path, value);
	    	addUUID(UUID);
	    	// The value is written immediately, so the UUID stays in toSaveUUIDS only between
	    	// these two calls.
	    	preSave(UUID,config,file);
	    }	
	}
}
