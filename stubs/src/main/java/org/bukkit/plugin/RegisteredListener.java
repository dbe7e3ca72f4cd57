/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.RegisteredListener.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * One @EventHandler method of a listener, registered for a plug-in.
 */
public class RegisteredListener {
    private final Listener listener;
    private final Method method;
    private final Class<?> eventClass;
    private final EventPriority priority;
    private final Plugin plugin;
    private final boolean ignoreCancelled;

    /**
     * Takes the handler method and its event class, where Bukkit's constructor takes an
     * EventExecutor; the class check and reflective call that executor would make happen in
     * callEvent here.
     */
    public RegisteredListener(Listener listener, Method method, Class<?> eventClass, EventPriority priority,
            Plugin plugin, boolean ignoreCancelled) {
        this.listener = listener;
        this.method = method;
        this.eventClass = eventClass;
        this.priority = priority;
        this.plugin = plugin;
        this.ignoreCancelled = ignoreCancelled;
    }

    public Listener getListener() {
        return listener;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public EventPriority getPriority() {
        return priority;
    }

    /**
     * Calls the method if the event is of its class, and not cancelled when cancelled events are
     * ignored.
     */
    public void callEvent(Event event) throws EventException {
        if (!eventClass.isInstance(event)) {
            return;
        }
        if (ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
            return;
        }
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException e) {
            throw new EventException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new EventException(e);
        }
    }
}
