/*
 * Stand-in for Citizens' net.citizensnpcs.api.npc.NPCRegistry: creates NPCs and finds them by id
 * or by their entity.
 */
package net.citizensnpcs.api.npc;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * The registry of all NPCs.
 */
public interface NPCRegistry extends Iterable<NPC> {

    /**
     * Creates an NPC with the next free id. It is not spawned yet.
     * @param type the entity type
     * @param name the NPC's name
     * @return the new NPC
     */
    NPC createNPC(EntityType type, String name);

    /**
     * @param id the NPC id
     * @return the NPC with that id, or null if there is none
     */
    NPC getById(int id);

    /**
     * @param entity an entity
     * @return the NPC whose entity that is, or null if the entity is not an NPC
     */
    NPC getNPC(Entity entity);
}
