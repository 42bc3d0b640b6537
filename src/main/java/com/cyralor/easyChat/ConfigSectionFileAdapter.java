/*
 * Passes each config read and write to a YamlConfiguration held in memory. The file is touched
 * only when saveConfig writes it.
 */
package com.cyralor.easyChat;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Config section adapter over a YAML file.
 */
final class ConfigSectionFileAdapter extends ConfigSectionAbstractAdapter {
    private final YamlConfiguration conf;
    /**
     * Has no value until setConfigFile is called, so that call must come before saveConfig.
     */
    private File configFile;

    ConfigSectionFileAdapter(YamlConfiguration conf) {
        this.conf = conf;
    }

    void setConfigFile(File configFile) {
        this.configFile = configFile;
    }

    @Override
    Object get(String path) {
        return conf.get(path);
    }

    @Override
    boolean getBoolean(String path) {
        return conf.getBoolean(path);
    }

    @Override
    String getString(String path) {
        return conf.getString(path);
    }

    @Override
    String getString(String path, String def) {
        return conf.getString(path, def);
    }

    @Override
    List<String> getStringList(String path) {
        return conf.getStringList(path);
    }

    @Override
    ConfigurationSection getConfigurationSection(String path) {
        return conf.getConfigurationSection(path);
    }

    @Override
    void set(String path, Object value) {
        conf.set(path, value);
    }

    @Override
    boolean contains(String path) {
        return conf.contains(path);
    }

    @Override
    void saveConfig() {
        try {
            conf.save(configFile);
        } catch (IOException ex) {
            // A failed save is reported and not rethrown, so the changes stay in memory only.
            Bukkit.getConsoleSender().sendMessage(EC_API.__("config.error-cannot-save-config"));
        }
    }
}
