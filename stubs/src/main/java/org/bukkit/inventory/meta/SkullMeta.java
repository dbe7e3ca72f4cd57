/*
 * Stand-in for the Bukkit API: org.bukkit.inventory.meta.SkullMeta.
 */
package org.bukkit.inventory.meta;

/**
 * The meta of a head.
 */
public interface SkullMeta extends ItemMeta {
    @Override
    SkullMeta clone();
}
