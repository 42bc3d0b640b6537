// Stand-in for the Bukkit API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PluginDescriptionFile {
    private final YamlConfiguration yml;

    /**
     * Accepts any YAML, even without name, version or main, where Bukkit throws
     * InvalidDescriptionException; those getters then give null.
     */
    public PluginDescriptionFile(InputStream stream) {
        yml = YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public String getName() { return yml.getString("name"); }

    public String getVersion() { return yml.getString("version"); }

    public String getMain() { return yml.getString("main"); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        ConfigurationSection section = yml.getConfigurationSection("commands");
        if (null != section) {
            for (String name : section.getKeys(false)) {
                commands.put(name, section.get(name) instanceof Map ? (Map<String, Object>) section.get(name) : new HashMap<>());
            }
        }
        return commands;
    }
}
