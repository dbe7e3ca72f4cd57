/*
 * Stand-in for the server's player inventory (CraftBukkit's CraftInventoryPlayer): the 36 storage
 * slots, 0-8 being the hotbar, and the held slot.
 */
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player's own inventory.
 */
public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    private int heldSlot;

    public CraftInventoryPlayer() {
        // 36 slots only; CraftBukkit adds armour and off-hand.
        super(InventoryType.PLAYER, 36, "Player");
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        heldSlot = slot;
    }
}
