package com.zalroro.minevid.dtlTraders.guis;

import org.bukkit.event.inventory.ClickType;

/**
 * The plugin's own click type. RIGHT removes entries in lists and cycles selectors backwards;
 * SHIFT_RIGHT is the stack sale click of tradable items.
 */
public enum ClickMethod
{
    LEFT,
    RIGHT,
    SHIFT_LEFT,
    SHIFT_RIGHT,
    OTHER;

    /**
     * Converts Bukkit's click type into a click method.
     * @param click The click type of the inventory event
     * @return The matching click method, OTHER for any other click
     */
    public static ClickMethod fromClickType(ClickType click)
    {
        // Double clicks, middle clicks, number keys, drops and every other type become OTHER,
        // which matches none of the four named methods.
        switch ( click )
        {
            case LEFT:
                return LEFT;
            case RIGHT:
                return RIGHT;
            case SHIFT_LEFT:
                return SHIFT_LEFT;
            case SHIFT_RIGHT:
                return SHIFT_RIGHT;
            default:
                return OTHER;
        }
    }
}
