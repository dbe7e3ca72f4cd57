/*
 * Stand-in for the server's world (CraftBukkit's CraftWorld): one flat world with no blocks, where
 * dropped items are kept and reported on the console.
 */
package org.bukkit.craftbukkit.v1_15_R1;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftItem;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * The world.
 */
public class CraftWorld implements World {
    private final CraftServer server;
    private final String name;
    private final List<Item> items = new ArrayList<Item>();

    public CraftWorld(CraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        // Always this fixed point here; the real world returns its configured spawn.
        return new Location(this, 0.5, 64, 0.5);
    }

    synchronized void addEntity(Item item) {
        items.add(item);
    }

    public Item dropItem(Location location, ItemStack item) {
        CraftItem entity = new CraftItem(this, location, item);
        addEntity(entity);
        server.print("[" + name + "] dropped " + CraftServer.describe(item) + " at " + location.getX() + " "
                + location.getY() + " " + location.getZ());
        return entity;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // Drops at the exact location, unlike the real server, which adds a small random offset.
        return dropItem(location, item);
    }
}
