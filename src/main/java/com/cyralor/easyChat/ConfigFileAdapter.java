/*
 * Sets up and loads the plugin's YAML configuration file in the data folder. The constructor
 * refreshes the bundled sample file, then either copies it into place when no config file exists
 * yet or merges missing default keys into the existing one through updateDefaults. It then loads
 * the file with reloadConfig into the section adapter that getConf hands out. The debug flag and
 * the disabled-module list are read from that adapter, so reloadConfig must run before conf is
 * used. setDebug changes only the in-memory adapter, and a later reloadConfig replaces that
 * adapter with a fresh read from disk.
 */
package com.cyralor.easyChat;

import com.google.common.base.Charsets;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Contains methods for handling of config-file based storage for internal use within the plugin.
 */
final class ConfigFileAdapter extends ConfigAbstractAdapter {

    private ConfigSectionFileAdapter conf;
    /**
     * Name of the live config file in the data folder; updateDefaults also reads the bundled
     * resource of this same name as its defaults.
     */
    private final String configFileName = "config-file.yml";
    private final String configFileNameSample = "config-file-sample.yml";

    ConfigFileAdapter(EasyChat ec) {
        this.plugin = ec;

        // Passing true rewrites the sample on every construction, so it always matches the copy
        // bundled in the plugin even if a user edited it.
        plugin.saveResource(configFileNameSample, true);
        File newConfigFile = new File(EC_API.getEcDataDir(), configFileName);

        // Only a file that already existed gets defaults merged; a fresh copy of the sample is
        // loaded as it is.
        if (!newConfigFile.exists()) {
            Path copied = Paths.get(EC_API.getEcDataDir() + "/" + configFileName);
            Path original = Paths.get(EC_API.getEcDataDir() + "/" + configFileNameSample);

            try {
                Files.copy(original, copied, StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ex) {
                Bukkit.getConsoleSender().sendMessage(EC_API.__("config.error-cannot-save-config"));
                ex.printStackTrace();
                Bukkit.getPluginManager().disablePlugin(plugin);
                // Returning here skips reloadConfig, so conf, debug and the module list stay unset
                // after a failed copy.
                return;
            }

            if (!newConfigFile.exists()) {
                Bukkit.getConsoleSender().sendMessage(EC_API.__("config.error-cannot-save-config"));
                Bukkit.getConsoleSender().sendMessage("Sample file could not be copied over to the file configuration YAML file.");
                Bukkit.getPluginManager().disablePlugin(plugin);
                return;
            }
        } else {
            updateDefaults();
        }

        reloadConfig();
        yml = this.plugin.getDescription();

        debug = conf.getBoolean(CONFIG_VALUES.DEBUGENABLED.toString());
        pluginName = yml.getName();

        // populate list of disabled modules and their linked modules
        if (null != conf.getConfigurationSection("modules")) {
            // getKeys(false) yields only the direct children of modules. Example:
            // modules.spy.enabled false with modules.spy.linked [a, b] adds spy, a and b to
            // disabledModules, while an enabled module adds nothing.
            for (String feature : conf.getConfigurationSection("modules").getKeys(false)) {
                if (!conf.getBoolean("modules." + feature + ".enabled")) {
                    disabledModules.add(feature);
                    disabledModules.addAll(conf.getStringList("modules." + feature + ".linked"));
                }
            }
        }
    }

    /**
     * Persist any missing values from default config to local configfile.
     */
    void updateDefaults() {
        File newConfigFile = new File(EC_API.getEcDataDir(), configFileName);
        FileConfiguration newConfig = YamlConfiguration.loadConfiguration(newConfigFile);

        final InputStream defConfigStream = this.plugin.getResource(configFileName);
        if (defConfigStream != null) {
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defConfigStream, Charsets.UTF_8)));
        }

        // With copyDefaults on, save writes every default key that is missing from the file and
        // keeps the values the user already set.
        newConfig.options().copyDefaults(true);

        try {
            newConfig.save(newConfigFile);
        } catch (Throwable ex) {
            Bukkit.getLogger().severe('[' + EC_API.getEcName() + "] Could not save configuration file. Please report the following to the plugin's author...");
            ex.printStackTrace();
        }
    }

    /**
     * Sets debug to user requested boolean value.
     *
     * @param value boolean value of debug enabled/disabled.
     */
    @Override
    void setDebug(boolean value) {
        debug = value;
        // Nothing is saved here, so the change lives only in the current adapter and is lost when
        // reloadConfig builds a new one.
        conf.set(CONFIG_VALUES.DEBUGENABLED.toString(), debug);
    }

    /**
     * Returns internal configuration object.
     *
     * @return internal configuration object.
     */
    @Override
    ConfigSectionAbstractAdapter getConf() {
        return conf;
    }

    /**
     * Nothing needs to be done when closing a file configuration.
     */
    @Override
    void onClose() {
    }

    /**
     * Loads the file-based configuration from disk.
     */
    @Override
    void reloadConfig() {
        File configFile = new File(EC_API.getEcDataDir(), configFileName);
        // A new adapter is built on each call, so values set in memory on the old one are dropped.
        conf = new ConfigSectionFileAdapter(YamlConfiguration.loadConfiguration(configFile));
        conf.setConfigFile(configFile);
    }

}
