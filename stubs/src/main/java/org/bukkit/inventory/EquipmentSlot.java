/*
 * Stand-in for the Bukkit API: org.bukkit.inventory.EquipmentSlot.
 */
package org.bukkit.inventory;

/**
 * A hand or armour slot.
 */
public enum EquipmentSlot {
    /**
     * Bukkit also has OFF_HAND and the armour slots.
     */
    HAND
}
