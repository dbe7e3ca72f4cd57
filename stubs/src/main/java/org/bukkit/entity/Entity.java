/*
 * Stand-in for the Bukkit API: org.bukkit.entity.Entity.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Something in a world.
 */
public interface Entity {
    Location getLocation();

    World getWorld();
}
