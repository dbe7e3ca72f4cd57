/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.PluginDescriptionFile, the contents of a
 * plugin.yml.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * A plug-in's name, version, main class, dependencies, commands and permissions.
 */
public final class PluginDescriptionFile {
    private String name;
    private String version;
    private String main;
    private List<String> depend = new ArrayList<String>();
    private List<String> softDepend = new ArrayList<String>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<String, Map<String, Object>>();
    private List<Permission> permissions = new ArrayList<Permission>();

    public PluginDescriptionFile(InputStream stream) {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    /**
     * Reads a plugin.yml.
     * @throws IllegalArgumentException when name, version or main is missing
     */
    public PluginDescriptionFile(Reader reader) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        if (!(loaded instanceof Map)) {
            // Bukkit throws InvalidDescriptionException for bad files; this stub throws
            // IllegalArgumentException.
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        Map<?, ?> map = (Map<?, ?>) loaded;
        // Unlike Bukkit, this stub accepts names with characters other than letters, digits,
        // space, underscore, dot and hyphen.
        name = required(map, "name").replace(' ', '_');
        version = required(map, "version");
        // Bukkit rejects a main class in the org.bukkit package; this stub does not check.
        main = required(map, "main");
        depend = strings(map.get("depend"));
        softDepend = strings(map.get("softdepend"));
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> command = new LinkedHashMap<String, Object>();
                if (entry.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> property : ((Map<?, ?>) entry.getValue()).entrySet()) {
                        command.put(property.getKey().toString(), property.getValue());
                    }
                }
                commands.put(entry.getKey().toString(), command);
            }
        }
        if (map.get("permissions") instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("permissions")).entrySet()) {
                permissions.add(permission(entry.getKey().toString(), entry.getValue()));
            }
        }
    }

    private static String required(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException(key + " is not defined");
        }
        return value.toString();
    }

    private static List<String> strings(Object value) {
        List<String> result = new ArrayList<String>();
        if (value instanceof List) {
            for (Object entry : (List<?>) value) {
                result.add(entry.toString().replace(' ', '_'));
            }
        } else if (value != null) {
            result.add(value.toString().replace(' ', '_'));
        }
        return result;
    }

    private static Permission permission(String node, Object value) {
        PermissionDefault def = null;
        Map<String, Boolean> children = new LinkedHashMap<String, Boolean>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.get("default") != null) {
                def = PermissionDefault.getByName(map.get("default").toString());
                if (def == null) {
                    throw new IllegalArgumentException("'default' key contained unknown value in " + node);
                }
            }
            Object kids = map.get("children");
            if (kids instanceof Map) {
                for (Map.Entry<?, ?> child : ((Map<?, ?>) kids).entrySet()) {
                    // A non-boolean child becomes false here, while Bukkit reads a nested map as a
                    // child permission and throws on other values.
                    children.put(child.getKey().toString(), Boolean.valueOf(String.valueOf(child.getValue())));
                }
            } else if (kids instanceof List) {
                for (Object child : (List<?>) kids) {
                    children.put(child.toString(), Boolean.TRUE);
                }
            }
        }
        // Bukkit applies the file's default-permission key to a node without a default; this stub
        // ignores that key, leaving OP.
        return new Permission(node, def, children);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /**
     * @return name and version, such as "Example v1.0"
     */
    public String getFullName() {
        return name + " v" + version;
    }

    public List<String> getDepend() {
        return Collections.unmodifiableList(depend);
    }

    public List<String> getSoftDepend() {
        return Collections.unmodifiableList(softDepend);
    }

    /**
     * @return each command's name with its properties (description, usage, aliases, permission,
     *         permission-message)
     */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
