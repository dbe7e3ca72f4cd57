/*
 * Stand-in for the Bukkit API: org.bukkit.permissions.Permissible.
 */
package org.bukkit.permissions;

/**
 * Something that holds permissions.
 */
public interface Permissible extends ServerOperator {
    /**
     * A permission not set explicitly falls back to the registered permission's default, and to
     * operators only for an unknown one.
     */
    boolean hasPermission(String name);

    /**
     * A permission not set explicitly falls back to its default.
     */
    boolean hasPermission(Permission perm);
}
