// Stand-in for the Bukkit API: settings read from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /**
     * A file that is missing or not valid YAML gives an empty configuration, so every default applies.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            Object values = new Yaml().load(reader);
            if (values instanceof Map<?, ?> map) {
                config.values = map;
            }
        } catch (Exception e) {
            // Bukkit logs nothing for a missing file. This stub warns.
            Logger.getLogger("Server").warning("Cannot load " + file + ": " + e);
        }
        return config;
    }
}
