/*
 * Stand-in for Citizens' net.citizensnpcs.api.trait.TraitFactory: registers trait classes and
 * builds traits by name.
 */
package net.citizensnpcs.api.trait;

/**
 * Registry of trait classes.
 */
public interface TraitFactory {

    /**
     * Registers a trait class under its name.
     * @param info the trait info
     */
    void registerTrait(TraitInfo info);

    /**
     * Builds a new trait through its class's no-argument constructor.
     * @param name the registered name
     * @return the new trait, or null if no trait of that name is registered
     */
    <T extends Trait> T getTrait(String name);
}
