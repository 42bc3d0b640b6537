/*
 * Carries one chat message through Bukkit event listeners so they can prepend JSON text
 * components, either to the shared message or to single recipients. The constructor keeps the
 * message, a log copy, the sender, the recipients and the channel name. Shared prefixes are
 * spliced into the message string itself. Per-player prefixes are kept apart and joined on
 * request.
 */
package com.cyralor.easyChat.events;

import com.cyralor.easyChat.EC_API;
import com.cyralor.easyChat.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ECChatEvent extends Event {

    private String message;

    private String log_message;

    private final CommandSender player;

    Set<Player> recipients;

    /**
     * Each player's list keeps prefixes in call order, mixing text and JSON entries.
     */
    private final Map<Player, List<String>> per_player_message_prefixes = new HashMap<>();

    private final String channel_name;

    private static final HandlerList handlers = new HandlerList();

    public ECChatEvent (
        String message,
        String log_message,
        CommandSender sender,
        Set<Player> recipients,
        String channel_name
    ) {
        this.message = message;

        this.log_message = log_message;

        this.channel_name = channel_name;

        // Only the log copy loses its colour codes; the message sent to players keeps them.
        if (EC_API.getConfigBoolean("modules.console-strip-chat-colors")) {
            this.log_message = Utils.remove_chat_color_values(this.log_message);
        }

        this.player = sender;

        this.recipients = recipients;
    }

    /**
     * Inserts right after the leading empty element and replaces every match. For example, "&aHi"
     * turns ["",{"text":"x"}] into ["",{"text" : "§aHi"},{"text":"x"}]. If the message lacks the
     * ["", opening, it stays unchanged.
     */
    public void prefix_message_with_text(String text) {
        this.message = this.message.replace(
            "[\"\"," ,
            "[\"\",{\"text\" : \"" + ChatColor.translateAlternateColorCodes('&', text) + "\"},"
        );
    }

    /**
     * The JSON is inserted as given, so it must already be a complete component.
     */
    public void prefix_message_with_json(String json) {
        this.message = this.message.replace(
            "[\"\"," ,
            "[\"\"," + json + ","
        );
    }

    public void prefix_player_message_with_text(Player player, String text) {
        if ( ! this.per_player_message_prefixes.containsKey(player)) {
            this.per_player_message_prefixes.put(player, new ArrayList<String>());
        }

        // The text is stored as a JSON text component, with '&' colour codes translated first.
        // Prefixes build up in call order and are later joined with commas.
        this.per_player_message_prefixes.get(player).add(
            "{\"text\" : \"" + ChatColor.translateAlternateColorCodes('&', text) + "\"}"
        );
    }

    public void prefix_player_message_with_json(Player player, String json) {
        if ( ! this.per_player_message_prefixes.containsKey(player)) {
            this.per_player_message_prefixes.put(player, new ArrayList<String>());
        }

        this.per_player_message_prefixes.get(player).add(json);
    }

    public String getMessage() {
        return this.message;
    }

    public String getLogMessage() {
        return this.log_message;
    }

    public String getChannelName() {
        return this.channel_name;
    }

    /**
     * @return All prefixes stored for the given player joined by commas, or null if there are none.
     */
    public String getPlayerMessagePrefix(Player player) {
        if (this.per_player_message_prefixes.containsKey(player)) {
            return Utils.implode(this.per_player_message_prefixes.get(player), ",");
        }
        return null;
    }

    public CommandSender getPlayer() {
        return this.player;
    }

    public Set<Player> getRecipients() {
        return this.recipients;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit needs this static accessor to register listeners for the event type.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
