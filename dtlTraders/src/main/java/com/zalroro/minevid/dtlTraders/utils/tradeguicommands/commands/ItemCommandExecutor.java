package com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands;

/**
 * Who runs an item command: the player, the console, or the player as an operator.
 */
public enum ItemCommandExecutor
{
    PLAYER,
    CONSOLE,
    /**
     * The command editors cycle PLAYER, CONSOLE, OP and back to PLAYER. New commands start as
     * CONSOLE.
     */
    OP
}
