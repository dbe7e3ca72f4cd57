package com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands;

/**
 * What buying a commands item does: run its commands at once without giving the item, or give the
 * item so its commands run when the player uses it.
 */
public enum RunMode
{
    /**
     * The commands editor toggles between exactly these two values. The run mode buttons are drawn
     * only in buy mode.
     */
    BUY_AND_RUN,
    BUY_AND_KEEP
}
