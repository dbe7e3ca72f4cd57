/*
 * Stand-in for the Bukkit API: org.bukkit.event.block.Action.
 */
package org.bukkit.event.block;

/**
 * The kind of a player interaction.
 */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL
}
