/*
 * Stand-in for the entity of a spawned Citizens NPC (an org.bukkit.entity.Entity), which players
 * click and NPCRegistry.getNPC(Entity) maps back to its NPC.
 */
package net.citizensnpcs.npc;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * The body of a spawned NPC.
 */
public class NPCEntity implements Entity {

    private final CitizensNPC npc;
    private final EntityType type;
    private final Location location;

    NPCEntity(CitizensNPC npc, EntityType type, Location location) {
        this.npc = npc;
        this.type = type;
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
