/*
 * Stand-in for Citizens' net.citizensnpcs.api.trait.TraitInfo: a trait class and the name it is
 * registered under (taken from its @TraitName).
 */
package net.citizensnpcs.api.trait;

/**
 * Describes a trait class for the trait factory.
 */
public final class TraitInfo {

    private final Class<? extends Trait> traitClass;
    private final String name;

    private TraitInfo(Class<? extends Trait> traitClass, String name) {
        this.traitClass = traitClass;
        this.name = name;
    }

    /**
     * @param traitClass a trait class annotated with @TraitName and with a public no-argument
     *            constructor
     * @return the trait info, named after the annotation
     */
    public static TraitInfo create(Class<? extends Trait> traitClass) {
        TraitName traitName = traitClass.getAnnotation(TraitName.class);
        return new TraitInfo(traitClass, traitName == null ? null : traitName.value());
    }

    /**
     * @return the name the trait is registered under
     */
    public String getTraitName() {
        return name;
    }

    /**
     * @return the trait class
     */
    public Class<? extends Trait> getTraitClass() {
        return traitClass;
    }
}
