/*
 * Checks start-up and storage: the config made from the sample and merged with missing defaults,
 * module switches, player channels and subscriptions kept across restarts, fallbacks for channels
 * that are gone and invalid values, a broken language file, and the EC_API query calls. Most tests
 * write config first, then start and read the result through EC_API or the files in the plugin
 * folder.
 */
package com.cyralor.easyChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.Test;

public class StartTest extends ServerTest {

    @Test
    public void startMakesTheConfigFromTheSampleAndStopSaysDisabled() throws Exception {
        has(start(), "[INFO] EasyChat v" + EC_API.getEcVersion() + " enabled");
        // With no config written, start copies the sample unchanged.
        assertEquals(Files.readString(file("config-file-sample.yml").toPath()), Files.readString(file("config-file.yml").toPath()));
        assertTrue(file("lang.yml").exists());
        // The server writes this file with only enabled: false, so serverUuid shows it was filled
        // in on start.
        has(Files.readString(new File(folder.getRoot(), "plugins/bStats/config.yml").toPath()), "serverUuid");
        has(server.stop(), "[INFO] EasyChat v1.0.0 disabled");
    }

    @Test
    public void missingDefaultsAreMergedAndEditsKept() throws Exception {
        // null removes debug and the updater section; local's distance becomes 20.
        config("debug", null, "modules.updater", null, "modules.channels.setup.local.distance", 20);
        start();
        YamlConfiguration conf = YamlConfiguration.loadConfiguration(file("config-file.yml"));
        // Removed defaults come back from the sample, the edited 20 stays, and no distance appears
        // under global.
        assertEquals(false, conf.get("debug"));
        assertEquals("", conf.get("modules.updater.url"));
        assertEquals(20, conf.get("modules.channels.setup.local.distance"));
        assertNull(conf.get("modules.channels.setup.global.distance"));
    }

    @Test
    public void modulesAndSubOptionsSwitchOff() throws Exception {
        config("modules.channels.isolate-command-remembers-subscriptions", false);
        start();
        assertTrue(EC_API.isModuleEnabled("channels"));
        // A switched-off sub-option reads as off.
        assertFalse(EC_API.isModuleEnabled("channels.isolate-command-remembers-subscriptions"));
        config("modules.channels.enabled", false);
        restart();
        assertFalse(EC_API.isModuleEnabled("channels"));
        // Once channels is off, its sub-option reads as off too, while other modules stay on.
        assertFalse(EC_API.isModuleEnabled("channels.isolate-command-remembers-subscriptions"));
        assertTrue(EC_API.isModuleEnabled("broadcasts"));
    }

    @Test
    public void joiningPlayersKeepTheirChannelAndSubscriptionsAcrossRestarts() throws Exception {
        start("@Alice join");
        assertEquals("global", channelOf("Alice"));
        assertEquals(List.of("trade"), subscriptionsOf("Alice"));
        EC_API.set_player_channel(Bukkit.getPlayerExact("Alice"), "local");
        // Subscriptions are set as one comma-separated string.
        EC_API.set_player_subscriptions(Bukkit.getPlayerExact("Alice"), "trade,staff");
        restart("@Alice join");
        assertEquals("local", channelOf("Alice"));
        assertEquals(List.of("trade", "staff"), subscriptionsOf("Alice"));
        run("@Alice quit");
        // After quitting, the player has no channel in memory.
        assertNull(EC_API.get_player_channel(java.util.UUID.fromString(ALICE)));
    }

    @Test
    public void storedChannelsThatAreGoneGiveWay() throws Exception {
        start("@Alice join");
        EC_API.set_player_channel(Bukkit.getPlayerExact("Alice"), "staff");
        EC_API.set_player_subscriptions(Bukkit.getPlayerExact("Alice"), "trade,staff");
        server.stop();
        // Removing staff from the config leaves a stored channel and subscription pointing at
        // nothing.
        config("modules.channels.setup.staff", null);
        start("@Alice join");
        // The missing channel gives way to global, staff drops out of the subscriptions, and stop
        // saves only trade.
        assertEquals("global", channelOf("Alice"));
        assertEquals(List.of("trade"), subscriptionsOf("Alice"));
        server.stop();
        assertEquals("trade", YamlConfiguration.loadConfiguration(file("players.yml")).getString(ALICE + ".subscriptions"));
    }

    @Test
    public void aMissingOrWrongDefaultChannelGivesTheFirstWithAWarning() throws Exception {
        config("modules.channels.default-channel-name", "nowhere");
        // start runs before the concatenation, so channelOf reads the channel actually chosen.
        has(start("@Alice join"), "[WARNING] [EasyChat] The default channel nowhere does not exist; " + channelOf("Alice") + " is used.");
        config("modules.channels.default-channel-name", null);
        has(restart("@Bob join"), "[WARNING] [EasyChat] No default-channel-name is set; " + channelOf("Bob") + " is used.");
    }

    @Test
    public void invalidConfigValuesWarnAndGiveTheDefault() throws Exception {
        // Three bad values: a word for a distance, a non-UUID in bans, a number for a password.
        config("modules.channels.setup.local.distance", "far", "modules.channels.setup.trade.bans", List.of("nobody"), "modules.channels.setup.staff.password", 1234);
        has(start(), "The value of modules.channels.setup.local.distance (channel local) is not valid", "The value of modules.channels.setup.trade.bans (channel trade) is not valid");
        // The distance falls back to 0 and bans to empty, while the number is taken as the
        // password "1234" without a warning.
        assertEquals(0, channel("local").getDistance());
        assertTrue(channel("trade").getBanlist().isEmpty());
        assertEquals("1234", channel("staff").getPassword());
    }

    @Test
    public void anUnreadableLanguageFileStopsEnabling() throws Exception {
        file("lang.yml").getParentFile().mkdirs();
        // An unclosed list, so the YAML cannot be parsed.
        Files.writeString(file("lang.yml").toPath(), "general: [");
        String out = start();
        has(out, "could not be loaded");
        lacks(out, "enabled");
    }

    @Test
    public void apiServesChannelsStorageConfigTextsAndPlaceholders() throws Exception {
        start("@Alice join");
        Player alice = Bukkit.getPlayerExact("Alice");
        assertEquals("global", EC_API.get_default_channel().getName());
        // Four channels: global, local, trade and staff; the broadcast channel is not among them.
        assertEquals(4, EC_API.get_all_channels().size());
        assertTrue(EC_API.check_channel_world_enabled("staff", "world_nether"));
        assertFalse(EC_API.check_channel_world_enabled("trade", "world_nether"));
        assertEquals("trade", EC_API.check_quick_chat_prefix("$wood").getName());
        assertTrue(EC_API.is_subscribed_to_channel(alice.getUniqueId(), channel("trade")));
        assertEquals("@broadcasts", EC_API.get_broadcast_channel().getName());
        // Given a Player, the channel and subscriptions come back as names, not Channel objects.
        assertEquals("global", EC_API.get_player_channel(alice));
        assertEquals(List.of("trade"), EC_API.get_player_subscriptions(alice));
        assertEquals("global", EC_API.getConfigString("modules.channels.default-channel-name"));
        // __ turns &-codes into section signs and fills the argument in; an unknown key comes back
        // as itself.
        assertEquals("\u00a7aYou joined x\u00a7a.", EC_API.__("channel.joined", "x"));
        assertEquals("no.such.text", EC_API.__("no.such.text"));
        assertEquals("hi Alice", EC_API.replace_placeholders("hi %player%", alice));
    }
}
