/*
 * Static facade that forwards calls to the subsystems of one EasyChat instance: configuration,
 * placeholders, listeners, permissions, chat aliasing, channels, local storage and translations.
 * The constructor stores that instance in a static field, and EasyChat.onEnable creates it before
 * anything else. Every method except getCommandsKeySet dereferences that field, so a call made
 * before construction throws a NullPointerException. Delegating methods return the subsystem's
 * result unchanged. They therefore fail with the same exception once EasyChat.onDisable has
 * cleared that subsystem, because the static reference itself is kept.
 */
package com.cyralor.easyChat;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Contains all methods exposed as API to enable execution of EasyChat internal functions externally.
 */
public final class EC_API {
    /**
     * Shared by all static methods; it is set only through the constructor and never cleared in
     * this class.
     */
    private static EasyChat ec;

    /**
     * Each new instance overwrites the static reference, so the most recently constructed plugin
     * instance is the one all calls reach.
     */
    public EC_API(EasyChat ec) {
        EC_API.ec = ec;
    }

    public static String getEcName() {
        return ec.getDescription().getName();
    }

    /**
     * Configuration getters read the external section adapter, which is the one replaced by a
     * config reload, so they always see the latest loaded values.
     */
    public static boolean getConfigBoolean(String key) {
        return ec.getExternalConf().getBoolean(key);
    }

    public static String getConfigString(String key) {
        return ec.getExternalConf().getString(key);
    }

    public static String getConfigString(String key, String def) {
        return ec.getExternalConf().getString(key, def);
    }

    public static List<String> getConfigStringList(String key) {
        return ec.getExternalConf().getStringList(key);
    }

    public static Iterable<String> getConfigSectionKeys(String key) {
        // getKeys(false) returns only direct child keys. Example: for modules with spy.enabled and
        // spy.linked it returns just spy.
        return ec.getExternalConf().getConfigurationSection(key).getKeys(false);
    }

    public static String replace_placeholders(String txt, CommandSender player) {
        return ec.getPlaceholderUtils().replace_placeholders(txt, player);
    }

    public static String getEcDataDir() {
        return ec.getDataFolder().toString();
    }

    public static String getEcVersion() {
        return ec.getDescription().getVersion();
    }

    public static boolean isModuleEnabled(String moduleConfigKey) {
        // Inverts the disabled check, so a module counts as enabled unless its key was placed on
        // the disabled list when the config adapter was built.
        return !ec.getConf().isDisabled(moduleConfigKey);
    }

    public static boolean getDebug() {
        return ec.getConf().getDebug();
    }

    public static Iterable<String> getCommandsKeySet() {
        // before the plugin instance is attached, read commands from the plugin description
        if (null == ec) {
            return Bukkit.getServer().getPluginManager().getPlugin("EasyChat").getDescription().getCommands().keySet();
        } else {
            // Once attached, the commands come from the internal config, and the plugin manager is
            // no longer consulted.
            return ec.getConf().getInternalConf().getCommands().keySet();
        }
    }

    public static boolean configContainsKey(String key) {
        return ec.getExternalConf().contains(key);
    }

    public static boolean isListenerRegistered(String listenerName) {
        // Listeners are looked up by name in the listener subsystem; that name is the same string
        // passed to startRequiredListener.
        return ec.getListenerUtils().isListenerRegistered(listenerName);
    }

    public static void startRequiredListener(String listenerName) {
        ec.getListenerUtils().startRequiredListener(listenerName);
    }

    /*
    Specifically, one of the two "startRequiredListener" methods has to be used, depending if the specific listener takes additional
    parameters or not.
     */
    public static void startRequiredListener(String listenerName, Listener listenerClassInstance) {
        ec.getListenerUtils().startRequiredListener(listenerName, listenerClassInstance);
    }

    public static void generateConsoleWarning(String warningText) {
        // The message is prefixed with the plugin name in brackets, e.g. a warning text "x" is
        // logged as "[" + name + "] x".
        Bukkit.getLogger().warning('[' + EC_API.getEcName() + "] " + warningText);
    }

    public static boolean checkPerms(CommandSender sender, String permsQuery, boolean showResultToSender) {
        // When showResultToSender is true, the permission subsystem is given the choice to report
        // the outcome to the sender.
        return ec.getPermissionUtils().checkPerms(sender, permsQuery, showResultToSender);
    }

    public static boolean checkGroupPerm(CommandSender sender, String perm) {
        return ec.getPermissionUtils().checkGroupPermSimple(sender, perm);
    }

    public static boolean checkGroupPerm(String worldName, String groupName, String perm) {
        // This overload checks a group in a named world without needing a sender.
        return ec.getPermissionUtils().checkGroupPermSimple(worldName, groupName, perm);
    }

    public static boolean isVaultEnabled() {
        return ec.getPermissionUtils().isVaultEnabled();
    }

    public static boolean isPlayerInPermGroup(Player p, String group) {
        return ec.getPermissionUtils().isPlayerInPermGroup(p, group);
    }

    public static String[] getPlayerPermGroups(Player p) {
        return ec.getPermissionUtils().getPlayerPermGroups(p);
    }

    public static String getPlayerPrimaryPermGroup(Player p) {
        return ec.getPermissionUtils().getPlayerPrimaryPermGroup(p);
    }

    public static Object validateConfigOptionValue(Object class_config_option, String config_path, String config_section_name) {
        // Passes the option, its path and section name through unchanged; the returned Object is
        // whatever the config adapter produces.
        return ec.getConf().validateConfigOptionValue(class_config_option, config_path, config_section_name);
    }

    public static ChatPattern chatMessageMatchesPattern(String world, String message) {
        // Returns the ChatPattern matched for the world and message as produced by chat aliasing.
        return ec.getChatAliasingUtils().message_matches_pattern(world, message);
    }

    /*
    Channel and player storage methods.
     */

    public static int channels_count() {
        return ec.getChannelUtils().channels_count();
    }

    /**
     * This overload takes a UUID and returns a Channel object from the channel subsystem, unlike
     * the Player overload below, which returns a stored channel name.
     */
    public static Channel get_player_channel(UUID player) {
        return ec.getChannelUtils().get_player_channel(player);
    }

    public static Channel check_quick_chat_prefix(String message) {
        return ec.getChannelUtils().check_quick_chat_prefix(message);
    }

    public static boolean check_channel_world_enabled(String channel_name, String world_name) {
        return ec.getChannelUtils().check_channel_world_enabled(channel_name, world_name);
    }

    public static boolean is_subscribed_to_channel(UUID player, Channel channel) {
        return ec.getChannelUtils().is_subscribed_to_channel(player, channel);
    }

    public static List<Channel> get_all_channels() {
        return ec.getChannelUtils().get_all_channels();
    }

    public static Channel get_broadcast_channel() {
        return ec.getChannelUtils().get_broadcast_channel();
    }

    public static Channel get_private_channel() {
        return ec.getChannelUtils().get_private_channel();
    }

    public static void join_channel(UUID player_uuid, Channel ch) {
        ec.getChannelUtils().join_channel(player_uuid, ch);
    }

    public static boolean subscribe_channel(UUID player_uuid, Channel ch) {
        return ec.getChannelUtils().subscribe_channel(player_uuid, ch);
    }

    public static boolean unsubscribe_channel(UUID player_uuid, Channel ch) {
        return ec.getChannelUtils().unsubscribe_channel(player_uuid, ch);
    }

    public static List<Channel> get_player_subscriptions_list(UUID player_uuid) {
        return ec.getChannelUtils().get_player_subscriptions_list(player_uuid);
    }

    public static void isolate_player_in_channel(UUID player_uuid, Channel channel) {
        ec.getChannelUtils().isolate_player_in_channel(player_uuid, channel);
    }

    public static boolean unisolate_player(UUID player_uuid) {
        return ec.getChannelUtils().unisolate_player(player_uuid);
    }

    public static Channel get_default_channel() {
        return ec.getChannelUtils().get_default_channel();
    }

    public static String get_player_channel(Player player) {
        // Reads the channel name kept in local storage for the player rather than the live Channel
        // state.
        return ec.getLocalStorageUtils().get_player_channel(player);
    }

    public static void set_player_channel(Player player, String channel_name) {
        ec.getLocalStorageUtils().set_player_channel(player, channel_name);
    }

    public static List<String> get_player_subscriptions(Player player) {
        return ec.getLocalStorageUtils().get_player_subscriptions(player);
    }

    public static void set_player_subscriptions(Player player, String subscriptions) {
        // Subscriptions are written as one String and read back by get_player_subscriptions as a
        // list.
        ec.getLocalStorageUtils().set_player_subscriptions(player, subscriptions);
    }

    /*
    Expose Lang translation method for core-external use.
     */
    public static String __(String identifier, Object... params) {
        // When params is null or empty the single-argument translation is used, otherwise the
        // parameters are passed to the formatting overload.
        return null != params && 0 < params.length ? ec.getLang().__(identifier, params) : ec.getLang().__(identifier);
    }

}
