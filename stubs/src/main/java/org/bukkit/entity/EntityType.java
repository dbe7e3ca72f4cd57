/*
 * Stand-in for the Bukkit API: org.bukkit.entity.EntityType.
 */
package org.bukkit.entity;

/**
 * The kind of an entity.
 */
public enum EntityType {
    /**
     * Only PLAYER exists here, while Bukkit lists every entity kind.
     */
    PLAYER
}
