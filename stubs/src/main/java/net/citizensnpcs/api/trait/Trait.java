/*
 * Stand-in for Citizens' net.citizensnpcs.api.trait.Trait: the base class of NPC traits. A trait
 * is a Bukkit listener; its event handlers are registered once it is attached to an NPC.
 */
package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.exception.NPCLoadException;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.util.DataKey;

import org.bukkit.event.Listener;

/**
 * Behaviour attached to an NPC, saved to and loaded from its own data section.
 */
public abstract class Trait implements Listener {

    private final String name;

    /**
     * The NPC this trait is attached to, null until then.
     */
    protected NPC npc;

    protected Trait(String name) {
        this.name = name;
    }

    /**
     * @return the trait's name, also the name of its data section
     */
    public final String getName() {
        return name;
    }

    /**
     * @return the NPC this trait is attached to
     */
    public NPC getNPC() {
        return npc;
    }

    /**
     * Sets the NPC this trait belongs to. Called by the NPC before the trait is loaded or attached.
     * @param npc the NPC
     */
    public void linkToNPC(NPC npc) {
        // Relinking is allowed here; Citizens throws once the NPC is already set.
        this.npc = npc;
    }

    /**
     * Loads the trait's data. Does nothing by default.
     * @param key the trait's data section
     * @throws NPCLoadException if the data cannot be loaded
     */
    public void load(DataKey key) throws NPCLoadException {
    }

    /**
     * Saves the trait's data. Does nothing by default.
     * @param key the trait's data section
     */
    public void save(DataKey key) {
    }
}
