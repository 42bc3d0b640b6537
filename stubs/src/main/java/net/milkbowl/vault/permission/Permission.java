// Stand-in for Vault's permission service: only the members EasyChat calls. The stand-in server provides one.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {
    public abstract boolean playerInGroup(Player player, String group);

    public abstract String[] getPlayerGroups(Player player);

    public abstract String getPrimaryGroup(Player player);

    public abstract boolean groupHas(String world, String group, String permission);
}
