/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.java.JavaPluginLoader.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Reads plugin.yml files, creates the plug-ins and turns them on and off.
 */
public final class JavaPluginLoader {
    private final Server server;
    private final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<PluginClassLoader>();

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /**
     * Reads the plugin.yml of a jar or a class folder.
     */
    public PluginDescriptionFile getPluginDescription(File file) throws IOException {
        // Bukkit's loader reads only jars and reports a bad description with
        // InvalidDescriptionException; this stub also accepts class folders and throws
        // IOException.
        if (file.isDirectory()) {
            File yml = new File(file, "plugin.yml");
            if (!yml.isFile()) {
                throw new IOException("Folder does not contain plugin.yml");
            }
            InputStream stream = new FileInputStream(yml);
            try {
                return new PluginDescriptionFile(stream);
            } finally {
                stream.close();
            }
        }
        JarFile jar = new JarFile(file);
        try {
            JarEntry entry = jar.getJarEntry("plugin.yml");
            if (entry == null) {
                throw new IOException("Jar does not contain plugin.yml");
            }
            InputStream stream = jar.getInputStream(entry);
            try {
                return new PluginDescriptionFile(stream);
            } finally {
                stream.close();
            }
        } finally {
            jar.close();
        }
    }

    /**
     * Creates the plug-in from its jar or folder, in a class loader of its own, and runs its
     * onLoad.
     */
    public Plugin loadPlugin(File file, PluginDescriptionFile description, File dataFolder) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(file, JavaPluginLoader.class.getClassLoader(), loaders);
        loaders.add(loader);
        return create(Class.forName(description.getMain(), true, loader), description, dataFolder, file, loader);
    }

    /**
     * Creates a plug-in whose classes are in the server's own class path, and runs its onLoad.
     */
    public Plugin loadBuiltInPlugin(PluginDescriptionFile description, File dataFolder) {
        try {
            ClassLoader loader = JavaPluginLoader.class.getClassLoader();
            return create(Class.forName(description.getMain(), true, loader), description, dataFolder, null, loader);
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot load built-in plugin " + description.getFullName(), ex);
        }
    }

    private Plugin create(Class<?> main, PluginDescriptionFile description, File dataFolder, File file,
            ClassLoader loader) throws Exception {
        if (!JavaPlugin.class.isAssignableFrom(main)) {
            throw new IllegalArgumentException("main class `" + description.getMain() + "' does not extend JavaPlugin");
        }
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(server, description, dataFolder, loader);
        // Bukkit's loader neither logs this nor calls onLoad, since the server does both once all
        // plug-ins are loaded; here each onLoad runs before the next plug-in is created.
        plugin.getLogger().info("Loading " + description.getFullName());
        plugin.onLoad();
        return plugin;
    }

    /**
     * Turns the plug-in on; an exception from onEnable is logged.
     */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }

    /**
     * Turns the plug-in off; an exception from onDisable is logged.
     */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        // No PluginDisableEvent is fired, and the plug-in's class loader stays in the shared list,
        // unlike Bukkit, which drops it.
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }
}
