package com.cyralor.easyChat;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The texts of lang.yml, which is saved to the data folder on first run.
 */
final class Language {
    private final EasyChat plugin;
    private YamlConfiguration texts;

    Language(EasyChat ec) {
        this.plugin = ec;
    }

    /**
     * Returns false, with a console message, when lang.yml can't be saved or read.
     */
    boolean init() {
        File langFile = new File(plugin.getDataFolder(), "lang.yml");
        if (!langFile.exists()) {
            plugin.saveResource("lang.yml", false);
        }
        texts = YamlConfiguration.loadConfiguration(langFile);
        if (texts.getKeys(false).isEmpty()) {
            texts = null;
            Bukkit.getConsoleSender().sendMessage("[EasyChat] The language file " + langFile + " could not be loaded.");
            return false;
        }
        return true;
    }

    /**
     * The text with its {0}, {1}... filled by the params and its & colour codes translated; an
     * unknown identifier gives the identifier.
     */
    String __(String identifier, Object... params) {
        String text = null == texts ? null : texts.getString(identifier);
        if (null == text) {
            return identifier;
        }
        for (int i = 0; i < params.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(params[i]));
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
