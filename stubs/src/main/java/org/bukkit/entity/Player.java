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

    void setDisplayName(String name);

    boolean isSneaking();

    void setSneaking(boolean sneak);

    /**
     * Sends the inventory to the client again.
     */
    void updateInventory();

    /**
     * Runs a command line (without the leading slash) as this player.
     * @return whether a command of that name exists
     */
    boolean performCommand(String command);
}
