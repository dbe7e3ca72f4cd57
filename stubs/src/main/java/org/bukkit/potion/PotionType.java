/*
 * Stand-in for the Bukkit API: org.bukkit.potion.PotionType.
 */
package org.bukkit.potion;

/**
 * The base kind of a potion.
 */
public enum PotionType {
    /**
     * Only UNCRAFTABLE; Bukkit lists many more types.
     */
    UNCRAFTABLE
}
