/*
 * Stand-in for the Bukkit API: org.bukkit.inventory.InventoryView.
 */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * What a player sees: a top inventory over the player's own. Raw slots number the top slots from
 * 0, then the player's slots 9-35, then the hotbar 0-8.
 */
public abstract class InventoryView {
    /**
     * The raw slot of a click outside the view.
     */
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    /**
     * @return how many raw slots the top part has
     */
    protected int topSlots() {
        return getTopInventory().getSize();
    }

    /**
     * @return the inventory of the raw slot, null outside the view
     */
    public Inventory getInventory(int rawSlot) {
        // Any slot out of range gives null here; Bukkit throws unless it is OUTSIDE or -1.
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        if (rawSlot < topSlots()) {
            return rawSlot < getTopInventory().getSize() ? getTopInventory() : null;
        }
        return getBottomInventory();
    }

    /**
     * @return the slot number within the raw slot's inventory
     */
    public int convertSlot(int rawSlot) {
        if (rawSlot < topSlots()) {
            return rawSlot;
        }
        int slot = rawSlot - topSlots();
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    /**
     * @return the raw slot count
     */
    public int countSlots() {
        return topSlots() + getBottomInventory().getSize();
    }

    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) {
            inventory.setItem(convertSlot(rawSlot), item);
        }
    }
}
