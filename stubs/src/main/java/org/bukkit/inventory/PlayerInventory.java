/*
 * Stand-in for the Bukkit API: org.bukkit.inventory.PlayerInventory. The stand-in has the 36
 * storage slots only: 0-8 the hotbar, 9-35 the rest.
 */
package org.bukkit.inventory;

/**
 * A player's own inventory.
 */
public interface PlayerInventory extends Inventory {
    /**
     * @return the selected hotbar slot, 0-8
     */
    int getHeldItemSlot();

    void setHeldItemSlot(int slot);
}
