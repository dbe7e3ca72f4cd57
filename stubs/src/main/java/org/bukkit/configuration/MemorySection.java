/*
 * Stand-in for the Bukkit API: org.bukkit.configuration.MemorySection.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A section held in memory: an ordered map from keys to values or sub-sections.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<String, Object>();
    private final Configuration root;
    private final String fullPath;

    /**
     * Creates a root section; only a Configuration may be one.
     */
    protected MemorySection() {
        if (!(this instanceof Configuration)) {
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        }
        this.fullPath = "";
        this.root = (Configuration) this;
    }

    /**
     * Bukkit rejects a null parent, a null path and a parent with no root, but this stub checks
     * none of them: a null path gives a null full path directly under the root and the parent's
     * own path deeper down.
     */
    protected MemorySection(ConfigurationSection parent, String path) {
        this.root = parent.getRoot();
        this.fullPath = createPath(parent, path);
    }

    /**
     * @return the path of key under section, from the root
     */
    public static String createPath(ConfigurationSection section, String key) {
        String prefix = section.getCurrentPath();
        if (prefix == null || prefix.isEmpty()) {
            return key;
        }
        return key == null || key.isEmpty() ? prefix : prefix + "." + key;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<String>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection) {
                for (String key : ((ConfigurationSection) entry.getValue()).getKeys(true)) {
                    result.add(entry.getKey() + "." + key);
                }
            }
        }
        return result;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof ConfigurationSection) {
                for (Map.Entry<String, Object> sub : ((ConfigurationSection) entry.getValue()).getValues(true).entrySet()) {
                    result.put(entry.getKey() + "." + sub.getKey(), sub.getValue());
                }
            }
        }
        return result;
    }

    @Override
    public boolean contains(String path) {
        return contains(path, false);
    }

    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.length() == 0) {
            return this;
        }
        // The separator is always a dot here, while Bukkit reads it from the root's options, where
        // it can be changed.
        int dot = path.indexOf('.');
        if (dot == -1) {
            Object result = map.get(path);
            return result == null ? def : result;
        }
        Object section = map.get(path.substring(0, dot));
        if (!(section instanceof ConfigurationSection)) {
            return def;
        }
        return ((ConfigurationSection) section).get(path.substring(dot + 1), def);
    }

    @Override
    public void set(String path, Object value) {
        // Bukkit throws on an empty path, but this stub stores the value under the empty key.
        int dot = path.indexOf('.');
        if (dot == -1) {
            if (value == null) {
                map.remove(path);
            } else {
                map.put(path, value);
            }
            return;
        }
        String key = path.substring(0, dot);
        Object section = map.get(key);
        if (!(section instanceof ConfigurationSection)) {
            if (value == null) {
                return;
            }
            section = createSection(key);
        }
        ((ConfigurationSection) section).set(path.substring(dot + 1), value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        // Bukkit also refuses an empty path here, but this stub creates a section under the empty
        // key.
        int dot = path.indexOf('.');
        if (dot == -1) {
            MemorySection result = new MemorySection(this, path);
            map.put(path, result);
            return result;
        }
        String key = path.substring(0, dot);
        Object section = map.get(key);
        if (!(section instanceof ConfigurationSection)) {
            section = createSection(key);
        }
        return ((ConfigurationSection) section).createSection(path.substring(dot + 1));
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    @Override
    public int getInt(String path) {
        Object def = getDefault(path);
        return getInt(path, def instanceof Number ? ((Number) def).intValue() : 0);
    }

    public int getInt(String path, int def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        Object def = getDefault(path);
        return getBoolean(path, def instanceof Boolean ? (Boolean) def : false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object val = get(path, def);
        return val instanceof Boolean ? (Boolean) val : def;
    }

    @Override
    public double getDouble(String path) {
        Object def = getDefault(path);
        return getDouble(path, def instanceof Number ? ((Number) def).doubleValue() : 0);
    }

    public double getDouble(String path, double def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).doubleValue() : def;
    }

    public List<?> getList(String path) {
        Object def = getDefault(path);
        return getList(path, def instanceof List ? (List<?>) def : null);
    }

    public List<?> getList(String path, List<?> def) {
        Object val = get(path, def);
        return (List<?>) (val instanceof List ? val : def);
    }

    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<String>();
        if (list == null) {
            return result;
        }
        for (Object object : list) {
            // Bukkit keeps only strings and primitive wrappers, while this stub also keeps any
            // other Number, such as a BigInteger that SnakeYAML gives for a large integer.
            if (object instanceof String || object instanceof Number || object instanceof Boolean
                    || object instanceof Character) {
                result.add(String.valueOf(object));
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) {
            return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
        }
        val = get(path, getDefault(path));
        return val instanceof ConfigurationSection ? createSection(path) : null;
    }

    /**
     * @return the defaults' value at the full path of path, or null
     */
    protected Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', root='"
                + (root == null ? null : root.getClass().getSimpleName()) + "']";
    }
}
