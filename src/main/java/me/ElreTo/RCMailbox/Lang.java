/*
 * Builds a table of message texts keyed by name and serves them to the rest of the plugin. setup
 * reads each text from the lang section of Main.lang, so that config must be loaded first, and
 * uses a built-in English text when the key is missing. Until setup runs, getMsg returns null for
 * every key.
 */
package me.ElreTo.RCMailbox;

import java.util.HashMap;

public class Lang 
{
	/**
	 * Shared static table; it is filled only through add and read only through getMsg.
	 */
	public static HashMap<String,String> langMap = new HashMap<String,String>();
	
	public static void setup()
	{
		add("mailboxFull","This player mailbox is currently full!");
		add("mailboxEmpty","This player mailbox is empty!");
		add("sendYourself","You cannot send items to yourself!");
		add("playerIgnore","This player is ignoring mailbox items from you!");
		add("holdItem","Hold an item in your main hand to send it!");
		add("errorSending","Error sending item!");
		add("cannotSend","You cannot send this item!");
		add("nowIgnoring","You are now ignoring mailbox items from:");
		add("noLongerIgnoring","You are no longer ignoring mailbox items from:");
		add("noPerm","You do not have permission for this!");
		add("configReload","Config reloaded!");
		add("invalidPlayer","Invalid player target!");
		add("invFull","Your inventory is full!");
		add("usage","Usage:");
		add("sendWhileCreative","You cannot send items while in creative mode!");
		add("uncollected","You have uncollected item(s) in your");
		add("disabledMailbox","This player mailbox is currently not accepting items!");
		add("opened","Your mailbox is now opened");
		add("closed","Your mailbox is now closed");
		add("sentBy","Sent by");
		add("didNotSend","You did not send any item(s)!");
		add("failedToSend","Failed to send item(s)!");
		add("youSent","You sent %amount% item(s) to: %player%");
		add("youReceived","You received %amount% item(s) from: %player%");
		add("use","Use");
		add("toRetrieve","to retrieve the item(s)");
		add("pleaseWait","Please wait %amount% second(s) before sending items");
	}
	
	/**
	 * The config value under lang.<key> wins over the fallback. A second call with the same key
	 * overwrites the entry, so running setup again replaces every entry.
	 */
	public static void add(String msg, String fallback)
	{
		if(Main.lang.contains("lang." + msg))
		{
			langMap.put(msg, Main.lang.getString("lang." + msg));
		}else
		{
			langMap.put(msg, fallback);
		}
	}
	
	public static String getMsg(String msg)
	{
		if(langMap.containsKey(msg))
		{
			// replaceAll treats "&" as a regex, but it has no special meaning, so each ampersand
			// becomes a section sign. For example, "&aHi &bthere" becomes "§aHi §bthere".
			return langMap.get(msg).replaceAll("&", "§"); 
		}else
		{
			// Callers in MailCommand concatenate the result directly, so an unknown key shows up
			// as the text null.
			return null;
		}
	}
}
