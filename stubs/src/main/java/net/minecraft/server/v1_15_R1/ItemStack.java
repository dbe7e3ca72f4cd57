/*
 * Stand-in for the Minecraft server's item stack (net.minecraft.server.ItemStack), reached by the
 * plug-in through reflection.
 */
package net.minecraft.server.v1_15_R1;

import org.bukkit.Material;

/**
 * The server's item stack: an item and an amount.
 */
public class ItemStack {
    private final Item item;

    public ItemStack(Material material) {
        this.item = new Item(material);
    }

    public Item getItem() {
        return item;
    }
}
