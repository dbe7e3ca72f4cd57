/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.Plugin.
 */
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;

/**
 * A plug-in. It runs the commands it declares unless another executor is set.
 */
public interface Plugin extends CommandExecutor {
    PluginDescriptionFile getDescription();

    Server getServer();

    boolean isEnabled();

    Logger getLogger();
}
