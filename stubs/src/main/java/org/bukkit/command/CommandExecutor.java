/*
 * Stand-in for the Bukkit API: org.bukkit.command.CommandExecutor.
 */
package org.bukkit.command;

/**
 * Runs a command.
 */
public interface CommandExecutor {
    /**
     * @param sender who ran it
     * @param command the command
     * @param label the name or alias typed
     * @param args the words after it
     * @return false to show the usage message
     */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
