/*
 * Stand-in for the Bukkit API: org.bukkit.event.HandlerList, the listeners of one event class.
 */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * The registered listeners of one event class, kept in priority order.
 */
public class HandlerList {
    private static final List<HandlerList> ALL_LISTS = new ArrayList<HandlerList>();

    private final List<RegisteredListener> handlers = new ArrayList<RegisteredListener>();

    public HandlerList() {
        synchronized (ALL_LISTS) {
            ALL_LISTS.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        int index = handlers.size();
        while (index > 0 && handlers.get(index - 1).getPriority().compareTo(listener.getPriority()) > 0) {
            index--;
        }
        // Registering the same listener twice adds it twice in this stub, so it is called twice;
        // Bukkit throws IllegalStateException instead.
        handlers.add(index, listener);
    }

    public synchronized void unregister(Plugin plugin) {
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if (handlers.get(i).getPlugin() == plugin) {
                handlers.remove(i);
            }
        }
    }

    public synchronized void unregister(Listener listener) {
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if (handlers.get(i).getListener() == listener) {
                handlers.remove(i);
            }
        }
    }

    /**
     * @return a copy of the listeners in the order they are called
     */
    public synchronized RegisteredListener[] getRegisteredListeners() {
        return handlers.toArray(new RegisteredListener[0]);
    }

    /**
     * Unregisters everything from every event class.
     */
    public static void unregisterAll() {
        for (HandlerList list : lists()) {
            synchronized (list) {
                list.handlers.clear();
            }
        }
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : lists()) {
            list.unregister(plugin);
        }
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : lists()) {
            list.unregister(listener);
        }
    }

    private static List<HandlerList> lists() {
        synchronized (ALL_LISTS) {
            return new ArrayList<HandlerList>(ALL_LISTS);
        }
    }
}
