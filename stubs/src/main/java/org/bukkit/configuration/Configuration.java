/*
 * Stand-in for the Bukkit API: org.bukkit.configuration.Configuration.
 */
package org.bukkit.configuration;

/**
 * A root configuration section, with defaults.
 */
public interface Configuration extends ConfigurationSection {
    /**
     * @param defaults the configuration that answers for paths this one lacks
     */
    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    /**
     * Sets a value in the defaults, creating them if needed.
     */
    void addDefault(String path, Object value);
}
