/*
 * Stand-in for Citizens' net.citizensnpcs.api.trait.TraitName: the name a trait class is
 * registered and saved under.
 */
package net.citizensnpcs.api.trait;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a trait class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TraitName {

    /**
     * @return the trait name
     */
    String value();
}
