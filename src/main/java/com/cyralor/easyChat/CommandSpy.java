/*
 * Reports each player's commands, with the sender's name and the full command line, to every other
 * online player who holds the permission.
 */
package com.cyralor.easyChat;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Shows each player's commands to the other players with easychat.commandspy.
 */
final class CommandSpy implements Listener {

    /**
     * MONITOR priority without ignoreCancelled means it runs last and also reports commands that
     * other plugins cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        for (Player spy : Bukkit.getOnlinePlayers()) {
            if (spy != e.getPlayer() && spy.hasPermission("easychat.commandspy")) {
                spy.sendMessage(EC_API.__("commandspy.command", e.getPlayer().getName(), e.getMessage()));
            }
        }
    }
}
