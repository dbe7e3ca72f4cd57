/*
 * Stand-in for the Bukkit API: org.bukkit.configuration.MemoryConfiguration.
 */
package org.bukkit.configuration;

/**
 * A configuration held in memory.
 */
public class MemoryConfiguration extends MemorySection implements Configuration {
    protected Configuration defaults;

    public MemoryConfiguration() {
    }

    public void setDefaults(Configuration defaults) {
        // Null is accepted here; Bukkit's setDefaults rejects it with an IllegalArgumentException.
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }
}
