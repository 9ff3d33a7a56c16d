/*
 * Runs the mailbox plugin end to end on a test server in a fresh temporary folder. Each test
 * writes config.yml from the shipped one with a few settings replaced and loads the plugin. It
 * then types console lines that join players, grant permissions, hold items and run commands, and
 * checks the printed lines, the open inventories and the players' YAML files. All output goes to
 * one buffer that said() drains, so each check sees only what came since the last drain. restart
 * stops the server, which runs onDisable, and starts a new one on the same folder, so saved mail
 * and known players carry over.
 */
package me.ElreTo.RCMailbox;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.ProfileApi;

/** RCMailbox as the stand-in server loads it from target/classes, driven by console lines as a player types them. */
class RCMailboxTest {
	/**
	 * New for each test but kept by restart, so player files and usercache.json outlive a restart
	 * inside one test.
	 */
	@TempDir
	File folder;
	/**
	 * Every line printed for the console or a player lands here as '[who] message' with colour
	 * codes removed, which is what the assertions match.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private ProfileApi profiles;
	private Console console;
	private JavaPlugin plugin;

	@BeforeEach
	void start() throws Exception {
		start(new String[0]);
	}

	/** A new server on the folder; config.yml is the jar's, with these lines in place of its own. */
	private void start(String... settings) throws Exception {
		server = new Server(folder, new PrintStream(out, true, "UTF-8"));
		profiles = new ProfileApi(server, 0);
		console = new Console(server);
		// uuidApi points at the local profile API, sendCooldown 0 lets a test send twice in a row,
		// and notifyDelay 0 holds unless a test sets another.
		List<String> lines = new ArrayList<>(Arrays.asList("uuidApi: " + profiles.getUrl(), "sendCooldown: 0", "notifyDelay: 0"));
		lines.addAll(Arrays.asList(settings));
		String config = new String(Files.readAllBytes(Paths.get("target/classes/config.yml")), UTF_8);
		for (String line : lines) {
			// Each setting replaces the whole line that starts with its key, and a key absent from
			// config.yml is not added. Settings apply in order, so restart("sendCooldown: 60")
			// first writes sendCooldown: 0 and then replaces it with 60.
			config = config.replaceAll("(?m)^" + line.split(":")[0] + ":.*", line);
		}
		// Written before load, so onEnable finds these values.
		write("config.yml", config);
		plugin = server.load(new File("target/classes"));
	}

	@AfterEach
	void stop() {
		// Stopping the server runs onDisable, which saves what MailData holds.
		server.stop();
		profiles.stop();
	}

	private void restart(String... settings) throws Exception {
		stop();
		start(settings);
	}

	private void write(String name, String text) throws Exception {
		File file = new File(folder, "plugins/RCMailbox/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(UTF_8));
	}

	private void type(String... lines) {
		for (String line : lines) {
			console.line(line);
		}
	}

	/** What was printed since the last call. */
	private String said() {
		String text = new String(out.toByteArray(), UTF_8);
		out.reset();
		return text;
	}

	private static String uuid(String name) {
		// The offline-mode UUID, computed as the server computes it on join, so it names the same
		// player file.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)).toString();
	}

	/** The item in a slot of the player's mailbox, as his file holds it. */
	private ItemStack mailed(String name, int slot) {
		// Reads players/<uuid>.yml at <uuid>.mailbox.items.<slot>.item; an empty slot or a missing
		// file gives null, because a missing file loads as an empty configuration.
		File file = new File(folder, "plugins/RCMailbox/players/" + uuid(name) + ".yml");
		return YamlConfiguration.loadConfiguration(file).getItemStack(uuid(name) + ".mailbox.items." + slot + ".item");
	}

	private static ItemStack hand(String name) {
		// The player must be online, or getPlayer gives null and this throws.
		return Bukkit.getPlayer(name).getInventory().getItemInHand();
	}

	/** Alice, an operator, and Bob, who may only use his mailbox. */
	private void aliceAndBob() {
		// Alice, as operator, passes every permission check, while Bob gets only the one for /mail
		// open; said() then drops the join and permission lines.
		type("join Alice", "join Bob", "op Alice", "perm Bob rcmailbox.cmd.mailbox");
		said();
	}

	@Test
	void helpShowsTheLinesThePermissionsAllow() {
		aliceAndBob();
		type("Alice /mail", "Bob /mail");
		String said = said();
		assertTrue(said.contains("[Alice] [Mailbox] /mail send <player>") && said.contains("[Alice] [Mailbox] /mail reload"));
		assertTrue(said.contains("[Bob] [Mailbox] /mail open"));
		// Help lists only the lines whose permission the sender holds.
		assertFalse(said.contains("[Bob] [Mailbox] /mail send") || said.contains("[Bob] [Mailbox] /mail reload"));
	}

	@Test
	void sendToAnOnlinePlayer() {
		aliceAndBob();
		type("hold Alice DIAMOND 3", "Alice /mail send Bob");
		String said = said();
		// The count is of stacks, not items: three diamonds in one hand make 1 item(s).
		assertTrue(said.contains("[Alice] [Mailbox] You sent 1 item(s) to: Bob"));
		assertTrue(said.contains("[Bob] [Mailbox] You received 1 item(s) from: Alice"));
		assertNull(hand("Alice"));
		assertEquals(Material.DIAMOND, mailed("Bob", 0).getType());
		assertEquals(3, mailed("Bob", 0).getAmount());
	}

	@Test
	void sendToAnOfflinePlayerFoundThroughTheProfileApi() {
		aliceAndBob();
		// With Bob offline, the lower-case name is looked up through the profile API; the message
		// echoes the name as typed, while the mail lands in Bob's file.
		type("quit Bob", "hold Alice DIAMOND 3", "Alice /mail send bob");
		assertTrue(said().contains("You sent 1 item(s) to: bob"));
		assertEquals(3, mailed("Bob", 0).getAmount());
	}

	@Test
	void sendMoreMailsWhatIsPutIntoTheMenu() {
		aliceAndBob();
		// What is put into the sendmore menu is mailed when it closes, in the order put: the
		// diamond to slot 0, the apple to slot 1.
		type("Alice /mail sendmore Bob", "hold Alice DIAMOND 2", "put Alice", "hold Alice APPLE", "put Alice", "close Alice");
		String said = said();
		assertTrue(said.contains("[Alice] [Mailbox] You sent 2 item(s) to: Bob"));
		assertTrue(said.contains("[Bob] [Mailbox] You received 2 item(s) from: Alice"));
		assertEquals(Material.DIAMOND, mailed("Bob", 0).getType());
		assertEquals(Material.APPLE, mailed("Bob", 1).getType());
	}

	@Test
	void openShowsTheMailboxAndAnAdminOpensAnothers() {
		aliceAndBob();
		type("hold Alice DIAMOND 3", "Alice /mail send Bob", "Bob /mail open", "Alice /mail open Bob");
		ItemStack shown = Bukkit.getPlayer("Bob").getOpenInventory().getItem(0);
		assertEquals(3, shown.getAmount());
		// The open view adds a blank line and the sender to the lore, but the stored copy keeps no
		// lore.
		assertEquals(Arrays.asList("", "§7Sent by §bAlice"), shown.getItemMeta().getLore());
		assertEquals("§8Mailbox: Bob", Bukkit.getPlayer("Alice").getOpenInventory().getName());
		assertNull(mailed("Bob", 0).getItemMeta().getLore());
	}

	@Test
	void aClickTakesTheItemOutOfTheMailbox() {
		aliceAndBob();
		// Taking slot 0 clears it in both the view and the file without moving the apple down, and
		// strips the sender lore. Taking the last item closes the view, and the apple lands in
		// inventory slot 1 because slot 0 holds the diamond.
		type("hold Alice DIAMOND 3", "Alice /mail send Bob", "hold Alice APPLE", "Alice /mail send Bob", "Bob /mail open", "click Bob 0");
		Player bob = Bukkit.getPlayer("Bob");
		assertEquals(Material.DIAMOND, bob.getInventory().getItem(0).getType());
		assertNull(bob.getInventory().getItem(0).getItemMeta().getLore());
		assertNull(mailed("Bob", 0));
		assertEquals(Material.APPLE, bob.getOpenInventory().getItem(1).getType());
		assertNull(bob.getOpenInventory().getItem(0));
		type("click Bob 1");
		assertNull(bob.getOpenInventory());
		assertEquals(Material.APPLE, bob.getInventory().getItem(1).getType());
	}

	@Test
	void aClickWithAFullInventoryMovesNothing() {
		aliceAndBob();
		type("hold Alice DIAMOND", "Alice /mail send Bob", "Bob /mail open");
		// Fills all 36 storage slots with full stacks so the diamond fits nowhere.
		for (int i = 0; i < 36; i++) {
			Bukkit.getPlayer("Bob").getInventory().setItem(i, new ItemStack(Material.STONE, 64));
		}
		said();
		type("click Bob 0");
		assertTrue(said().contains("[Bob] [Mailbox] Your inventory is full!"));
		assertEquals(Material.DIAMOND, mailed("Bob", 0).getType());
	}

	@Test
	void ignoreTwiceIgnoresThenNoLonger() {
		aliceAndBob();
		// Bob needs the send permission to try at all; the first ignore turns ignoring on and the
		// second turns it off.
		type("Alice /mail ignore Bob", "perm Bob rcmailbox.cmd.senditem", "hold Bob DIAMOND", "Bob /mail send Alice");
		String said = said();
		assertTrue(said.contains("[Alice] [Mailbox] You are now ignoring mailbox items from: Bob"));
		assertTrue(said.contains("[Bob] [Mailbox] This player is ignoring mailbox items from you!"));
		type("Alice /mail ignore Bob", "Bob /mail send Alice");
		said = said();
		assertTrue(said.contains("[Alice] [Mailbox] You are no longer ignoring mailbox items from: Bob"));
		assertTrue(said.contains("[Bob] [Mailbox] You sent 1 item(s) to: Alice"));
	}

	@Test
	void toggleTwiceClosesThenOpens() {
		aliceAndBob();
		type("Alice /mail toggle");
		assertTrue(said().contains("[Alice] [Mailbox] Your mailbox is now closed"));
		type("perm Bob rcmailbox.cmd.senditem", "hold Bob APPLE", "Bob /mail send Alice");
		assertTrue(said().contains("[Bob] [Mailbox] This player mailbox is currently not accepting items!"));
		// A refused send leaves the item in the hand.
		assertEquals(Material.APPLE, hand("Bob").getType());
		type("Alice /mail toggle", "Bob /mail send Alice");
		String said = said();
		assertTrue(said.contains("[Alice] [Mailbox] Your mailbox is now opened"));
		assertTrue(said.contains("[Bob] [Mailbox] You sent 1 item(s) to: Alice"));
	}

	@Test
	void reloadRereadsConfigAndLang() throws Exception {
		aliceAndBob();
		// lang.yml overrides only noPerm; the new prefix '&8[Post]' prints as [Post] once its
		// colour code is stripped.
		write("lang.yml", "lang:\n  noPerm: '&cNot for you'\n");
		String config = new String(Files.readAllBytes(new File(folder, "plugins/RCMailbox/config.yml").toPath()), UTF_8);
		write("config.yml", config.replaceAll("(?m)^prefix:.*", "prefix: '&8[Post]'"));
		type("Bob /mail reload");
		// Bob's reload is refused with the old text, since nothing is reread until Alice's reload
		// runs.
		assertTrue(said().contains("[Bob] [Mailbox] You do not have permission for this!"));
		type("Alice /mail reload", "Bob /mail reload");
		String said = said();
		assertTrue(said.contains("[Alice] [Post] Config reloaded!"));
		assertTrue(said.contains("[Bob] [Post] Not for you"));
	}

	@Test
	void aPlayerWithMailIsToldWhenHeJoins() throws Exception {
		// With notifyDelay 1 the notice has not come 0.5 s after the join but has by 1.5 s; Carol,
		// who has no mail, gets none.
		restart("notifyDelay: 1");
		aliceAndBob();
		type("quit Bob", "wait 1.5", "hold Alice DIAMOND", "Alice /mail send Bob", "join Bob", "wait 0.5");
		assertFalse(said().contains("uncollected"));
		type("wait 1");
		assertTrue(said().contains("[Bob] [Mailbox] You have uncollected item(s) in your /mail"));
		type("join Carol", "wait 1.5");
		assertFalse(said().contains("[Carol]"));
	}

	@Test
	void theMailboxSizeFollowsThePermission() {
		aliceAndBob();
		type("hold Alice DIAMOND", "Alice /mail send Bob", "Bob /mail open");
		// Without a size permission the mailbox opens with 27 slots; rcmailbox.size.18 makes it
		// 18.
		assertEquals(27, Bukkit.getPlayer("Bob").getOpenInventory().getSize());
		type("perm Bob rcmailbox.size.18", "Bob /mail open");
		assertEquals(18, Bukkit.getPlayer("Bob").getOpenInventory().getSize());
	}

	@Test
	void mailSurvivesARestart() throws Exception {
		aliceAndBob();
		type("hold Alice DIAMOND 3 Shiny", "Alice /mail send Bob");
		// still pending at the stop: saved as it is, not emptied
		plugin.getClass().getClassLoader().loadClass("me.ElreTo.RCMailbox.MailData").getMethod("addUUID", String.class).invoke(null, uuid("Bob"));
		restart();
		type("join Bob", "perm Bob rcmailbox.cmd.mailbox", "Bob /mail open");
		ItemStack shown = Bukkit.getPlayer("Bob").getOpenInventory().getItem(0);
		assertEquals(3, shown.getAmount());
		// The item's own lore line Shiny survives the save and comes first, before the blank line
		// and the sender.
		assertEquals(Arrays.asList("Shiny", "", "§7Sent by §bAlice"), shown.getItemMeta().getLore());
	}

	@Test
	void debugReachesPlayersWithItsPermissionAndTheConsole() throws Exception {
		aliceAndBob();
		// Reached through the plugin's class loader like MailData; the console passes every
		// permission check, while Bob lacks Debug's permission.
		plugin.getClass().getClassLoader().loadClass("me.ElreTo.RCMailbox.Debug").getMethod("say", String.class).invoke(null, "hello");
		String said = said();
		assertTrue(said.contains("[Alice] [Mailbox] hello") && said.contains("[console] [Mailbox] hello"));
		assertFalse(said.contains("[Bob]"));
	}

	@Test
	void sendingIsRefusedAndTheItemKept() throws Exception {
		restart("mailboxSize: 9", "sendCooldown: 60");
		aliceAndBob();
		type("Alice /mail send Bob");
		assertTrue(said().contains("[Alice] [Mailbox] Hold an item in your main hand to send it!"));
		type("hold Alice DIAMOND", "Alice /mail send Alice");
		assertTrue(said().contains("[Alice] [Mailbox] You cannot send items to yourself!"));
		type("hold Alice DIAMOND 1 bound: soulbound", "Alice /mail send Bob");
		assertTrue(said().contains("[Alice] [Mailbox] You cannot send this item!"));
		type("gamemode Alice creative", "Alice /mail send Bob");
		assertTrue(said().contains("[Alice] [Mailbox] You cannot send items while in creative mode!"));
		type("gamemode Alice survival", "hold Alice DIAMOND", "Alice /mail send Bob", "hold Alice APPLE", "Alice /mail send Bob");
		// A regex, since the seconds left depend on timing.
		assertTrue(said().matches("(?s).*\\[Alice\\] \\[Mailbox\\] Please wait \\d+ second\\(s\\) before sending items.*"));
		assertEquals(Material.APPLE, hand("Alice").getType());
	}

	@Test
	void aFullMailboxRefusesAndSendMoreGivesBackWhatItCannotMail() throws Exception {
		restart("mailboxSize: 9");
		aliceAndBob();
		// Puts 11 stacks: one with the lore Soulbound, which is refused, and ten stones. Only 9
		// fit the mailbox, so stone 9 comes back along with the refused item.
		type("Alice /mail sendmore Bob", "hold Alice DIAMOND 1 Soulbound", "put Alice");
		for (int i = 0; i < 10; i++) {
			type("hold Alice STONE 1 stone " + i, "put Alice");
		}
		type("close Alice");
		String said = said();
		assertTrue(said.contains("[Alice] [Mailbox] You sent 9 item(s) to: Bob"));
		assertTrue(said.contains("[Alice] [Mailbox] Failed to send item(s)!"));
		// Returned items go back to the inventory: the refused one to slot 0 and the unsent stone
		// to slot 1.
		assertEquals(Arrays.asList("Soulbound"), Bukkit.getPlayer("Alice").getInventory().getItem(0).getItemMeta().getLore());
		assertEquals(Arrays.asList("stone 9"), Bukkit.getPlayer("Alice").getInventory().getItem(1).getItemMeta().getLore());
		type("hold Alice APPLE", "Alice /mail send Bob");
		// With Bob's 9 slots now full, a plain send is refused and the apple stays in hand.
		assertTrue(said().contains("[Alice] [Mailbox] This player mailbox is currently full!"));
		assertEquals(Material.APPLE, hand("Alice").getType());
	}

	@Test
	void sendMoreClosedEmptySendsNothing() {
		aliceAndBob();
		type("Alice /mail sendmore Bob", "close Alice");
		assertTrue(said().contains("[Alice] [Mailbox] You did not send any item(s)!"));
	}

	@Test
	void unknownNamesWrongArgumentsAndMissingPermissions() {
		aliceAndBob();
		// The name Nobody gives an invalid target, send without a name shows the usage, and Bob
		// lacks both the send and the reload permissions; the diamond stays in Alice's hand
		// throughout.
		type("hold Alice DIAMOND", "Alice /mail send Nobody", "Alice /mail send", "Bob /mail send Alice", "Bob /mail reload");
		String said = said();
		assertTrue(said.contains("[Alice] [Mailbox] Invalid player target!"));
		assertTrue(said.contains("[Alice] [Mailbox] Usage: /mail send <player>"));
		assertTrue(said.contains("[Bob] [Mailbox] You do not have permission for this!"));
		assertEquals(Material.DIAMOND, hand("Alice").getType());
	}
}
