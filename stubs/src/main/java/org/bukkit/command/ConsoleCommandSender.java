// Stand-in for the Bukkit API: the server console, which may do everything.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
