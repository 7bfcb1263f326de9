// Stand-in for the Bukkit API: settings read by dotted paths, such as "jump-settings.force".
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {

    protected Map<?, ?> values = Map.of();

    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            // Number keys stay Integers here and never match; Bukkit turns every key into text.
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }
}
