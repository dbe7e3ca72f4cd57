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
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    /**
     * Creates a root section; only a Configuration may be one.
     */
    protected MemorySection() {
        if (!(this instanceof Configuration)) {
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        }
        this.path = "";
        this.fullPath = "";
        this.parent = null;
        this.root = (Configuration) this;
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.path = path;
        this.parent = parent;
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

    @Override
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    @Override
    public boolean isSet(String path) {
        return get(path, null) != null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public String getName() {
        return path;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public ConfigurationSection getParent() {
        return parent;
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
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            if (entry.getValue() instanceof Map) {
                section.createSection(entry.getKey().toString(), (Map<?, ?>) entry.getValue());
            } else {
                section.set(entry.getKey().toString(), entry.getValue());
            }
        }
        return section;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
        Object def = getDefault(path);
        return getInt(path, def instanceof Number ? ((Number) def).intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).intValue() : def;
    }

    @Override
    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    @Override
    public boolean getBoolean(String path) {
        Object def = getDefault(path);
        return getBoolean(path, def instanceof Boolean ? (Boolean) def : false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object val = get(path, def);
        return val instanceof Boolean ? (Boolean) val : def;
    }

    @Override
    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    @Override
    public double getDouble(String path) {
        Object def = getDefault(path);
        return getDouble(path, def instanceof Number ? ((Number) def).doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).doubleValue() : def;
    }

    @Override
    public boolean isDouble(String path) {
        return get(path) instanceof Double;
    }

    @Override
    public long getLong(String path) {
        Object def = getDefault(path);
        return getLong(path, def instanceof Number ? ((Number) def).longValue() : 0);
    }

    @Override
    public long getLong(String path, long def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).longValue() : def;
    }

    @Override
    public boolean isLong(String path) {
        Object val = get(path);
        return val instanceof Long || val instanceof Integer;
    }

    @Override
    public List<?> getList(String path) {
        Object def = getDefault(path);
        return getList(path, def instanceof List ? (List<?>) def : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        Object val = get(path, def);
        return (List<?>) (val instanceof List ? val : def);
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<String>();
        if (list == null) {
            return result;
        }
        for (Object object : list) {
            if (object instanceof String || object instanceof Number || object instanceof Boolean
                    || object instanceof Character) {
                result.add(String.valueOf(object));
            }
        }
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<?> list = getList(path);
        List<Integer> result = new ArrayList<Integer>();
        if (list == null) {
            return result;
        }
        for (Object object : list) {
            if (object instanceof Number) {
                result.add(((Number) object).intValue());
            } else if (object instanceof String) {
                try {
                    result.add(Integer.valueOf((String) object));
                } catch (NumberFormatException ignored) {
                }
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

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getDefaultSection() {
        Configuration defaults = root.getDefaults();
        if (defaults != null && defaults.isConfigurationSection(getCurrentPath())) {
            return defaults.getConfigurationSection(getCurrentPath());
        }
        return null;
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
