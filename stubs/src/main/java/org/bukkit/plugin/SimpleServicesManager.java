/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.SimpleServicesManager.
 */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps each service's providers sorted by priority.
 */
public class SimpleServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers =
            new HashMap<Class<?>, List<RegisteredServiceProvider<?>>>();

    @Override
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> registered = providers.get(service);
        if (registered == null) {
            registered = new ArrayList<RegisteredServiceProvider<?>>();
            providers.put(service, registered);
        }
        // Bukkit's manager fires a ServiceRegisterEvent here and a ServiceUnregisterEvent when
        // unregistering; this stub fires neither.
        registered.add(new RegisteredServiceProvider<T>(provider, priority, plugin));
        Collections.sort(registered);
    }

    @Override
    public synchronized void unregisterAll(Plugin plugin) {
        for (Iterator<List<RegisteredServiceProvider<?>>> lists = providers.values().iterator(); lists.hasNext();) {
            List<RegisteredServiceProvider<?>> registered = lists.next();
            for (Iterator<RegisteredServiceProvider<?>> it = registered.iterator(); it.hasNext();) {
                if (it.next().getPlugin() == plugin) {
                    it.remove();
                }
            }
            if (registered.isEmpty()) {
                lists.remove();
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> registered = providers.get(service);
        return registered == null ? null : (RegisteredServiceProvider<T>) registered.get(0);
    }
}
