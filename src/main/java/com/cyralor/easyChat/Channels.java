/*
 * Keeps the loaded chat channels and, for each online player, the channel they talk in and the
 * channels they subscribe to. The constructor builds channels from the config and indexes them by
 * quick-message pattern and by world. It then registers itself as a listener and assigns channels
 * to players already online. On join, channelize_joining_player restores a player's stored channel
 * and subscriptions through EC_API or falls back to a default, and on quit the player's in-memory
 * entries are dropped. Isolation moves a player's channel and subscriptions into separate maps so
 * that unisolate_player can put them back.
 */
package com.cyralor.easyChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

final class Channels implements Listener {
    private final Plugin plugin;
    private final String featureName = "channels";
    /**
     * Set when a channel's name equals modules.channels.default-channel-name;
     * channelize_joining_player overwrites it with a fallback channel when that name is missing or
     * matches no loaded channel.
     */
    private Channel default_channel;
    /**
     * Keys are name_* for a channel in every world, name_world for each world it is enabled in,
     * and * alone for the default-chat-format channel; a channel enabled in two worlds has two
     * entries.
     */
    private Map<String, Channel> channel_to_world_map = new HashMap<>();
    /**
     * Keyed by each channel's one-time message pattern, so two channels with the same pattern
     * leave only the later one here. These values are the channel list used for lookups by name,
     * default selection and subscriptions.
     */
    private Map<String, Channel> prefix_to_channel_map = new HashMap<>();
    private Map<UUID, Channel> player_to_channel_map = new HashMap<>();
    private Map<UUID, List<Channel>> player_to_subscription_map = new HashMap<>();
    /**
     * Hold a player's channel and subscriptions from before isolation; they are filled only when
     * isolate-command-remembers-subscriptions is enabled.
     */
    private Map<UUID, Channel> player_to_pre_isolation_channel_map = new HashMap<>();
    private Map<UUID, List<Channel>> player_to_pre_isolation_subscriptions_map = new HashMap<>();
    private Channel broadcast_channel;
    private Channel private_channel;

    Channels(Plugin ec) {
        this.plugin = ec;
        if (EC_API.isModuleEnabled(featureName)) {
            for (String channel_name : EC_API.getConfigSectionKeys("modules.channels.setup")) {
                Channel ch = new Channel(channel_name);
                prefix_to_channel_map.put(ch.getOne_time_msg_pattern(), ch);
                if (ch.getName().equals(EC_API.getConfigString("modules.channels.default-channel-name"))) {
                    default_channel = ch;
                }
                if (ch.getExcluded_worlds().isEmpty()) {
                    // all worlds
                    channel_to_world_map.put(ch.getName() + "_*", ch);
                } else {
                    // Worlds are read once here, so a world loaded later has no entry. With
                    // excluded worlds [nether] and the flag off, worlds world and nether give only
                    // global_world; with the flag on, only global_nether.
                    for (World world : Bukkit.getWorlds()) {
                        if (
                                (! ch.getInvert_excluded_worlds() && ! ch.getExcluded_worlds().contains(world.getName()))
                                ||
                                (ch.getInvert_excluded_worlds() && ch.getExcluded_worlds().contains(world.getName()))
                        ) {
                            channel_to_world_map.put(ch.getName() + "_" + world.getName(), ch);
                        }
                    }
                }
            }
        } else if (EC_API.isModuleEnabled("default-chat-format")) {
            // Without the channels module, the default-chat-format section becomes one channel
            // stored under * so that it applies in every world.
            Channel ch = new Channel("default-chat-format", "modules.default-chat-format");
            prefix_to_channel_map.put(ch.getOne_time_msg_pattern(), ch);
            channel_to_world_map.put("*", ch);
        }

        if (EC_API.isModuleEnabled("broadcasts")) {
            broadcast_channel = new Channel("@broadcasts", "modules.broadcasts");
        }

        if (EC_API.isModuleEnabled("private-chat")) {
            private_channel = new Channel("@private", "modules.private-chat");
        }

        EC_API.startRequiredListener("asyncChatListener");
        EC_API.startRequiredListener(featureName, this);

        // assign channels to players who are already online
        if (Bukkit.getOnlinePlayers().size() > 0) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                channelize_joining_player(player);
            }
        }
    }

    /**
     * Counts map entries rather than channels: one channel enabled in three named worlds counts
     * three.
     */
    int channels_count() {
        return this.channel_to_world_map.size();
    }

    Channel get_player_channel(UUID player) {
        return this.player_to_channel_map.get(player);
    }

    boolean is_subscribed_to_channel(UUID player, Channel channel) {
        return this.player_to_subscription_map.containsKey(player) && this.player_to_subscription_map.get(player).contains(channel);
    }

    /**
     * Returns the first channel, in hash map order, whose pattern starts the message; a channel
     * with an empty pattern matches every message. Returns null when the channels module is off or
     * nothing matches.
     */
    Channel check_quick_chat_prefix(String message) {
        if (! EC_API.isModuleEnabled("channels"))
            return null;
        for (Channel channel : this.prefix_to_channel_map.values()) {
            if (message.startsWith(channel.getOne_time_msg_pattern()))
                return channel;
        }
        return null;
    }

    /**
     * The default-chat-format channel, stored under "*" alone, holds in every world.
     */
    boolean check_channel_world_enabled(String channel_name, String world_name) {
        // A channel named trade matches world lobby through the key trade_lobby or trade_*.
        Channel every_world = this.channel_to_world_map.get("*");
        return this.channel_to_world_map.containsKey(channel_name + "_" + world_name) || this.channel_to_world_map.containsKey(channel_name + "_*")
                || (null != every_world && every_world.getName().equals(channel_name));
    }

    /**
     * Builds a new list, so callers may change it without affecting the map; a channel displaced
     * from the pattern map by a shared pattern is not included.
     */
    List<Channel> get_all_channels() {
        List<Channel> channels = new ArrayList<>();
        for (Channel channel : this.prefix_to_channel_map.values()) {
            channels.add(channel);
        }
        return channels;
    }

    Channel get_broadcast_channel() {
        return this.broadcast_channel;
    }

    Channel get_private_channel() { return this.private_channel; }

    /**
     * replace only changes an existing entry, so a player who has no current channel is left
     * without one.
     */
    void join_channel(UUID player_uuid, Channel ch) {
        this.player_to_channel_map.replace(player_uuid, ch);
    }

    /**
     * Creates the player's list on first use and returns false without change when the channel is
     * already in it.
     */
    boolean subscribe_channel(UUID player_uuid, Channel ch) {
        if (! this.player_to_subscription_map.containsKey(player_uuid)) {
            this.player_to_subscription_map.put(player_uuid, new ArrayList<>());
        }
        if (this.player_to_subscription_map.get(player_uuid).contains(ch)) {
            return false;
        } else {
            this.player_to_subscription_map.get(player_uuid).add(ch);
            return true;
        }
    }

    boolean unsubscribe_channel(UUID player_uuid, Channel ch) {
        if (! this.player_to_subscription_map.containsKey(player_uuid) || ! this.player_to_subscription_map.get(player_uuid).contains(ch)) {
            return false;
        } else {
            this.player_to_subscription_map.get(player_uuid).remove(ch);
            return true;
        }
    }

    /**
     * A player with no entry gets a fresh empty list that is not stored, so adding to it has no
     * effect; otherwise the live list is returned.
     */
    List<Channel> get_player_subscriptions_list(UUID player_uuid) {
        if (! this.player_to_subscription_map.containsKey(player_uuid)) {
            return new ArrayList<>();
        } else {
            return this.player_to_subscription_map.get(player_uuid);
        }
    }

    /**
     * With remembering on, an already isolated player is first restored, so the saved state stays
     * the one from before the first isolation rather than the isolated channel. Without it, the
     * current channel and subscriptions are discarded. Either way the player ends in the given
     * channel with no subscription entry.
     */
    void isolate_player_in_channel(UUID player_uuid, Channel channel) {
        if (EC_API.isModuleEnabled(this.featureName + ".isolate-command-remembers-subscriptions")) {
            if (this.player_to_pre_isolation_channel_map.containsKey(player_uuid)) {
                this.unisolate_player(player_uuid);
            }

            if (this.player_to_channel_map.containsKey(player_uuid)) {
                this.player_to_pre_isolation_channel_map.put(player_uuid, this.player_to_channel_map.get(player_uuid));
                this.player_to_channel_map.remove(player_uuid);
            }
            if (this.player_to_subscription_map.containsKey(player_uuid)) {
                this.player_to_pre_isolation_subscriptions_map.put(player_uuid, this.player_to_subscription_map.get(player_uuid));
                this.player_to_subscription_map.remove(player_uuid);
            }
        }
        else {
            this.player_to_channel_map.remove(player_uuid);
            this.player_to_subscription_map.remove(player_uuid);
        }

        this.player_to_channel_map.put(player_uuid, channel);
    }

    /**
     * Returns false and changes nothing when remembering is off or no channel was saved. The
     * channel is restored with replace, which finds the entry isolate_player put in place.
     */
    boolean unisolate_player(UUID player_uuid) {
        if (EC_API.isModuleEnabled(this.featureName + ".isolate-command-remembers-subscriptions") && this.player_to_pre_isolation_channel_map.containsKey(player_uuid)) {
            if (this.player_to_pre_isolation_channel_map.containsKey(player_uuid)) {
                this.player_to_channel_map.replace(player_uuid, this.player_to_pre_isolation_channel_map.get(player_uuid));
                this.player_to_pre_isolation_channel_map.remove(player_uuid);
            }
            if (this.player_to_pre_isolation_subscriptions_map.containsKey(player_uuid)) {
                this.player_to_subscription_map.put(player_uuid, player_to_pre_isolation_subscriptions_map.get(player_uuid));
                this.player_to_pre_isolation_subscriptions_map.remove(player_uuid);
            }
            return true;
        } else {
            return false;
        }
    }

    Channel get_default_channel() {
        return this.default_channel;
    }

    /**
     * Picks the player's channel in order: the stored channel name for a returning player if a
     * loaded channel has that name, then the configured default, then the first channel in hash
     * map order. That last choice also becomes default_channel, with a console warning. The chosen
     * channel is written back through EC_API only when the stored one was not used.
     */
    void channelize_joining_player(Player player) {
        if (EC_API.isModuleEnabled(featureName) && this.channels_count() > 0) {
            String player_channel = "";
            Channel real_player_channel = null;

            if (player.hasPlayedBefore()) {
                player_channel = EC_API.get_player_channel(player);
                if (null != player_channel) {
                    for (Channel channel: this.prefix_to_channel_map.values()) {
                        if (channel.getName().equals(player_channel)) {
                            real_player_channel = channel;
                            break;
                        }
                    }
                }
            }

            if (null == real_player_channel) {
                String default_channel = EC_API.getConfigString("modules.channels.default-channel-name");

                if (null == default_channel) {
                    real_player_channel = this.prefix_to_channel_map.values().iterator().next();
                    default_channel = real_player_channel.getName();
                    this.default_channel = real_player_channel;
                    EC_API.generateConsoleWarning(EC_API.__("error.channel-no-default-channel", default_channel));
                } else {
                    boolean default_found_ok = false;
                    for (Channel channel : this.prefix_to_channel_map.values()) {
                        if (channel.getName().equals(default_channel)) {
                            default_found_ok = true;
                            real_player_channel = channel;
                            break;
                        }
                    }
                    if (! default_found_ok) {
                        String bad_default = default_channel;
                        real_player_channel = this.prefix_to_channel_map.values().iterator().next();
                        default_channel = real_player_channel.getName();
                        this.default_channel = real_player_channel;
                        EC_API.generateConsoleWarning(EC_API.__("error.channel-invalid-default-channel", bad_default, default_channel));
                    }
                }

                EC_API.set_player_channel(player, real_player_channel.getName());
            }

            this.player_to_channel_map.put(player.getUniqueId(), real_player_channel);

            // A returning player's stored subscriptions are kept only for loaded channels that
            // allow subscriptions, and storage is rewritten when anything was dropped: stored
            // trade,old with only trade loaded becomes trade.
            if (player.hasPlayedBefore()) {
                if (! this.player_to_subscription_map.containsKey(player.getUniqueId())) {
                    this.player_to_subscription_map.put(player.getUniqueId(), new ArrayList<>());
                }
                List<String> valid_subscriptions = new ArrayList<>();
                List<String> stored_subscriptions = EC_API.get_player_subscriptions(player);
                for (String subscription : stored_subscriptions) {
                    for (Channel channel : this.prefix_to_channel_map.values()) {
                        if (subscription.equals(channel.getName()) && channel.getSubscriptions_allowed()) {
                            valid_subscriptions.add(subscription);
                            this.player_to_subscription_map.get(player.getUniqueId()).add(channel);
                        }
                    }
                }
                if (! Utils.implode(stored_subscriptions, ",").equals(Utils.implode(valid_subscriptions, ","))) {
                    EC_API.set_player_subscriptions(player, Utils.implode(valid_subscriptions, ","));
                }
            } else {
                // A newcomer gets every channel marked for auto-subscription that allows
                // subscriptions, and the list is persisted only when it is not empty.
                List<String> auto_subscriptions = new ArrayList<>();
                UUID player_uuid = player.getUniqueId();
                this.player_to_subscription_map.put(player_uuid, new ArrayList<>());
                for (Channel channel : this.prefix_to_channel_map.values()) {
                    if (channel.getAuto_subscribe_newcomers() && channel.getSubscriptions_allowed()) {
                        this.player_to_subscription_map.get(player_uuid).add(channel);
                        auto_subscriptions.add(channel.getName());
                    }
                }
                if (! this.player_to_subscription_map.get(player_uuid).isEmpty()) {
                    EC_API.set_player_subscriptions(player, Utils.implode(auto_subscriptions, ","));
                }
            }
        }
        // no channels set up => use the channel stored under "*"
        else {
            // When no * entry exists, the player's channel is set to null.
            this.player_to_channel_map.put(player.getUniqueId(), this.channel_to_world_map.get("*"));
        }
    }

    /**
     * MONITOR priority runs this after the other handlers of the join event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void addFirstJoinMeta(PlayerJoinEvent e) {
        this.channelize_joining_player(e.getPlayer());
    }

    /**
     * Removes every in-memory entry for the player, including saved isolation state; nothing is
     * written through EC_API here.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void cleanUpPlayerData(PlayerQuitEvent e) {
        UUID player_uuid = e.getPlayer().getUniqueId();
        this.player_to_subscription_map.remove(player_uuid);
        this.player_to_channel_map.remove(player_uuid);
        this.player_to_subscription_map.remove(player_uuid);
        this.player_to_pre_isolation_channel_map.remove(player_uuid);
        this.player_to_pre_isolation_subscriptions_map.remove(player_uuid);
    }
}
