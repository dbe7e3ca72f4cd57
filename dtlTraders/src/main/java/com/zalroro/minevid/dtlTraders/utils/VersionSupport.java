package com.zalroro.minevid.dtlTraders.utils;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Calls that differ between server versions.
 */
public class VersionSupport {

    private VersionSupport() {
    }

    /**
     * Reads the held slot, which is the main hand on 1.9 and later and the only hand on 1.8.
     * @param player The player
     * @return The item in the main hand, null or air when it is empty
     */
    public static ItemStack getItemInMainHand(Player player) {
        // The slot index works the same on every version, while a hand-specific getter exists only
        // from 1.9 on.
        return player.getInventory().getItem(player.getInventory().getHeldItemSlot());
    }
}
