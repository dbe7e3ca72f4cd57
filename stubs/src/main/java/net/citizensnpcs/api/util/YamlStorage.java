/*
 * Stand-in for Citizens' net.citizensnpcs.api.util.YamlStorage: a YAML file (through SnakeYAML)
 * held in memory as nested maps, whose sections are handed out as DataKeys.
 */
package net.citizensnpcs.api.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML data store. Values keep the types SnakeYAML loads them as (lists as lists, maps as
 * LinkedHashMaps).
 */
public class YamlStorage {

    private final File file;
    private Map<String, Object> root = new LinkedHashMap<>();

    /**
     * @param file the YAML file; it is read by load and written by save
     */
    public YamlStorage(File file) {
        this.file = file;
    }

    /**
     * Reads the file, if it exists, replacing what is held in memory.
     * @throws IOException if the file cannot be read
     */
    @SuppressWarnings("unchecked")
    public void load() throws IOException {
        root = new LinkedHashMap<>();
        if (!file.exists()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Object loaded = new Yaml().load(reader);
            if (loaded instanceof Map) {
                root = (Map<String, Object>) loaded;
            }
        }
    }

    /**
     * Writes what is held in memory to the file, creating its folder.
     * @throws IOException if the file cannot be written
     */
    public void save() throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
    }

    /**
     * @param path a dot-separated path, "" for the root
     * @return the section at the path
     */
    public DataKey getKey(String path) {
        return new YamlKey(path);
    }

    /**
     * A section of this storage, found by its path each time it is used, so it stays valid while
     * the maps beneath it are created and replaced.
     */
    private class YamlKey extends DataKey {

        private final String path;

        YamlKey(String path) {
            this.path = path;
        }

        private String fullPath(String key) {
            if (path.isEmpty()) {
                return key;
            }
            if (key.isEmpty()) {
                return path;
            }
            return path + "." + key;
        }

        @SuppressWarnings("unchecked")
        private Object get(String key) {
            Object node = root;
            for (String part : fullPath(key).split("\\.")) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<String, Object>) node).get(part);
            }
            return node;
        }

        @SuppressWarnings("unchecked")
        private void set(String key, Object value) {
            String[] parts = fullPath(key).split("\\.");
            Map<String, Object> node = root;
            for (int i = 0; i < parts.length - 1; i++) {
                Object child = node.get(parts[i]);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    node.put(parts[i], child);
                }
                node = (Map<String, Object>) child;
            }
            node.put(parts[parts.length - 1], value);
        }

        @Override
        public boolean keyExists(String key) {
            return get(key) != null;
        }

        @Override
        public boolean getBoolean(String key) {
            Object value = get(key);
            return value instanceof Boolean && (Boolean) value;
        }

        @Override
        public String getString(String key) {
            Object value = get(key);
            return value == null ? null : value.toString();
        }

        @Override
        public Object getRaw(String key) {
            return get(key);
        }

        @Override
        public DataKey getRelative(String key) {
            return new YamlKey(fullPath(key));
        }

        @Override
        public void setBoolean(String key, boolean value) {
            set(key, value);
        }

        @Override
        public void setString(String key, String value) {
            set(key, value);
        }

        @Override
        public void setRaw(String key, Object value) {
            set(key, value);
        }
    }
}
