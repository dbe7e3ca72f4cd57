/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.java.PluginClassLoader, the class loader of one
 * plug-in jar or class folder.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * Loads a plug-in's own classes itself, before asking the server's class loader, so each server
 * gets fresh copies even when the plug-in is also on the class path. The server's packages always
 * come from the server. A class a plug-in does not hold itself is looked for next in the other
 * plug-ins of the server (so a plug-in can call another's API), then in the server's class loader.
 */
public final class PluginClassLoader extends URLClassLoader {
    private static final String[] SERVER_PACKAGES = {"java.", "javax.", "sun.", "jdk.", "org.bukkit.",
        "net.minecraft.", "com.mojang.", "org.yaml.", "net.citizensnpcs.", "net.milkbowl.", "net.wesjd."};

    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final List<PluginClassLoader> plugins;

    PluginClassLoader(File file, ClassLoader parent, List<PluginClassLoader> plugins) throws MalformedURLException {
        super(new URL[] {file.toURI().toURL()}, parent);
        this.plugins = plugins;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : SERVER_PACKAGES) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        // Bukkit asks the server's loader first, then its own jar, then other plug-ins; here the
        // order is own, others, server.
        synchronized (getClassLoadingLock(name)) {
            Class<?> result = findLoadedClass(name);
            if (result == null) {
                try {
                    result = findClass(name);
                } catch (ClassNotFoundException e) {
                    result = findInOtherPlugins(name);
                    if (result == null) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
            if (resolve) {
                resolveClass(result);
            }
            return result;
        }
    }

    /**
     * @return the class from the first other plug-in that holds it, or null
     */
    private Class<?> findInOtherPlugins(String name) {
        for (PluginClassLoader other : plugins) {
            if (other != this) {
                synchronized (other.getClassLoadingLock(name)) {
                    Class<?> result = other.findLoadedClass(name);
                    try {
                        return result != null ? result : other.findClass(name);
                    } catch (ClassNotFoundException e) {
                        // not in that plug-in
                    }
                }
            }
        }
        return null;
    }
}
