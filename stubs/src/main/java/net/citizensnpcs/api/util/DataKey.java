/*
 * Stand-in for Citizens' net.citizensnpcs.api.util.DataKey: a section of saved data, addressed by
 * dot-separated keys relative to the section.
 */
package net.citizensnpcs.api.util;

/**
 * A section of a data store. Keys are relative to the section and may contain dots to reach
 * deeper.
 */
public abstract class DataKey {

    /**
     * @param key a relative key
     * @return whether a value is stored under the key
     */
    public abstract boolean keyExists(String key);

    /**
     * @param key a relative key
     * @return the stored boolean, false if the value is missing or not a boolean
     */
    public abstract boolean getBoolean(String key);

    /**
     * @param key a relative key
     * @return the stored value as a string, null if missing
     */
    public abstract String getString(String key);

    /**
     * @param key a relative key
     * @return the stored value as loaded: lists and maps as lists and maps, null if missing
     */
    public abstract Object getRaw(String key);

    /**
     * @param key a relative key
     * @return the section under the key
     */
    public abstract DataKey getRelative(String key);

    /**
     * @param key a relative key
     * @param value the value to store
     */
    public abstract void setBoolean(String key, boolean value);

    /**
     * @param key a relative key
     * @param value the value to store
     */
    public abstract void setString(String key, String value);

    /**
     * @param key a relative key
     * @param value the value to store (a string, number, boolean, list or map)
     */
    public abstract void setRaw(String key, Object value);
}
