/*
 * Stand-in for Citizens' net.citizensnpcs.api.CitizensAPI: static access to the NPC registry and
 * the trait factory of the running stand-in Citizens plug-in.
 */
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.trait.TraitFactory;

/**
 * Static entry point of the Citizens API. The Citizens plug-in sets the implementation when it is
 * enabled.
 */
public final class CitizensAPI {

    private static NPCRegistry npcRegistry;
    private static TraitFactory traitFactory;

    private CitizensAPI() {
    }

    /**
     * @return the registry of all NPCs
     */
    public static NPCRegistry getNPCRegistry() {
        // Null until setImplementation runs; Citizens throws IllegalStateException instead.
        return npcRegistry;
    }

    /**
     * @return the factory traits are registered with and built by
     */
    public static TraitFactory getTraitFactory() {
        return traitFactory;
    }

    /**
     * Called by the Citizens plug-in when it is enabled.
     * @param registry the NPC registry
     * @param factory the trait factory
     */
    public static void setImplementation(NPCRegistry registry, TraitFactory factory) {
        npcRegistry = registry;
        traitFactory = factory;
    }
}
