/*
 * Stand-in for the Bukkit API: org.bukkit.configuration.ConfigurationSection.
 */
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A section of a configuration: keys with values, a value possibly being a section. Paths join
 * keys with dots. A getter falls back to the root's defaults at the same path.
 */
public interface ConfigurationSection {
    /**
     * @param deep whether keys of sub-sections are included, as full paths
     * @return the keys in order
     */
    Set<String> getKeys(boolean deep);

    /**
     * @param deep whether values of sub-sections are included, by full path
     * @return the keys with their values, in order
     */
    Map<String, Object> getValues(boolean deep);

    /**
     * @return whether the path has a value here or in the defaults
     */
    boolean contains(String path);

    /**
     * @return the full path of this section from the root, "" for the root
     */
    String getCurrentPath();

    Configuration getRoot();

    /**
     * @return the value, the default's value, or null
     */
    Object get(String path);

    /**
     * @return the value, or def
     */
    Object get(String path, Object def);

    /**
     * Sets the value; null removes the key. Missing sections on the way are created.
     */
    void set(String path, Object value);

    /**
     * Creates an empty section, replacing any value at the path.
     */
    ConfigurationSection createSection(String path);

    /**
     * Bukkit also declares overloads of these getters that take a default, and checks such as
     * isString; only these are declared here.
     */
    String getString(String path);

    int getInt(String path);

    boolean getBoolean(String path);

    double getDouble(String path);

    /**
     * @return the list's strings and numbers as strings, in a new modifiable list; empty when
     *         there is no list
     */
    List<String> getStringList(String path);

    /**
     * @return the section, or null; when only the defaults have a section there, an empty one
     *         is created here
     */
    ConfigurationSection getConfigurationSection(String path);
}
