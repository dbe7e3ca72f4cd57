/*
 * Stand-in for the Bukkit API: org.bukkit.permissions.Permission.
 */
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A permission node with its default and its children.
 */
public class Permission {
    /**
     * The default of a permission created without one: operators only.
     */
    public static final PermissionDefault DEFAULT_PERMISSION = PermissionDefault.OP;

    private final String name;
    private final Map<String, Boolean> children = new LinkedHashMap<String, Boolean>();
    private PermissionDefault defaultValue = DEFAULT_PERMISSION;

    public Permission(String name) {
        this(name, null, null);
    }

    public Permission(String name, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this.name = name;
        if (defaultValue != null) {
            this.defaultValue = defaultValue;
        }
        if (children != null) {
            this.children.putAll(children);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * @return the children: a child set to true is granted with this permission, one set to
     *         false is taken away with it
     */
    public Map<String, Boolean> getChildren() {
        return children;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }
}
