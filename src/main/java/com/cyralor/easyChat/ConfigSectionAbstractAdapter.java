package com.cyralor.easyChat;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Config section template, to be implemented by the configuration adapters.
 */
abstract class ConfigSectionAbstractAdapter {
    /**
     * The raw value at the path, or null when none is set.
     */
    abstract Object get(String path);

    /**
     * Paths are dot-separated keys, e.g. "modules.<feature>.enabled".
     */
    abstract boolean getBoolean(String path);

    abstract String getString(String path);

    abstract String getString(String path, String def);

    abstract List<String> getStringList(String path);

    abstract ConfigurationSection getConfigurationSection(String path);

    abstract void set(String path, Object value);

    abstract boolean contains(String path);

    /**
     * set only changes values in memory; this is the separate step that persists them.
     */
    abstract void saveConfig();
}
