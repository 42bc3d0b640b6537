/*
 * Keeps one Listener per name in a map and registers each with Bukkit the first time its name is
 * started. The named starter builds the chat or command-spy listener for its name, and
 * unregisterListeners removes every listener from Bukkit and empties the map so all names can be
 * started again.
 */
package com.cyralor.easyChat;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/**
 * Registers the plugin's listeners by name, each once.
 */
final class Listeners {
    private final EasyChat plugin;
    private final Map<String, Listener> listeners = new HashMap<>();

    Listeners(EasyChat ec) {
        this.plugin = ec;
    }

    /**
     * Registers the plugin itself, for its ECReloadEvent handler.
     */
    void init() {
        // The plugin is kept under the name "reload" like any other listener.
        startRequiredListener("reload", plugin);
    }

    void startRequiredListener(String listenerName) {
        if (isListenerRegistered(listenerName)) {
            return;
        }
        // Unknown names register nothing.
        switch (listenerName) {
            case "asyncChatListener":
                startRequiredListener(listenerName, new ChatListener());
                break;
            case "commandSpy":
                startRequiredListener(listenerName, new CommandSpy());
                break;
            default:
                break;
        }
    }

    void startRequiredListener(String listenerName, Listener listenerClassInstance) {
        // The name check keeps a second start from registering the same handlers twice, which
        // would deliver each event twice.
        if (!isListenerRegistered(listenerName)) {
            listeners.put(listenerName, listenerClassInstance);
            Bukkit.getPluginManager().registerEvents(listenerClassInstance, plugin);
        }
    }

    boolean isListenerRegistered(String listenerName) {
        return listeners.containsKey(listenerName);
    }

    void unregisterListeners() {
        for (Listener listener : listeners.values()) {
            HandlerList.unregisterAll(listener);
        }
        // Clearing the map lets a later start register fresh instances under the same names.
        listeners.clear();
    }
}
