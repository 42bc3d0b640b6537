// Stand-in for the Bukkit API: the PluginManager holds the handlers, this drops a listener's.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().handlers.removeIf(handler -> handler.listener() == listener);
    }
}
