/*
 * Stand-in for the Bukkit API: org.bukkit.configuration.Configuration.
 */
package org.bukkit.configuration;

/**
 * A root configuration section, with defaults.
 */
public interface Configuration extends ConfigurationSection {
    /**
     * Bukkit's Configuration also declares addDefault, setDefaults and options; only getDefaults
     * is here.
     */
    Configuration getDefaults();
}
