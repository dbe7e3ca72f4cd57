/*
 * Stand-in for the Bukkit API: org.bukkit.OfflinePlayer, a player who may or may not be online.
 */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.permissions.ServerOperator;

/**
 * A player known by id, online or not.
 */
public interface OfflinePlayer extends ServerOperator {
    UUID getUniqueId();

    /**
     * @return the name, or null when the server never saw the player
     */
    String getName();

    /**
     * @return the online player, or null
     */
    Player getPlayer();
}
