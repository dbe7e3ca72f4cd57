/*
 * Stand-in for Citizens' trait factory, the implementation of
 * net.citizensnpcs.api.trait.TraitFactory: trait classes by name, built through their
 * no-argument constructors.
 */
package net.citizensnpcs.npc;

import java.util.HashMap;
import java.util.Map;

import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.api.trait.TraitFactory;
import net.citizensnpcs.api.trait.TraitInfo;

/**
 * The registered trait classes, by lower-case name.
 */
public class CitizensTraitFactory implements TraitFactory {

    private final Map<String, TraitInfo> registered = new HashMap<>();

    @Override
    public void registerTrait(TraitInfo info) {
        registered.put(info.getTraitName().toLowerCase(), info);
    }

    @SuppressWarnings("unchecked")
    public <T extends Trait> T getTrait(String name) {
        TraitInfo info = registered.get(name.toLowerCase());
        if (info == null) {
            return null;
        }
        try {
            return (T) info.getTraitClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create trait " + name, e);
        }
    }
}
