// Stand-in for the Bukkit API: a plug-in loaded from a jar, with its plugin.yml, data folder and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Called by the stand-in server when it loads the plug-in. */
    public void init(PluginDescriptionFile description, File dataFolder) {
        this.description = description;
        this.dataFolder = dataFolder;
        logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage('[' + getName() + "] " + record.getMessage());
                Bukkit.getLogger().log(record);
            }
        };
        for (String name : description.getCommands().keySet()) {
            commands.put(name, new PluginCommand(name));
        }
    }

    public PluginDescriptionFile getDescription() { return description; }

    public File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return logger; }

    public boolean isEnabled() { return enabled; }

    /**
     * Only flips the flag; Bukkit's setEnabled also calls onEnable or onDisable, which here
     * PluginManager.switchPlugin does itself.
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    public InputStream getResource(String name) { return getClass().getClassLoader().getResourceAsStream(name); }

    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        // Returns silently when the file exists; Bukkit logs a warning that it cannot save over
        // it.
        if (out.exists() && !replace) return;
        out.getParentFile().mkdirs();
        try (InputStream in = getResource(name)) {
            if (null == in) throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            logger.severe("Could not save " + name + ": " + ex);
        }
    }

    /** This stand-in keeps no config.yml of the plug-in's own, so there is nothing to read again. */
    public void reloadConfig() {
    }
}
