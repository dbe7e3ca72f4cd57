/*
 * Stand-in for Citizens' net.citizensnpcs.api.npc.NPC: a named NPC with an id, a spawned entity
 * and its traits.
 */
package net.citizensnpcs.api.npc;

import java.util.UUID;

import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * A non-player character.
 */
public interface NPC {

    /**
     * Spawns the NPC's entity at a location (or moves it there if it is already spawned).
     * @param location where to spawn
     * @return true if the NPC is spawned
     */
    boolean spawn(Location location);

    /**
     * Attaches a trait, replacing one of the same class. From then on the trait's event handlers
     * receive events.
     * @param trait the trait
     */
    void addTrait(Trait trait);

    /**
     * @param clazz the trait class
     * @return the attached trait of that class, or null if there is none
     */
    <T extends Trait> T getTrait(Class<T> clazz);

    /**
     * @param clazz the trait class
     * @return whether a trait of that class is attached
     */
    boolean hasTrait(Class<? extends Trait> clazz);

    /**
     * @return the name as given, colour codes included
     */
    String getFullName();

    /**
     * @return the name without colour codes
     */
    String getName();

    /**
     * @return the NPC's unique id
     */
    UUID getUniqueId();

    /**
     * @return the NPC's id in the registry
     */
    int getId();

    /**
     * @return the spawned entity, or null if the NPC is not spawned
     */
    Entity getEntity();
}
