/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.java.PluginClassLoader, the class loader of one
 * plug-in jar or class folder.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads a plug-in's own classes itself, before asking the server's class loader, so each server
 * gets fresh copies even when the plug-in is also on the class path. The server's packages always
 * come from the server.
 */
public final class PluginClassLoader extends URLClassLoader {
    private static final String[] SERVER_PACKAGES = {"java.", "javax.", "sun.", "jdk.", "org.bukkit.",
        "net.minecraft.", "com.mojang.", "org.yaml.", "net.citizensnpcs.", "net.milkbowl.", "net.wesjd."};

    static {
        ClassLoader.registerAsParallelCapable();
    }

    PluginClassLoader(File file, ClassLoader parent) throws MalformedURLException {
        super(new URL[] {file.toURI().toURL()}, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : SERVER_PACKAGES) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> result = findLoadedClass(name);
            if (result == null) {
                try {
                    result = findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) {
                resolveClass(result);
            }
            return result;
        }
    }
}
