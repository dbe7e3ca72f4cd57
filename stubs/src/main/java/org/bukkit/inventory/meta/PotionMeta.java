/*
 * Stand-in for the Bukkit API: org.bukkit.inventory.meta.PotionMeta.
 */
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionData;

/**
 * The meta of a potion.
 */
public interface PotionMeta extends ItemMeta {
    /**
     * @return the base potion, UNCRAFTABLE when none was set
     */
    PotionData getBasePotionData();

    @Override
    PotionMeta clone();
}
