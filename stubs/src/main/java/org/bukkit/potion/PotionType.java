/*
 * Stand-in for the Bukkit API: org.bukkit.potion.PotionType.
 */
package org.bukkit.potion;

/**
 * The base kind of a potion.
 */
public enum PotionType {
    UNCRAFTABLE, WATER, MUNDANE, THICK, AWKWARD, NIGHT_VISION, INVISIBILITY, JUMP, FIRE_RESISTANCE, SPEED,
    SLOWNESS, WATER_BREATHING, INSTANT_HEAL, INSTANT_DAMAGE, POISON, REGEN, STRENGTH, WEAKNESS, LUCK,
    TURTLE_MASTER, SLOW_FALLING
}
