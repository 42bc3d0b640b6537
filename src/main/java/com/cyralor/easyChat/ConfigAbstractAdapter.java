package com.cyralor.easyChat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Configuration template, to be implemented by the configuration adapters.
 */
abstract class ConfigAbstractAdapter {
    enum CONFIG_VALUES {
        DEBUGENABLED("debug");

        private final String key;

        CONFIG_VALUES(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    EasyChat plugin;
    PluginDescriptionFile yml;
    boolean debug = false;
    String pluginName;
    final List<String> disabledModules = new ArrayList<>();

    abstract void setDebug(boolean value);

    abstract ConfigSectionAbstractAdapter getConf();

    abstract void onClose();

    abstract void reloadConfig();

    boolean getDebug() {
        return debug;
    }

    String getPluginName() {
        return pluginName;
    }

    PluginDescriptionFile getInternalConf() {
        return yml;
    }

    /**
     * A module is off when it, or a module that links it, has "enabled: false". A dotted
     * sub-option such as "channels.isolate-command-remembers-subscriptions" is also off when
     * config sets it to false.
     */
    boolean isDisabled(String name) {
        return disabledModules.contains(name) || (name.contains(".") && Boolean.FALSE.equals(getConf().get("modules." + name)));
    }

    /**
     * Returns the config value at the path when it is set and of the default's type, else the
     * default, with a console warning when a value of another type is set. Lists hold strings,
     * except bans and mutes, which hold player UUIDs.
     */
    Object validateConfigOptionValue(Object defaultValue, String path, String sectionName) {
        Object value = getConf().get(path);
        if (null == value) {
            return defaultValue;
        }
        try {
            if (defaultValue instanceof List && value instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    list.add(path.endsWith(".bans") || path.endsWith(".mutes") ? UUID.fromString(String.valueOf(item)) : String.valueOf(item));
                }
                return list;
            }
            if (defaultValue instanceof String && !(value instanceof Map || value instanceof List)) {
                return value.toString();
            }
            if (defaultValue.getClass().isInstance(value)) {
                return value;
            }
        } catch (IllegalArgumentException ex) {
            // not a UUID: warned below
        }
        EC_API.generateConsoleWarning(EC_API.__("config.invalid-value", path, sectionName));
        return defaultValue;
    }
}
