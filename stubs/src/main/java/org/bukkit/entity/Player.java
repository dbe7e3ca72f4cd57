/*
 * Stand-in for the Bukkit API: org.bukkit.entity.Player.
 */
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

/**
 * An online player.
 */
public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();

    boolean isSneaking();

    /**
     * Sends the inventory to the client again.
     */
    void updateInventory();
}
