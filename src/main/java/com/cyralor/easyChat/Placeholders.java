package com.cyralor.easyChat;

import org.bukkit.command.CommandSender;

/**
 * Fills the placeholders of chat formats.
 */
final class Placeholders {
    String replace_placeholders(String txt, CommandSender player) {
        return txt.replace("%player%", player.getName());
    }
}
