/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.Plugin.
 */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * A plug-in. It runs the commands it declares unless another executor is set.
 */
public interface Plugin extends CommandExecutor {
    /**
     * @return the folder for the plug-in's files, plugins/&lt;name&gt;
     */
    File getDataFolder();

    PluginDescriptionFile getDescription();

    FileConfiguration getConfig();

    /**
     * @return a file packed in the plug-in, or null
     */
    InputStream getResource(String filename);

    void saveConfig();

    void saveDefaultConfig();

    void reloadConfig();

    Server getServer();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    void onDisable();

    Logger getLogger();

    String getName();
}
