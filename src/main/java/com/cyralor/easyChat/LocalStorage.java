/*
 * Keeps each player's channel name and comma-joined subscription list in a YAML config loaded from
 * players.yml, under the player's UUID. Reads and writes change only the copy in memory, and the
 * file is written only by onDisable.
 */
package com.cyralor.easyChat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Each player's channel and subscriptions, by UUID, in players.yml in the data folder.
 */
final class LocalStorage {
    private final File storageFile;
    private final YamlConfiguration storage;

    LocalStorage(EasyChat ec) {
        storageFile = new File(ec.getDataFolder(), "players.yml");
        // A missing players.yml loads as an empty config, so first use starts with no stored
        // players.
        storage = YamlConfiguration.loadConfiguration(storageFile);
    }

    String get_player_channel(Player player) {
        // Null when the player has no channel stored.
        return storage.getString(player.getUniqueId() + ".channel");
    }

    void set_player_channel(Player player, String channel_name) {
        storage.set(player.getUniqueId() + ".channel", channel_name);
    }

    /**
     * Read back from the comma-joined string; empty when none are stored.
     */
    List<String> get_player_subscriptions(Player player) {
        String subscriptions = storage.getString(player.getUniqueId() + ".subscriptions", "");
        // "global,trade" becomes [global, trade]; the copy into an ArrayList lets callers add to
        // or remove from the list.
        return subscriptions.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(subscriptions.split(",")));
    }

    void set_player_subscriptions(Player player, String subscriptions) {
        storage.set(player.getUniqueId() + ".subscriptions", subscriptions);
    }

    void onDisable() {
        try {
            storage.save(storageFile);
        } catch (IOException ex) {
            // A failed save is only warned about, so the changes of this run are lost.
            EC_API.generateConsoleWarning("Could not save " + storageFile + ": " + ex.getMessage());
        }
    }
}
