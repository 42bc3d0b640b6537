// Stand-in for the Bukkit API: a configuration with defaults, saved to a YAML file with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class FileConfiguration extends ConfigurationSection {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();
    private FileConfiguration defaults;

    FileConfiguration(Map<String, Object> map) { super(map); }

    public YamlConfigurationOptions options() { return options; }

    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }

    /**
     * Defaults are read only when saving with copyDefaults on; unlike Bukkit, get and the typed
     * getters never fall back to them.
     */
    public void addDefault(String path, Object value) {
        if (null == defaults) defaults = new FileConfiguration(new LinkedHashMap<>());
        defaults.set(path, value);
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults && null != defaults) copyMissing(defaults.map, map);
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String header = null == options.header ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), header + new Yaml(dumper).dump(map));
    }

    private static void copyMissing(Map<String, Object> from, Map<String, Object> to) {
        from.forEach((key, value) -> {
            Object own = to.get(key);
            if (null == own) {
                to.put(key, value);
            } else if (own instanceof Map && value instanceof Map) {
                copyMissing((Map<String, Object>) value, (Map<String, Object>) own);
            }
        });
    }
}
