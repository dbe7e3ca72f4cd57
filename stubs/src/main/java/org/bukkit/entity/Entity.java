/*
 * Stand-in for the Bukkit API: org.bukkit.entity.Entity.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Something in a world.
 */
public interface Entity {
    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    /**
     * Takes the entity out of its world.
     */
    void remove();
}
