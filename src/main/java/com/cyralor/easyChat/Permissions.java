package com.cyralor.easyChat;

import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Permission checks, and permission groups through a Vault provider when one is registered.
 */
final class Permissions {
    private Permission vault;

    Permissions(EasyChat ec) {
        vault = Bukkit.getServicesManager().load(Permission.class);
    }

    /**
     * The console may do all; a player needs the permission, and is told when refused and asked.
     */
    boolean checkPerms(CommandSender sender, String permsQuery, boolean showResultToSender) {
        if (!(sender instanceof Player) || sender.hasPermission(permsQuery)) {
            return true;
        }
        if (showResultToSender) {
            sender.sendMessage(EC_API.__("error.no-permission", permsQuery));
        }
        return false;
    }

    /**
     * Whether the sender's primary group has the permission in the sender's world.
     */
    boolean checkGroupPermSimple(CommandSender sender, String perm) {
        String group = sender instanceof Player ? getPlayerPrimaryPermGroup((Player) sender) : null;
        return null != group && checkGroupPermSimple(((Player) sender).getWorld().getName(), group, perm);
    }

    boolean checkGroupPermSimple(String worldName, String groupName, String perm) {
        return isVaultEnabled() && vault.groupHas(worldName, groupName, perm);
    }

    boolean isVaultEnabled() {
        return null != vault;
    }

    boolean isPlayerInPermGroup(Player p, String group) {
        return isVaultEnabled() && vault.playerInGroup(p, group);
    }

    String[] getPlayerPermGroups(Player p) {
        return isVaultEnabled() ? vault.getPlayerGroups(p) : new String[0];
    }

    String getPlayerPrimaryPermGroup(Player p) {
        return isVaultEnabled() ? vault.getPrimaryGroup(p) : null;
    }

    void unregisterVaultServiceProvider() {
        vault = null;
    }
}
