/*
 * Builds the full list of candidates for the argument being typed, then keeps only those that
 * start with that argument, ignoring case. Commands or positions it does not know get an empty
 * list.
 */
package com.cyralor.easyChat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes /ch subcommands and channel names, /pm player names and /ec subcommands.
 */
final class TabComplete implements TabCompleter {
    private final EasyChat plugin;

    TabComplete(EasyChat ec) {
        this.plugin = ec;
    }

    void registerTabCompleters() {
        for (String command_name : EC_API.getCommandsKeySet()) {
            PluginCommand command = plugin.getCommand(command_name);
            if (null != command) {
                command.setTabCompleter(this);
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        // Only the first argument of /ch gets subcommands.
        if ("ch".equals(command.getName()) && 1 == args.length) {
            options.addAll(Arrays.asList("join", "subscribe", "unsubscribe", "isolate", "unisolate"));
        } else if ("ch".equals(command.getName()) && 2 == args.length) {
            for (Channel channel : EC_API.get_all_channels()) {
                options.add(channel.getName());
            }
        } else if ("pm".equals(command.getName()) && 1 == args.length) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                options.add(player.getName());
            }
        } else if ("ec".equals(command.getName()) && 1 == args.length) {
            options.add("reload");
        }
        // Only the last argument is matched, so "/ch su" keeps subscribe and "/ch join gl" keeps
        // channels starting with gl.
        String typed = 0 == args.length ? "" : args[args.length - 1].toLowerCase();
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        return options;
    }
}
