/*
 * Runs the channel, broadcast, private message and reload commands as player and console lines and
 * checks the replies and resulting state. Channel state is read through EC_API after each run, and
 * restart shows what was stored. Expected replies are substrings in the order the lines run,
 * including refusals for permissions, bans, passwords, worlds and switched-off modules. The last
 * test checks tab completion replies.
 */
package com.cyralor.easyChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class CommandsTest extends ServerTest {

    @Test
    public void joinMovesThePlayerToTheChannelForGood() throws Exception {
        start("@Alice join", "@Alice perm easychat.channel.staff");
        // The short name s and the password secret lead to staff, as the reply shows.
        has(run("@Alice /ch join s secret"), "[Alice] &aYou joined &cstaff&a.");
        assertEquals("staff", channelOf("Alice"));
        // restart builds a new server and plugin, so the channel comes back from storage.
        restart("@Alice join");
        assertEquals("staff", channelOf("Alice"));
    }

    @Test
    public void joinRefusals() throws Exception {
        config("modules.channels.setup.trade.bans", List.of(ALICE));
        start("@Alice join", "@Bob join world_the_end");
        // The order matters: staff is first refused for lack of permission, then, once granted,
        // for the wrong password; Bob is in world_the_end, where staff is not used.
        has(run("@Alice /ch join nowhere", "@Alice /ch join staff", "@Alice perm easychat.channel.staff", "@Alice /ch join staff wrong",
                "@Alice /ch join trade", "@Bob /ch join staff"),
                "There is no channel nowhere", "[Alice] &cYou may not use &cstaff", "Wrong password for &cstaff", "You are banned from &6trade",
                "[Bob] &c&cstaff &cis not used in world_the_end");
        assertEquals("global", channelOf("Alice"));
    }

    @Test
    public void subscriptionsAreKept() throws Exception {
        start("@Alice join");
        // t reaches trade; after this, global is the only subscription, and restart shows it was
        // saved.
        has(run("@Alice /ch unsubscribe t", "@Alice /ch subscribe global"), "You unsubscribed from &6trade", "You subscribed to &aglobal");
        restart("@Alice join");
        assertEquals(List.of("global"), subscriptionsOf("Alice"));
    }

    @Test
    public void subscribeRefusals() throws Exception {
        config("modules.channels.setup.global.bans", List.of(ALICE));
        start("@Alice join");
        // Traced in order: local takes no subscriptions, staff needs a permission, Alice is banned
        // from global, trade is already a subscription, the first unsubscribe succeeds and the
        // second finds none.
        has(run("@Alice /ch subscribe local", "@Alice /ch subscribe staff", "@Alice /ch subscribe global", "@Alice /ch subscribe trade", "@Alice /ch unsubscribe trade", "@Alice /ch unsubscribe trade"),
                "&elocal &callows no subscriptions", "You may not use &cstaff", "banned from &aglobal", "already subscribed to &6trade", "not subscribed to &6trade");
    }

    @Test
    public void isolateAndUnisolate() throws Exception {
        start("@Alice join");
        has(run("@Alice /ch isolate local"), "You are isolated in &elocal");
        // Isolating clears subscriptions; unisolate puts back global and trade.
        assertTrue(subscriptionsOf("Alice").isEmpty());
        has(run("@Alice /ch unisolate"), "Your channel and subscriptions are back.");
        assertEquals("global", channelOf("Alice"));
        assertEquals(List.of("trade"), subscriptionsOf("Alice"));
        // With remembering off, nothing is kept to restore, so Alice stays in local.
        config("modules.channels.isolate-command-remembers-subscriptions", false);
        has(restart("@Alice join", "@Alice /ch isolate local", "@Alice /ch unisolate"), "There is nothing to restore.");
        assertEquals("local", channelOf("Alice"));
    }

    @Test
    public void broadcastReachesEveryone() throws Exception {
        start("@Alice join", "@Bob join world_nether");
        // A console broadcast reaches players in any world and the console log.
        has(run("broadcast Restart soon"), "[Alice] &c[Broadcast] &fRestart soon", "[Bob] &c[Broadcast] &fRestart soon", "[INFO] &c[Broadcast] &fRestart soon");
        // Bob is refused first, then sends once granted the permission.
        has(run("@Bob /broadcast hi", "@Bob perm easychat.broadcast", "@Bob /broadcast hi"), "[Bob] &cYou need the permission easychat.broadcast.", "[Alice] &c[Broadcast] &fhi");
    }

    @Test
    public void privateMessageGoesToTheTargetAndTheSender() throws Exception {
        start("@Alice join", "@Bob join", "@Carl join");
        String out = run("@Alice /pm Bob psst");
        has(out, "[Bob] &d[PM] Alice: &fpsst", "[Alice] &d[PM] Alice: &fpsst");
        lacks(out, "[Carl]");
        has(run("@Alice /pm Zed hi"), "[Alice] &cZed is not online.");
    }

    @Test
    public void reloadReadsTheConfigAnew() throws Exception {
        start("@Alice join");
        config("modules.broadcasts.format", "&e[News] %message%");
        has(run("@Alice /ec reload"), "You need the permission easychat.reload.");
        // The console may reload; the plugin is disabled and enabled again, so the broadcast
        // format set above applies after it.
        has(run("ec reload"), "EasyChat v" + EC_API.getEcVersion() + " disabled", "EasyChat v" + EC_API.getEcVersion() + " enabled", "EasyChat was reloaded.");
        has(run("broadcast hi"), "[Alice] &e[News] hi");
    }

    @Test
    public void commandsRefuseTheConsoleMissingArgumentsAndModulesSwitchedOff() throws Exception {
        config("modules.private-chat.enabled", false);
        start("@Alice join");
        // One reply per line in order: the console cannot join, join needs a channel, broadcast
        // needs a message, pm is off, /ec needs reload.
        has(run("ch join global", "@Alice /ch join", "broadcast", "@Alice /pm Bob hi", "@Alice /ec"),
                "&cOnly players can do that.", "[Alice] &cUsage: /ch", "&cUsage: /broadcast <message>", "The private-chat module is switched off", "[Alice] &cUsage: /ec reload");
    }

    @Test
    public void tabCompletesSubcommandsChannelsAndPlayers() throws Exception {
        start("@Alice join", "@Bob join");
        // "/ch " ends in an empty word, so all subcommands come back; "t" matches only trade, "B"
        // only Bob.
        has(run("@Alice tab /ch ", "@Alice tab /ch join t", "@Alice tab /pm B", "@Alice tab /ec r"),
                "tab Alice: join, subscribe, unsubscribe, isolate, unisolate\n", "tab Alice: trade\n", "tab Alice: Bob\n", "tab Alice: reload\n");
    }
}
