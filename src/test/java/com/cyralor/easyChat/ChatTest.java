/*
 * Checks where chat goes and how it looks by running player lines through the test server and
 * searching its printed output. Each line a player receives shows as "[NAME] text", with colour
 * codes as &-codes and hover and click parts in braces. Channel membership and subscriptions are
 * set through EC_API after the players join and before they speak. An [INFO] line is the console's
 * copy of a message.
 */
package com.cyralor.easyChat;

import static org.junit.Assert.assertEquals;

import com.cyralor.easyChat.events.ECChatEvent;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.Test;

public class ChatTest extends ServerTest {
    /**
     * Global's prefix with its hover text and click suggestion; the expected lines add the name,
     * its copy click and "&7: " after it.
     */
    static final String GLOBAL = "&a[G]  {hover: &7Global chat} {click suggest_command: /ch join global}&f";
    static final String TRADE = "&6[T]  {click run_command: /ch join trade}";

    @Test
    public void chatReachesMembersAndSubscribersInTheChannelFormat() throws Exception {
        start("@Alice join", "@Bob join", "@Carl join");
        EC_API.join_channel(uuid("Carl"), channel("trade"));
        // Alice keeps the trade subscription that players start with, so she sees Carl's trade
        // line, while Bob, unsubscribed, must not.
        EC_API.unsubscribe_channel(uuid("Bob"), channel("trade"));
        String out = run("@Alice say hi \"all\"", "@Carl say selling wood");
        // The console copy keeps colour codes but has no hover or click parts, and the quotes in
        // the message pass through unchanged.
        has(out, "[Bob] " + GLOBAL + "Alice {click copy_to_clipboard: Alice}&7: hi \"all\"", "[INFO] &a[G] &fAlice&7: hi \"all\"",
                "[Alice] " + TRADE + "Carl: selling wood", "[Carl] " + TRADE + "Carl: selling wood");
        // The server prints "<Alice> ..." only for a chat event left uncancelled, so its absence
        // shows EasyChat cancelled the event and sent the lines itself.
        lacks(out, "[Carl] &a[G]", "[Bob] &6[T]", "<Alice>");
    }

    @Test
    public void localIsHeardWithinItsDistanceAndNotThroughWallsBeyondItsHearingDistance() throws Exception {
        // With this on, the console line below has no &-codes.
        config("modules.console-strip-chat-colors", true);
        start("@Alice join", "@Bob join", "@Carl join", "@Dan join");
        for (String name : new String[] {"Alice", "Bob", "Carl", "Dan"}) {
            EC_API.join_channel(uuid(name), channel("local"));
        }
        // Alice spawns at 0 64 0. The block at x=2 lies between her and Dan (5 away) and Bob (30
        // away), but only Bob, being farther, is cut off; Carl at 60 is beyond the distance.
        String out = run("@Bob move world 30 64 0", "@Carl move world 60 64 0", "@Dan move world 5 64 0", "setblock world 2 64 0", "@Alice say psst");
        has(out, "[Dan] &e[L] Alice: psst", "[Alice] &e[L] Alice: psst", "[INFO] [L] Alice: psst");
        lacks(out, "[Bob]", "[Carl]");
        // At 0 64 30 Bob is still 30 away but no longer behind the block, so he hears.
        has(run("@Bob move world 0 64 30", "@Alice say again"), "[Bob] &e[L] Alice: again");
    }

    @Test
    public void oneTimePrefixSendsOneMessageToItsChannel() throws Exception {
        start("@Alice join", "@Bob join");
        EC_API.join_channel(uuid("Bob"), channel("trade"));
        EC_API.unsubscribe_channel(uuid("Alice"), channel("trade"));
        // $ sends one line to trade; the * line, from a player without the staff permission, stays
        // in global with its * kept.
        String out = run("@Alice say $wood for sale", "@Alice say back in global", "@Alice say *no staff permission");
        has(out, "[Bob] " + TRADE + "Alice: wood for sale", "[Alice] " + GLOBAL + "Alice {click copy_to_clipboard: Alice}&7: back in global",
                "[Alice] " + GLOBAL + "Alice {click copy_to_clipboard: Alice}&7: *no staff permission");
        lacks(out, "[Bob] &a[G]", "&c[Staff]");
        // The one-time prefix leaves Alice's own channel unchanged.
        assertEquals("global", channelOf("Alice"));
    }

    @Test
    public void refusedChatIsSaidToTheSenderAndSentToNobody() throws Exception {
        // BOB is Bob's UUID, the form the mutes list holds.
        config("modules.channels.setup.global.muted", true, "modules.channels.setup.local.mutes", List.of(BOB));
        start("@Alice join", "@Bob join world_nether", "@Carl join");
        EC_API.join_channel(uuid("Bob"), channel("local"));
        EC_API.join_channel(uuid("Carl"), channel("trade"));
        // Bob joins in world_nether, where trade is not used, so his $ line is refused; Carl's
        // second line, sent straight after the first, only gets a wait notice.
        String out = run("@Alice say hi", "@Bob say hi", "@Bob say $hi", "@Carl say first", "@Carl say second");
        has(out, "[Alice] &cglobal is muted.", "[Bob] &cYou are muted in local.", "[Bob] &ctrade &cis not used in world_nether.",
                "[Carl] " + TRADE + "Carl: first", "[Carl] &cWait ");
        // ": hi" appears nowhere, so none of the refused lines reached anyone.
        lacks(out, ": hi", "Carl: second");
    }

    @Test
    public void chatAliasingReplacesRespondsAndCancelsInItsWorlds() throws Exception {
        // Limiting the polite pattern to world leaves Bob's line from world_nether unfiltered.
        config("modules.chat-aliasing.patterns.polite.worlds", List.of("world"));
        start("@Alice join", "@Bob join world_nether");
        EC_API.join_channel(uuid("Bob"), channel("global"));
        String out = run("@Alice say oh darn", "@Bob say darn it", "@Alice say help");
        has(out, "&7: oh d**n", "&7: darn it", "[Alice] &eType /ch join <channel> to change channel.");
        lacks(out, "oh darn", "&7: help", "[Bob] &eType");
    }

    @Test
    public void chatEventListenersPrefixAndChooseRecipients() throws Exception {
        start("@Alice join", "@Bob join", "@Carl join");
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onChat(ECChatEvent e) {
                // Expected output shows later prefixes land in front of earlier ones, and the
                // player-only prefix in front of both, only for Bob.
                e.prefix_message_with_text("&9[All]");
                e.prefix_message_with_json("{\"text\":\"[J]\"}");
                e.prefix_player_message_with_text(Bukkit.getPlayerExact("Bob"), "&d[Bob]");
                // Removing Carl from the event's recipients keeps the message from him.
                e.getRecipients().remove(Bukkit.getPlayerExact("Carl"));
            }
        }, Bukkit.getPluginManager().getPlugin("EasyChat"));
        String out = run("@Alice say hey");
        has(out, "[Alice] [J]&9[All]&a[G] ", "[Bob] &d[Bob][J]&9[All]&a[G] ");
        lacks(out, "[Carl]", "[Alice] &d[Bob]");
    }

    @Test
    public void withChannelsOffTheDefaultFormatReachesEveryone() throws Exception {
        config("modules.channels.enabled", false, "modules.default-chat-format.enabled", true);
        // With channels off, $ is no prefix and the line reaches Bob in another world too.
        String out = start("@Alice join", "@Bob join world_nether", "@Alice say $hi");
        has(out, "[Bob] &f<Alice> $hi", "[Alice] &f<Alice> $hi");
        // config starts again from the sample, so only channels are off; the plain "<Alice> hi" is
        // the server's own line, so EasyChat left the chat event alone.
        config("modules.channels.enabled", false);
        has(restart("@Alice join", "@Alice say hi"), "[Alice] <Alice> hi");
    }
}
