/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.SimplePluginManager, the server's plug-in
 * manager.
 */
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventException;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * Loads, enables and disables plug-ins, dispatches events and keeps the registered permissions.
 */
public final class SimplePluginManager implements PluginManager {
    private final Server server;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new ArrayList<Plugin>();
    private final Map<String, Plugin> lookupNames = new LinkedHashMap<String, Plugin>();
    private final Map<String, Permission> permissions = new LinkedHashMap<String, Permission>();

    public SimplePluginManager(Server server) {
        this.server = server;
        this.loader = new JavaPluginLoader(server);
    }

    /**
     * Loads a plug-in whose classes are in the server's own class path.
     */
    public Plugin loadBuiltInPlugin(PluginDescriptionFile description, File dataFolder) {
        return add(loader.loadBuiltInPlugin(description, dataFolder));
    }

    /**
     * Loads plug-in jars or class folders, each after the plug-ins it depends or soft-depends
     * on. A plug-in whose dependency is missing or whose loading fails is logged and left out.
     * @param files the jars or folders
     * @param pluginsFolder the folder holding the data folders
     * @param without names to skip
     * @return the loaded plug-ins in load order
     */
    public List<Plugin> loadPlugins(List<File> files, File pluginsFolder, Collection<String> without) {
        // A later file whose plug-in has the same name silently replaces the earlier one here,
        // where Bukkit logs the name as ambiguous.
        Map<String, File> byName = new LinkedHashMap<String, File>();
        Map<String, PluginDescriptionFile> descriptions = new LinkedHashMap<String, PluginDescriptionFile>();
        for (File file : files) {
            try {
                PluginDescriptionFile description = loader.getPluginDescription(file);
                if (without.contains(description.getName())) {
                    continue;
                }
                byName.put(description.getName(), file);
                descriptions.put(description.getName(), description);
            } catch (Exception ex) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + file.getPath() + "' in folder '"
                        + file.getParent() + "'", ex);
            }
        }
        List<Plugin> result = new ArrayList<Plugin>();
        Set<String> remaining = new LinkedHashSet<String>(byName.keySet());
        while (!remaining.isEmpty()) {
            String next = null;
            for (String name : remaining) {
                if (waitsFor(descriptions.get(name), remaining) == null) {
                    next = name;
                    break;
                }
            }
            if (next == null) {
                next = remaining.iterator().next();
            }
            remaining.remove(next);
            PluginDescriptionFile description = descriptions.get(next);
            String missing = null;
            for (String depend : description.getDepend()) {
                if (getPlugin(depend) == null) {
                    missing = depend;
                }
            }
            if (missing != null) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + byName.get(next).getPath()
                        + "': Unknown dependency " + missing);
                continue;
            }
            try {
                result.add(add(loader.loadPlugin(byName.get(next), description,
                        new File(pluginsFolder, description.getName()))));
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + byName.get(next).getPath() + "'", ex);
            }
        }
        return result;
    }

    /**
     * Only depend and softdepend order the loading in this stub; a plug-in's loadbefore entries
     * are ignored, unlike Bukkit.
     */
    private static String waitsFor(PluginDescriptionFile description, Set<String> remaining) {
        List<String> before = new ArrayList<String>(description.getDepend());
        before.addAll(description.getSoftDepend());
        for (String name : before) {
            if (remaining.contains(name) && !name.equals(description.getName())) {
                return name;
            }
        }
        return null;
    }

    private Plugin add(Plugin plugin) {
        plugins.add(plugin);
        lookupNames.put(plugin.getDescription().getName(), plugin);
        for (Permission perm : plugin.getDescription().getPermissions()) {
            try {
                addPermission(perm);
            } catch (IllegalArgumentException ex) {
                server.getLogger().log(Level.WARNING, "Plugin " + plugin.getDescription().getFullName()
                        + " tried to register permission '" + perm.getName() + "' but it's already registered", ex);
            }
        }
        return plugin;
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return lookupNames.get(name.replace(' ', '_'));
    }

    public synchronized Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    /**
     * Unlike Bukkit's, this registers none of the commands the plug-in declares before enabling
     * it.
     */
    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            loader.enablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        // Bukkit's version also unregisters the plug-in's messaging channels and catches and logs
        // an exception from each step, whereas here one from the scheduler or services manager
        // stops the steps after it.
        loader.disablePlugin(plugin);
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    /**
     * Disables every plug-in, the last loaded first.
     */
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            disablePlugin(all[i]);
        }
    }

    @Override
    public void callEvent(Event event) {
        // Bukkit's version holds the manager's lock while firing a synchronous event and rejects
        // an asynchronous one fired by a thread holding it; this stub takes no lock.
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (EventException ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getDescription().getFullName(), ex.getCause());
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<Method>();
        for (Method method : listener.getClass().getMethods()) {
            methods.add(method);
        }
        for (Method method : listener.getClass().getDeclaredMethods()) {
            methods.add(method);
        }
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName()
                        + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString()
                        + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            getHandlerList(params[0]).register(new RegisteredListener(listener, method, params[0],
                    handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    /**
     * @return the handler list from the static getHandlerList of the class or its nearest
     *         superclass that has one
     */
    private static HandlerList getHandlerList(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException ignored) {
                // try the superclass
            } catch (Exception ex) {
                throw new IllegalPluginAccessException(ex.toString());
            }
        }
        throw new IllegalPluginAccessException("Unable to find handler list for event " + clazz.getName()
                + ". Static getHandlerList method required!");
    }

    @Override
    public synchronized Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(java.util.Locale.ENGLISH));
    }

    public synchronized void addPermission(Permission perm) {
        String name = perm.getName().toLowerCase(java.util.Locale.ENGLISH);
        if (permissions.containsKey(name)) {
            throw new IllegalArgumentException("The permission " + name + " is already defined!");
        }
        // Unlike Bukkit, adding a permission fills no cache of defaults here;
        // getDefaultPermissions scans every permission on each call instead.
        permissions.put(name, perm);
    }

    @Override
    public synchronized Set<Permission> getDefaultPermissions(boolean op) {
        Set<Permission> result = new LinkedHashSet<Permission>();
        for (Permission perm : permissions.values()) {
            if (perm.getDefault().getValue(op)) {
                result.add(perm);
            }
        }
        return result;
    }
}
