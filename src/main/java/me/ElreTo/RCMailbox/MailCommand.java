/*
 * Handles one command whose name, label and only alias all come from Main.mailCommand, and passes
 * its first argument on to MailMethods: send, sendmore, toggle, ignore, open and reload. Only
 * player senders with rcmailbox.cmd.mailbox get past the first check. Every target-taking
 * subcommand turns the typed name into a UUID string in the same way: first from an online player
 * through Bukkit.getPlayer, otherwise through UUIDFetcher. Any IOException or
 * InvalidConfigurationException from storage is only printed as a stack trace, and the sender
 * receives no message about it.
 */
package me.ElreTo.RCMailbox;

import java.io.IOException;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;

@SuppressWarnings("deprecation")
public class MailCommand extends Command 
{

	/**
	 * Main.mailCommand must already hold a value before construction, because the name, label and
	 * sole alias are all copied from it.
	 */
	public MailCommand()
	{
		super(Main.mailCommand);
		this.setAliases(Arrays.asList(Main.mailCommand));
		this.setName(Main.mailCommand);
		this.setLabel(Main.mailCommand);
	}
	
	/**
	 * Shows a subcommand only if the sender has its permission. The bare command and "open" are
	 * always listed, and rcmailbox.admin adds "open <player>" and "reload".
	 */
	public static void showHelp(CommandSender sender)
	{
		sender.sendMessage(Main.pre + " " + Main.border);
		sender.sendMessage(Main.pre + " " + Main.cb + "/" + Main.mailCommand);
		sender.sendMessage(Main.pre + " " + Main.cb + "/" + Main.mailCommand + " open");
		if(sender.hasPermission("rcmailbox.cmd.senditem")){sender.sendMessage(Main.pre + " " + Main.cb + "/" + Main.mailCommand + " send <player>");}
		if(sender.hasPermission("rcmailbox.cmd.sendmore")){sender.sendMessage(Main.pre + " " + Main.cb + "/" + Main.mailCommand + " sendmore <player>");}
		if(sender.hasPermission("rcmailbox.cmd.ignore")){sender.sendMessage(Main.pre + " " + Main.cb + "/" + Main.mailCommand + " ignore <player>");}
		if(sender.hasPermission("rcmailbox.cmd.toggle")){sender.sendMessage(Main.pre + " " + Main.cb + "/" + Main.mailCommand + " toggle");}
		if(sender.hasPermission("rcmailbox.admin")){sender.sendMessage(Main.pre + " " + Main.cb + "/" + Main.mailCommand + " open <player>");}
		if(sender.hasPermission("rcmailbox.admin")){sender.sendMessage(Main.pre + " " + Main.cb + "/" + Main.mailCommand + " reload");}
		sender.sendMessage(Main.pre + " " + Main.border);
	}
	
	@Override
	public boolean execute(CommandSender sender, String commandLabel, String[] args) 
	{
		// The permission check comes first, but a non-player sender fails the instanceof test even
		// with the permission and gets the noPerm message.
		if(sender.hasPermission("rcmailbox.cmd.mailbox") && sender instanceof Player)
		{
			Player p = (Player)sender;
			String pUUID = p.getUniqueId().toString();
			
			// With no arguments the command shows help rather than opening the mailbox. Subcommand
			// names are matched case-insensitively, so "SEND" works like "send".
			if(args.length == 0)
			{
				showHelp(sender);
			}else if(args[0].equalsIgnoreCase("send"))
			{
				//Only if Sender have permission
				if(sender.hasPermission("rcmailbox.cmd.senditem"))
				{
					// Exactly one target is required; "send Bob extra" gets the usage line
					// instead.
					if(args.length == 2)
					{
						String name = args[1];
						String targetUuid = null;
						// Bukkit.getPlayer matches online names by prefix, so name is replaced
						// with the player's exact name. For example, typing "ste" while Steve is
						// online passes "Steve" on.
						if(Bukkit.getPlayer(name) != null)
						{
							targetUuid = Bukkit.getPlayer(name).getUniqueId().toString();
							name = Bukkit.getPlayer(name).getName();
						}else
						{
							try 
							{
								// This is the offline fallback. An IOException is printed and
								// leaves targetUuid null, which produces the invalidPlayer message
								// below.
								targetUuid = UUIDFetcher.getUUID(name);
							} catch (IOException e) {e.printStackTrace();}
						}
						if(targetUuid != null)
						{		
							try 
							{
								// This method only confirms that a UUID was found. The name passed
								// on is either the online player's exact name or the argument
								// exactly as typed.
								MailMethods.senditem(p,targetUuid,name);
							} 
							
							catch (IOException | InvalidConfigurationException e) {e.printStackTrace();}	
						}else
						{
							sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("invalidPlayer"));
						}
					}else 
					{
						sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("usage") + " " + Main.cb + "/" + Main.mailCommand + " send <player>");
					}
				}else
				{
					sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("noPerm"));
				}
			}else if(args[0].equalsIgnoreCase("sendmore"))
			{
				//Only if Sender have permission
				if(sender.hasPermission("rcmailbox.cmd.sendmore"))
				{
					if(args.length == 2)
					{
						String name = args[1];
						String targetUuid = null;
		
						// Same name-to-UUID lookup as send. sendMore additionally has
						// IllegalArgumentException caught and printed.
						if(Bukkit.getPlayer(name) != null)
						{
							targetUuid = Bukkit.getPlayer(name).getUniqueId().toString();
							name = Bukkit.getPlayer(name).getName();
						}else
						{
							try 
							{
								targetUuid = UUIDFetcher.getUUID(name);
							} catch (IOException e) {e.printStackTrace();}
						}
						if(targetUuid != null)
						{
							try 
							{
								MailMethods.sendMore(p,targetUuid,name);
							} 
							
							catch (IllegalArgumentException | IOException | InvalidConfigurationException e) {e.printStackTrace();}	
						}else
						{
							sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("invalidPlayer"));
						}
					}else 
					{
						sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("usage") + " " +Main.cb + "/" + Main.mailCommand + " sendmore <player>");
					}
				}else
				{
					sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("noPerm"));
				}
			}else if(args[0].equalsIgnoreCase("toggle"))
			{
				if(sender.hasPermission("rcmailbox.cmd.toggle"))
				{
					// toggle takes no target; any extra argument gets the usage line instead of a
					// toggle.
					if(args.length == 1)
					{
						try 
						{
							MailMethods.toggleMailbox(p);
						} catch (IOException | InvalidConfigurationException e) {e.printStackTrace();}
					}else
					{
						sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("usage") + " " + Main.cb + "/" + Main.mailCommand + " toggle");
					}
				}else
				{
					sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("noPerm"));
				}
				
			}else if(args[0].equalsIgnoreCase("ignore"))
			{
				if(sender.hasPermission("rcmailbox.cmd.ignore"))
				{
					if(args.length == 2)
					{
						String name = args[1];
						String targetUuid = null;
						
						// Same lookup as send; the resolved UUID and name go to toggleIgnore
						// together with the sender.
						if(Bukkit.getPlayer(name) != null)
						{
							targetUuid = Bukkit.getPlayer(name).getUniqueId().toString();
							name = Bukkit.getPlayer(name).getName();
						}else
						{
							try 
							{
								targetUuid = UUIDFetcher.getUUID(name);
							} catch (IOException e) {e.printStackTrace();}
						}
						if(targetUuid != null)
						{
							try 
							{
								MailMethods.toggleIgnore(p,targetUuid,name);
							} 
							
							catch (IOException | InvalidConfigurationException e) {e.printStackTrace();}	
						}else
						{
							sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("invalidPlayer"));
						}
					}else 
					{
						sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("usage") + " " + Main.cb + "/" + Main.mailCommand + " ignore <player>");
					}
				}else
				{
					sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("noPerm"));
				}
				//END ignore
			}else if(args[0].equalsIgnoreCase("open"))
			{
				// An admin who gives a name opens that player's mailbox. An admin without a name,
				// or any non-admin, opens their own.
				if(sender.hasPermission("rcmailbox.admin"))
				{
					if(args.length == 2)
					{
						String name = args[1];
						String targetUuid = null;
						
						if(Bukkit.getPlayer(name) != null)
						{
							targetUuid = Bukkit.getPlayer(name).getUniqueId().toString();
							name = Bukkit.getPlayer(name).getName();
						}else
						{
							try 
							{
								targetUuid = UUIDFetcher.getUUID(name);
							} catch (IOException e) {e.printStackTrace();}
						}
						if(targetUuid != null)
						{
							try 
							{
								// The mailbox UUID comes first and the viewing player second. The
								// self-open branches pass the sender's own UUID and name instead.
								MailMethods.updateMailbox(targetUuid,p,name);
							} 
							
							catch (IOException | InvalidConfigurationException e) {e.printStackTrace();}	
						}else
						{
							sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("invalidPlayer"));
						}
					}else
					{
						try 
						{
							MailMethods.updateMailbox(pUUID,p,p.getName());
						} catch (IOException | InvalidConfigurationException e) {e.printStackTrace();}
					}
				}else
				{
					// Non-admins have any extra argument ignored, so "open Bob" still opens the
					// sender's own mailbox.
					try 
					{
						MailMethods.updateMailbox(pUUID,p,p.getName());
					} catch (IOException | InvalidConfigurationException e) {e.printStackTrace();}
				}
			}else if(args[0].equalsIgnoreCase("reload"))
			{
				//Only if Sender have permission
				if(sender.hasPermission("rcmailbox.admin"))
				{
					// The configReload text is looked up only after Main.loadConfig returns.
					Main.loadConfig();
					sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("configReload"));
				}else
				{
					sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("noPerm"));
				}
			}else //Unknown command
			{
				// Any unrecognised first argument falls back to the help listing.
				showHelp(sender);
			}//End of /mail
			
		}else
		{
			// Reached by players without rcmailbox.cmd.mailbox and by every non-player sender.
			sender.sendMessage(Main.pre + Main.c7 + " " + Lang.getMsg("noPerm"));
		}
		
		return true;
	}
	
}
