/*
 * Stand-in for the entity of a spawned Citizens NPC (an org.bukkit.entity.Entity), which players
 * click and NPCRegistry.getNPC(Entity) maps back to its NPC.
 */
package net.citizensnpcs.npc;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/**
 * The body of a spawned NPC.
 */
public class NPCEntity implements Entity {

    private final Location location;

    NPCEntity(Location location) {
        this.location = location;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }
}
