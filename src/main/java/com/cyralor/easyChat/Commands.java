/*
 * Sends each command of the plugin to its handler by command name. /ch changes the player's
 * channel, isolation and subscriptions through EC_API after checking the module, the arguments,
 * the sender type and the channel's own rules. /broadcast and /pm format text through
 * ChatListener.json_message with the broadcast or private channel, and /ec reload fires an
 * ECReloadEvent. Every handler returns true, even after an error or usage text, so Bukkit never
 * adds the plugin.yml usage of its own.
 */
package com.cyralor.easyChat;

import com.cyralor.easyChat.events.ECReloadEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;

/**
 * Runs the commands of plugin.yml: /ch, /broadcast, /pm and /ec.
 */
final class Commands implements CommandExecutor {
    /**
     * Shown whenever /ch gets too few arguments or an unknown subcommand.
     */
    private static final String CHANNEL_USAGE = "/ch join|subscribe|unsubscribe|isolate <channel> [password], /ch unisolate";
    private final EasyChat plugin;

    Commands(EasyChat ec) {
        this.plugin = ec;
    }

    /**
     * Sets this as the executor of every command in plugin.yml. Returns true, with a console
     * message, when a command can't be had.
     */
    boolean registerCommandExecutors(ConfigAbstractAdapter config) {
        // Stops at the first command that can't be found, so commands earlier in the key set keep
        // this executor and later ones get none.
        for (String command_name : EC_API.getCommandsKeySet()) {
            PluginCommand command = plugin.getCommand(command_name);
            if (null == command) {
                Bukkit.getConsoleSender().sendMessage(EC_API.__("error.command-not-registered", command_name));
                return true;
            }
            command.setExecutor(this);
        }
        return false;
    }

    void unregisterCommandExecutors(ConfigAbstractAdapter config) {
        for (String command_name : EC_API.getCommandsKeySet()) {
            PluginCommand command = plugin.getCommand(command_name);
            // Commands that can't be found are skipped, so this can run even when registration
            // stopped partway.
            if (null != command) {
                command.setExecutor(null);
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false for an unknown name lets Bukkit print that command's usage.
        switch (command.getName()) {
            case "ch":
                return channel_command(sender, args);
            case "broadcast":
                return broadcast_command(sender, args);
            case "pm":
                return private_message_command(sender, args);
            case "ec":
                if (0 == args.length || !"reload".equalsIgnoreCase(args[0])) {
                    return usage(sender, "/ec reload");
                }
                if (EC_API.checkPerms(sender, "easychat.reload", true)) {
                    // Reloading happens only through this event, which the plugin handles as a
                    // listener started by Listeners.init.
                    Bukkit.getPluginManager().callEvent(new ECReloadEvent(""));
                    sender.sendMessage(EC_API.__("general.reloaded"));
                }
                return true;
            default:
                return false;
        }
    }

    private boolean channel_command(CommandSender sender, String[] args) {
        if (!EC_API.isModuleEnabled("channels")) {
            return module_disabled(sender, "channels");
        }
        // Only unisolate may stand alone; every other subcommand needs a channel name, so "/ch
        // join" alone gets the usage text.
        if (0 == args.length || (1 == args.length && !"unisolate".equalsIgnoreCase(args[0]))) {
            return usage(sender, CHANNEL_USAGE);
        }
        // The argument check comes first, so the console still sees the usage text for too few
        // arguments.
        if (!(sender instanceof Player)) {
            sender.sendMessage(EC_API.__("error.player-only"));
            return true;
        }
        Player player = (Player) sender;
        String subcommand = args[0].toLowerCase();
        if ("unisolate".equals(subcommand)) {
            player.sendMessage(EC_API.__(EC_API.unisolate_player(player.getUniqueId()) ? "channel.unisolated" : "channel.nothing-to-restore"));
            return true;
        }

        Channel channel = find_channel(args[1]);
        if (null == channel) {
            player.sendMessage(EC_API.__("error.channel-not-found", args[1]));
            return true;
        }
        // The coloured name is used in every reply from here on.
        String channel_name = channel.getColor() + channel.getName();
        switch (subcommand) {
            case "join":
            case "isolate":
                // The password is the optional third argument, with "" when it is absent, which
                // only a channel without a password accepts.
                if (can_join(player, channel, channel_name, 2 < args.length ? args[2] : "")) {
                    if ("join".equals(subcommand)) {
                        EC_API.join_channel(player.getUniqueId(), channel);
                        EC_API.set_player_channel(player, channel.getName());
                        player.sendMessage(EC_API.__("channel.joined", channel_name));
                    } else {
                        EC_API.isolate_player_in_channel(player.getUniqueId(), channel);
                        player.sendMessage(EC_API.__("channel.isolated", channel_name));
                    }
                }
                return true;
            case "subscribe":
            case "unsubscribe":
                // Refusals come in a fixed order: subscriptions not allowed, then no permission,
                // then banned. The subscribe and unsubscribe calls run only after all of these
                // checks pass.
                if (!channel.getSubscriptions_allowed()) {
                    player.sendMessage(EC_API.__("error.channel-no-subscriptions", channel_name));
                } else if (!Utils.has_any_permission(player, channel.getSubscribe_permissions())) {
                    player.sendMessage(EC_API.__("error.channel-no-permission", channel_name));
                } else if (channel.getBanlist().contains(player.getUniqueId())) {
                    player.sendMessage(EC_API.__("error.channel-banned", channel_name));
                } else if ("subscribe".equals(subcommand) ? !EC_API.subscribe_channel(player.getUniqueId(), channel) : !EC_API.unsubscribe_channel(player.getUniqueId(), channel)) {
                    // A false result from subscribe or unsubscribe means nothing changed, and it
                    // picks the key "channel.already-subscribed" or
                    // "channel.already-unsubscribed".
                    player.sendMessage(EC_API.__("channel.already-" + subcommand + "d", channel_name));
                } else {
                    // The whole list is rebuilt and comma-joined, the form
                    // LocalStorage.get_player_subscriptions splits on ",", so "global" and "trade"
                    // are stored as "global,trade".
                    List<String> subscriptions = new ArrayList<>();
                    for (Channel subscription : EC_API.get_player_subscriptions_list(player.getUniqueId())) {
                        subscriptions.add(subscription.getName());
                    }
                    EC_API.set_player_subscriptions(player, Utils.implode(subscriptions, ","));
                    player.sendMessage(EC_API.__("channel." + subcommand + "d", channel_name));
                }
                return true;
            default:
                return usage(sender, CHANNEL_USAGE);
        }
    }

    /**
     * The checks of /ch join and /ch isolate, each refusal said to the player.
     */
    private boolean can_join(Player player, Channel channel, String channel_name, String password) {
        // Only the first failing check is reported: world, then ban, then permission, then
        // password. Each refusal text gets the channel name as {0} and the world name as {1}.
        String refusal = null;
        if (!EC_API.check_channel_world_enabled(channel.getName(), player.getWorld().getName())) {
            refusal = "error.channel-not-in-world";
        } else if (channel.getBanlist().contains(player.getUniqueId())) {
            refusal = "error.channel-banned";
        } else if (!Utils.has_any_permission(player, channel.getJoin_permissions())) {
            refusal = "error.channel-no-permission";
        } else if (!channel.getPassword().isEmpty() && !channel.getPassword().equals(password)) {
            refusal = "error.channel-wrong-password";
        }
        if (null != refusal) {
            player.sendMessage(EC_API.__(refusal, channel_name, player.getWorld().getName()));
        }
        return null == refusal;
    }

    /**
     * A channel by its name or its shortcut.
     */
    private Channel find_channel(String name) {
        for (Channel channel : EC_API.get_all_channels()) {
            // Names and shortcuts match case-insensitively, and the first channel of
            // get_all_channels to match wins. An empty shortcut means the channel has none, so it
            // is never matched by shortcut.
            if (channel.getName().equalsIgnoreCase(name) || (!channel.getShortcut().isEmpty() && channel.getShortcut().equalsIgnoreCase(name))) {
                return channel;
            }
        }
        return null;
    }

    private boolean broadcast_command(CommandSender sender, String[] args) {
        // A null broadcast channel is reported as the broadcasts module being off.
        Channel channel = EC_API.get_broadcast_channel();
        if (null == channel) {
            return module_disabled(sender, "broadcasts");
        }
        if (!EC_API.checkPerms(sender, "easychat.broadcast", true)) {
            return true;
        }
        if (0 == args.length) {
            return usage(sender, "/broadcast <message>");
        }
        // Every argument becomes part of the message, rejoined with single spaces.
        String message = String.join(" ", args);
        BaseComponent[] components = ComponentSerializer.parse(ChatListener.json_message(channel, sender, message));
        // A broadcast goes to every online player, whatever their channel, world or distance.
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.spigot().sendMessage(components);
        }
        Bukkit.getLogger().info(ChatListener.log_message(channel, sender, message));
        return true;
    }

    private boolean private_message_command(CommandSender sender, String[] args) {
        Channel channel = EC_API.get_private_channel();
        if (null == channel) {
            return module_disabled(sender, "private-chat");
        }
        if (!(sender instanceof Player)) {
            sender.sendMessage(EC_API.__("error.player-only"));
            return true;
        }
        if (2 > args.length) {
            return usage(sender, "/pm <player> <message>");
        }
        // The target's name must match exactly, and the message is every argument after it.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (null == target) {
            sender.sendMessage(EC_API.__("error.player-not-found", args[0]));
            return true;
        }
        BaseComponent[] components = ComponentSerializer.parse(ChatListener.json_message(channel, sender, String.join(" ", Arrays.copyOfRange(args, 1, args.length))));
        target.spigot().sendMessage(components);
        // A player who messages themself gets it once, not twice.
        if (target != sender) {
            ((Player) sender).spigot().sendMessage(components);
        }
        return true;
    }

    private static boolean usage(CommandSender sender, String usage) {
        sender.sendMessage(EC_API.__("error.missing-arguments", usage));
        return true;
    }

    private static boolean module_disabled(CommandSender sender, String module) {
        sender.sendMessage(EC_API.__("error.module-disabled", module));
        return true;
    }
}
