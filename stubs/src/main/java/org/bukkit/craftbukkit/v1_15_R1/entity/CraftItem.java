/*
 * Stand-in for the server's dropped item (CraftBukkit's CraftItem).
 */
package org.bukkit.craftbukkit.v1_15_R1.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * An item lying in the world.
 */
public class CraftItem implements Item {
    private final CraftWorld world;
    private final Location location;
    private ItemStack stack;

    public CraftItem(CraftWorld world, Location location, ItemStack stack) {
        this.world = world;
        this.location = location.clone();
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return world;
    }
}
