/*
 * Stand-in for CraftBukkit's CraftItemStack: only asNMSCopy, which the plug-in calls by
 * reflection to reach an item's translation key.
 */
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Converts Bukkit item stacks to the server's.
 */
public final class CraftItemStack {
    private CraftItemStack() {
    }

    /**
     * @return the server's copy of the stack; an AIR stack for null
     */
    public static net.minecraft.server.v1_15_R1.ItemStack asNMSCopy(ItemStack original) {
        if (original == null) {
            return new net.minecraft.server.v1_15_R1.ItemStack(Material.AIR);
        }
        // Type only; CraftBukkit also copies amount and meta.
        return new net.minecraft.server.v1_15_R1.ItemStack(original.getType());
    }
}
