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
}
