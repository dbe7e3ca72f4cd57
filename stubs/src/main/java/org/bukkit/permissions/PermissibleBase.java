/*
 * Stand-in for the Bukkit API: org.bukkit.permissions.PermissibleBase, the permission checks shared
 * by players and the console. Permissions are set directly instead of through attachments.
 */
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;

/**
 * Answers permission checks from the permissions set explicitly, the registered permissions'
 * defaults and children, and the operator status.
 */
public class PermissibleBase implements Permissible {
    private final ServerOperator opable;
    private final Map<String, Boolean> set = new LinkedHashMap<String, Boolean>();

    public PermissibleBase(ServerOperator opable) {
        this.opable = opable;
    }

    @Override
    public boolean isOp() {
        // A null opable throws here; Bukkit's gives false.
        return opable.isOp();
    }

    /**
     * Sets a permission explicitly (the stand-in's permission attachment).
     */
    public synchronized void setPermission(String name, boolean value) {
        set.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public synchronized void unsetPermission(String name) {
        set.remove(name.toLowerCase(Locale.ENGLISH));
    }

    /**
     * @return every permission in force: registered defaults for the op status with their
     *         children, then the explicit ones with their children
     */
    private synchronized Map<String, Boolean> effective() {
        Map<String, Boolean> result = new LinkedHashMap<String, Boolean>();
        PluginManager pm = Bukkit.getServer() == null ? null : Bukkit.getPluginManager();
        if (pm != null) {
            for (Permission perm : pm.getDefaultPermissions(isOp())) {
                String name = perm.getName().toLowerCase(Locale.ENGLISH);
                result.put(name, true);
                addChildren(pm, perm.getChildren(), true, result);
            }
        }
        for (Map.Entry<String, Boolean> entry : set.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
            Permission perm = pm == null ? null : pm.getPermission(entry.getKey());
            if (perm != null) {
                addChildren(pm, perm.getChildren(), entry.getValue(), result);
            }
        }
        return result;
    }

    private static void addChildren(PluginManager pm, Map<String, Boolean> children, boolean invert,
            Map<String, Boolean> result) {
        for (Map.Entry<String, Boolean> child : children.entrySet()) {
            String name = child.getKey().toLowerCase(Locale.ENGLISH);
            boolean value = child.getValue() ^ !invert;
            result.put(name, value);
            Permission perm = pm.getPermission(name);
            if (perm != null) {
                addChildren(pm, perm.getChildren(), value, result);
            }
        }
    }

    @Override
    public boolean hasPermission(String inName) {
        // A null name throws NullPointerException here; Bukkit throws IllegalArgumentException.
        String name = inName.toLowerCase(Locale.ENGLISH);
        // Recomputed on every check, where Bukkit keeps a map until recalculatePermissions.
        Boolean value = effective().get(name);
        if (value != null) {
            return value;
        }
        Permission perm = Bukkit.getServer() == null ? null : Bukkit.getPluginManager().getPermission(name);
        return perm != null ? perm.getDefault().getValue(isOp()) : Permission.DEFAULT_PERMISSION.getValue(isOp());
    }

    @Override
    public boolean hasPermission(Permission perm) {
        Boolean value = effective().get(perm.getName().toLowerCase(Locale.ENGLISH));
        return value != null ? value : perm.getDefault().getValue(isOp());
    }
}
