/*
 * Takes over a player's chat once a channel is found for it and delivers the message itself. The
 * channel comes from a one-time prefix the player may use, else from the player's current channel.
 * The message then passes the world, mute and cooldown checks and the chat-aliasing patterns.
 * Recipients are picked by membership, subscription, world and distance, and an ECChatEvent lets
 * other listeners change the message, recipients and per-player prefixes before the message is
 * sent and logged.
 */
package com.cyralor.easyChat;

import com.cyralor.easyChat.events.ECChatEvent;

import java.util.HashSet;
import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Sends a player's chat to the channel's members and subscribers, in the channel's JSON format.
 */
final class ChatListener implements Listener {

    /**
     * HIGHEST priority with ignoreCancelled means this runs after most other handlers and skips
     * chat they already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent e) {
        Player sender = e.getPlayer();
        String message = e.getMessage();
        String world = sender.getWorld().getName();

        Channel channel = EC_API.check_quick_chat_prefix(message);
        if (null != channel && Utils.has_any_permission(sender, channel.getOne_time_msg_permissions())) {
            // The one-time prefix is cut off by its length, so with a prefix of "!" the message
            // "!hi" goes on as "hi"; without the permissions the prefix stays in the text and the
            // player's own channel is used.
            message = message.substring(channel.getOne_time_msg_pattern().length());
        } else {
            channel = EC_API.get_player_channel(sender.getUniqueId());
        }
        // no channel: the server's own chat goes on
        if (null == channel) {
            return;
        }
        // The event is cancelled only once a channel is known, so every refusal below also keeps
        // the message out of the server's normal chat.
        e.setCancelled(true);

        int cooldown;
        if (!EC_API.check_channel_world_enabled(channel.getName(), world)) {
            sender.sendMessage(EC_API.__("error.channel-not-in-world", channel.getName(), world));
            return;
        } else if (channel.isMuted()) {
            sender.sendMessage(EC_API.__("error.channel-muted", channel.getName()));
            return;
        } else if (channel.getMutelist().contains(sender.getUniqueId())) {
            sender.sendMessage(EC_API.__("error.player-muted", channel.getName()));
            return;
        } else if (0 < (cooldown = channel.check_cooldown(sender.getUniqueId()))) {
            sender.sendMessage(EC_API.__("error.cooldown", cooldown));
            return;
        }

        ChatPattern pattern = EC_API.isModuleEnabled("chat-aliasing") ? EC_API.chatMessageMatchesPattern(world, message) : null;
        if (null != pattern) {
            if ("replace".equals(pattern.getReplacement_type())) {
                // Matcher.replaceAll reads $ group references and backslashes in the replacement
                // value, so a configured "$1" inserts the first captured group.
                message = pattern.getPattern().matcher(message).replaceAll(pattern.getReplacement_value());
            }
            // The response is sent even when the pattern then cancels the message, so it can
            // explain why the message was dropped.
            if (null != pattern.getResponse()) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', pattern.getResponse()));
            }
            if (pattern.should_cancel_chat_message()) {
                return;
            }
        }

        Set<Player> recipients = new HashSet<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            // The sender always qualifies, as does anyone whose channel this is or who subscribes
            // to it, but only while their own world has the channel enabled.
            if (!(p == sender || channel.equals(EC_API.get_player_channel(p.getUniqueId())) || EC_API.is_subscribed_to_channel(p.getUniqueId(), channel))
                    || !EC_API.check_channel_world_enabled(channel.getName(), p.getWorld().getName())) {
                continue;
            }
            // A player in another world gets Double.MAX_VALUE, so any positive channel distance
            // leaves them out.
            double distance = p.getWorld() == sender.getWorld() ? p.getLocation().distance(sender.getLocation()) : Double.MAX_VALUE;
            // A distance of 0 or less means no range limit, and a negative hear-over-solid-blocks
            // distance means no sight test. Example: with distance 50 and hear distance 10, a
            // player 5 blocks away hears, one 30 away hears only with line of sight, and one 60
            // away never does.
            if ((0 >= channel.getDistance() || distance <= channel.getDistance())
                    && (0 > channel.getHear_over_solid_blocks_distance() || distance <= channel.getHear_over_solid_blocks_distance() || p.hasLineOfSight(sender))) {
                recipients.add(p);
            }
        }

        // Listeners of ECChatEvent may change the message, log text, recipients and prefixes, so
        // everything below reads them back from the event.
        ECChatEvent event = new ECChatEvent(json_message(channel, sender, message), log_message(channel, sender, message), sender, recipients, channel.getName());
        Bukkit.getPluginManager().callEvent(event);
        BaseComponent[] components = ComponentSerializer.parse(event.getMessage());
        for (Player p : event.getRecipients()) {
            String prefix = event.getPlayerMessagePrefix(p);
            // A prefix is spliced in as a second array element by dropping the first four
            // characters, the `["",` that json_message puts in front of a non-array format.
            p.spigot().sendMessage(null == prefix ? components : ComponentSerializer.parse("[\"\"," + prefix + "," + event.getMessage().substring(4)));
        }
        Bukkit.getLogger().info(event.getLogMessage());
    }

    /**
     * The channel's JSON format with its placeholders and the JSON-escaped message filled in, as
     * an array that starts with ["",.
     */
    static String json_message(Channel channel, CommandSender sender, String message) {
        // Placeholders are filled before %message% goes in, so a player typing %player% sees it
        // literally. Backslashes are doubled before quotes are escaped, so a"b\ becomes a\"b\\ and
        // the added escapes aren't doubled again.
        String json = EC_API.replace_placeholders(channel.getFormat(), sender)
                .replace("%message%", message.replace("\\", "\\\\").replace("\"", "\\\""));
        // A format that is not already a JSON array is wrapped as ["", format] so
        // ComponentSerializer always gets an array.
        return json.startsWith("[") ? json : "[\"\"," + json + "]";
    }

    static String log_message(Channel channel, CommandSender sender, String message) {
        // Colour codes are translated before the message is inserted, so & codes a player types
        // stay as text in the log.
        return ChatColor.translateAlternateColorCodes('&', EC_API.replace_placeholders(channel.getFormat_clear(), sender)).replace("%message%", message);
    }
}
