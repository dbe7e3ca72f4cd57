/*
 * Stand-in for the Bukkit API: org.bukkit.event.inventory.ClickType.
 */
package org.bukkit.event.inventory;

/**
 * How a slot was clicked.
 */
public enum ClickType {
    /**
     * Bukkit also has DOUBLE_CLICK, CREATIVE and other kinds not listed here.
     */
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, MIDDLE, NUMBER_KEY, DROP, CONTROL_DROP
}
