// Stand-in for the Bukkit API: plug-ins, their event handlers and calling events.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    public record Handler(Listener listener, Method method, EventHandler options, Plugin plugin) {
    }

    public final List<Handler> handlers = new ArrayList<>();
    public final List<JavaPlugin> plugins = new ArrayList<>();

    public Plugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getDescription().getName().equals(name)) return plugin;
        }
        return null;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are found; Bukkit also registers the
        // listener class's own non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler options = method.getAnnotation(EventHandler.class);
            if (null != options && 1 == method.getParameterCount()) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, options, plugin));
            }
        }
    }

    public void callEvent(Event event) {
        List<Handler> called = new ArrayList<>(handlers);
        called.sort(Comparator.comparing(handler -> handler.options().priority()));
        for (Handler handler : called) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || (handler.options().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled())) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException ex) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getDescription().getName(), null == ex.getCause() ? ex : ex.getCause());
            }
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) switchPlugin((JavaPlugin) plugin, true);
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) switchPlugin((JavaPlugin) plugin, false);
    }

    private void switchPlugin(JavaPlugin plugin, boolean enable) {
        Bukkit.getLogger().info((enable ? "Enabling " : "Disabling ") + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
        plugin.setEnabled(enable);
        try {
            if (enable) plugin.onEnable(); else plugin.onDisable();
        } catch (Throwable ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Error while " + (enable ? "enabling " : "disabling ") + plugin.getDescription().getName(), ex);
        }
        // Disabling drops only this plug-in's event handlers; providers it registered with
        // ServicesManager stay, whereas Bukkit unregisters its services too.
        if (!enable) handlers.removeIf(handler -> handler.plugin() == plugin);
    }
}
