/*
 * Stand-in for Citizens' net.citizensnpcs.api.exception.NPCLoadException: thrown when a trait's
 * saved data cannot be loaded.
 */
package net.citizensnpcs.api.exception;

/**
 * A trait could not load its data.
 */
public class NPCLoadException extends Exception {

    /**
     * Only a no-message constructor, unlike Citizens'.
     */
    private static final long serialVersionUID = 1L;
}
