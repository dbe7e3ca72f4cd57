/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.IllegalPluginAccessException.
 */
package org.bukkit.plugin;

/**
 * A disabled plug-in tried to use the server.
 */
public class IllegalPluginAccessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public IllegalPluginAccessException(String msg) {
        super(msg);
    }
}
