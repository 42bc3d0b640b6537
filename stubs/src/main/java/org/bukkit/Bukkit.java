// Stand-in for the Bukkit API: the static entry points that EasyChat and bStats call, handed on to the one Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }

    public static Logger getLogger() { return server.logger; }

    public static List<World> getWorlds() { return server.worlds; }

    public static Collection<? extends Player> getOnlinePlayers() { return server.online; }

    public static Player getPlayerExact(String name) {
        for (Player player : server.online) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public static ConsoleCommandSender getConsoleSender() { return server.console; }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static BukkitScheduler getScheduler() { return server.scheduler; }

    public static ServicesManager getServicesManager() { return server.services; }

    /**
     * A fixed name, unlike Bukkit, which returns the server's implementation name.
     */
    public static String getName() { return "Stand-in"; }

    public static String getVersion() { return "1.0"; }

    /**
     * Always false; Bukkit reports the server's online-mode setting.
     */
    public static boolean getOnlineMode() { return false; }
}
