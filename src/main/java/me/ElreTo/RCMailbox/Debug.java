/*
 * Sends a prefixed debug message to each online player holding rc.debug, and always to the
 * console.
 */
package me.ElreTo.RCMailbox;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Debug 
{
	public static void say(String s)
	{
		for(Player p : Bukkit.getOnlinePlayers())
		{
			if(p.hasPermission("rc.debug"))
			{
				p.sendMessage(Main.pre + Main.c7 + " " + s);
			}
		}
		Bukkit.getConsoleSender().sendMessage(Main.pre + Main.c7 + " " + s);
	}
}
