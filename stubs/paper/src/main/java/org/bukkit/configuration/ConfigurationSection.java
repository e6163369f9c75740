// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A tree of values addressed by dotted paths; nested maps are sections. */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection section) {
                for (String sub : section.getKeys(true)) {
                    keys.add(e.getKey() + "." + sub);
                }
            }
        }
        return keys;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    public Object get(String path) {
        return get(path, null);
    }

    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        ConfigurationSection section = this;
        // The separator is always '.', whereas Paper reads it from the root's options.
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof ConfigurationSection next)) {
                return def;
            }
            section = next;
        }
        Object value = section.map.get(parts[parts.length - 1]);
        return value == null ? def : value;
    }

    /** A null value removes the path; a map becomes a section. */
    public void set(String path, Object value) {
        // Paper rejects an empty path with IllegalArgumentException; here it is stored under an
        // empty key.
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            ConfigurationSection next = getConfigurationSection(head);
            if (next == null) {
                if (value == null) {
                    return;
                }
                next = createSection(head);
            }
            next.set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> m) {
            // Paper keeps a Map passed to set as a plain value, so getConfigurationSection on it
            // gives null there; here it becomes a section at once.
            createSection(path, m);
        } else {
            map.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        return createSection(path, Map.of());
    }

    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            ConfigurationSection head = getConfigurationSection(path.substring(0, dot));
            return (head != null ? head : createSection(path.substring(0, dot))).createSection(path.substring(dot + 1), values);
        }
        ConfigurationSection section = new ConfigurationSection();
        values.forEach((k, v) -> section.set(String.valueOf(k), v));
        map.put(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path) {
        // Paper's one-argument getters fall back to the root's default values before 0, false or
        // null; this stub keeps no defaults.
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, 0L);
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public List<?> getList(String path) {
        return getList(path, null);
    }

    public List<?> getList(String path, List<?> def) {
        return get(path) instanceof List<?> list ? list : def;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        for (Object o : getList(path, List.of())) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                result.add(String.valueOf(o));
            }
        }
        return result;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        for (Object o : getList(path, List.of())) {
            if (o instanceof Map<?, ?> m) {
                result.add(m);
            }
        }
        return result;
    }

    /** Plain nested maps, for dumping. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
}
