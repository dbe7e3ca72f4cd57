/*
 * Stand-in for the Bukkit API: org.bukkit.command.CommandException.
 */
package org.bukkit.command;

/**
 * A command failed with an unexpected exception.
 */
public class CommandException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Bukkit's CommandException also has no-argument and message-only constructors; this stub has
     * only this one.
     */
    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
