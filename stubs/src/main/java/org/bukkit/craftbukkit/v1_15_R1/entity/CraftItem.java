/*
 * Stand-in for the server's dropped item (CraftBukkit's CraftItem).
 */
package org.bukkit.craftbukkit.v1_15_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * An item lying in the world.
 */
public class CraftItem implements Item {
    private final UUID uniqueId = UUID.randomUUID();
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
    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public EntityType getType() {
        return EntityType.DROPPED_ITEM;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public void remove() {
        world.removeEntity(this);
    }
}
