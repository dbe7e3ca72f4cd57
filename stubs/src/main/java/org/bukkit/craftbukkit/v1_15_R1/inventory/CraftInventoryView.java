/*
 * Stand-in for the server's inventory view (CraftBukkit's CraftInventoryView).
 */
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * A top inventory over a player's own. The view of the own inventory alone has the 5 crafting
 * slots on top and raw slots 5-8 (armour) unused, as Bukkit numbers it.
 */
public class CraftInventoryView extends InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;

    public CraftInventoryView(HumanEntity player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return top instanceof CraftInventory ? ((CraftInventory) top).getTitle() : top.getType().getDefaultTitle();
    }

    @Override
    protected int topSlots() {
        return top.getType() == InventoryType.CRAFTING ? 9 : top.getSize();
    }

    /**
     * @return the raw slot of a slot of the player's own inventory
     */
    public int rawSlotOfBottom(int slot) {
        return slot < 9 ? topSlots() + 27 + slot : topSlots() + slot - 9;
    }
}
