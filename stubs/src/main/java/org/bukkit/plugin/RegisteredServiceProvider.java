/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.RegisteredServiceProvider.
 */
package org.bukkit.plugin;

/**
 * A provider registered for a service.
 */
public class RegisteredServiceProvider<T> implements Comparable<RegisteredServiceProvider<?>> {
    private final Plugin plugin;
    private final T provider;
    private final ServicePriority priority;

    /**
     * No service class is kept, unlike Bukkit's provider, which also takes the service and offers
     * getService.
     */
    public RegisteredServiceProvider(T provider, ServicePriority priority, Plugin plugin) {
        this.plugin = plugin;
        this.provider = provider;
        this.priority = priority;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public T getProvider() {
        return provider;
    }

    public ServicePriority getPriority() {
        return priority;
    }

    /**
     * Higher priorities come first.
     */
    @Override
    public int compareTo(RegisteredServiceProvider<?> other) {
        return other.getPriority().ordinal() - priority.ordinal();
    }
}
