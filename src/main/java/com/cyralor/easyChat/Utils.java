package com.cyralor.easyChat;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Static helpers shared by the plugin and its events.
 */
public final class Utils {
    public static String implode(List<String> list, String glue) {
        return String.join(glue, list);
    }

    public static int getUnixTimestamp() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static String remove_ampersand_chat_color_values(String text) {
        return text.replaceAll("(?i)&[0-9a-fk-orx]", "");
    }

    public static String remove_chat_color_values(String text) {
        return ChatColor.stripColor(text);
    }

    /**
     * True when no permissions are listed or the sender holds one of them.
     */
    public static boolean has_any_permission(CommandSender sender, List<String> permissions) {
        return permissions.isEmpty() || permissions.stream().anyMatch(sender::hasPermission);
    }
}
