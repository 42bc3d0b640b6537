// Stand-in for the Bukkit API: loads a configuration from YAML with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

@SuppressWarnings("unchecked")
public class YamlConfiguration extends FileConfiguration {
    YamlConfiguration(Map<String, Object> map) { super(map); }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException ex) {
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        try {
            Object root = withTextKeys(new Yaml().load(reader));
            // A top level that is not a map silently gives an empty configuration, where Bukkit
            // reports the text as invalid.
            return new YamlConfiguration(root instanceof Map ? (Map<String, Object>) root : new LinkedHashMap<>());
        } catch (YAMLException ex) {
            Bukkit.getLogger().severe("Cannot load configuration: " + ex.getMessage());
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    private static Object withTextKeys(Object value) {
        if (!(value instanceof Map<?, ?> map)) return value;
        Map<String, Object> section = new LinkedHashMap<>();
        map.forEach((k, v) -> section.put(String.valueOf(k), withTextKeys(v)));
        return section;
    }
}
