/*
 * Stand-in for Citizens' NPC registry, the implementation of
 * net.citizensnpcs.api.npc.NPCRegistry: the NPCs by id, ids counting up from 0.
 */
package net.citizensnpcs.npc;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.Plugin;

/**
 * All NPCs, in id order.
 */
public class CitizensNPCRegistry implements NPCRegistry {

    private final Plugin plugin;
    private final Map<Integer, CitizensNPC> npcs = new TreeMap<>();
    private int nextId = 0;

    /**
     * @param plugin the Citizens plug-in, which the traits' event handlers are registered for
     */
    public CitizensNPCRegistry(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public NPC createNPC(EntityType type, String name) {
        return createNPC(type, name, nextId);
    }

    /**
     * Creates an NPC with a given id (used when loading saved NPCs).
     * @param type the entity type
     * @param name the NPC's name
     * @param id the id
     * @return the new NPC
     */
    public CitizensNPC createNPC(EntityType type, String name, int id) {
        CitizensNPC npc = new CitizensNPC(plugin, id, type, name);
        npcs.put(id, npc);
        nextId = Math.max(nextId, id + 1);
        return npc;
    }

    @Override
    public NPC getById(int id) {
        return npcs.get(id);
    }

    @Override
    public NPC getNPC(Entity entity) {
        for (CitizensNPC npc : npcs.values()) {
            if (npc.getEntity() != null && npc.getEntity() == entity) {
                return npc;
            }
        }
        return null;
    }

    @Override
    public Iterator<NPC> iterator() {
        return Collections.<NPC>unmodifiableCollection(npcs.values()).iterator();
    }
}
