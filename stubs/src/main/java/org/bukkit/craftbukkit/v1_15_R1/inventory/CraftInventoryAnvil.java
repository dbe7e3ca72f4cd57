/*
 * Stand-in for the server's anvil inventory (CraftBukkit's CraftInventoryAnvil).
 */
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An anvil: slots 0 and 1 take items, slot 2 shows the result of renaming the item in slot 0.
 */
public class CraftInventoryAnvil extends CraftInventory implements AnvilInventory {
    private String renameText;

    public CraftInventoryAnvil(String title) {
        super(InventoryType.ANVIL, 3, title);
    }

    @Override
    public String getRenameText() {
        return renameText;
    }

    /**
     * Types a name into the anvil: the result slot gets the left item with that name ("" takes
     * the name off), or nothing when the left slot is empty.
     */
    public void setRenameText(String text) {
        renameText = text;
        ItemStack left = getItem(0);
        if (left == null) {
            setItem(2, null);
            return;
        }
        ItemStack result = left.clone();
        ItemMeta meta = result.getItemMeta();
        meta.setDisplayName(text);
        result.setItemMeta(meta);
        setItem(2, result);
    }
}
