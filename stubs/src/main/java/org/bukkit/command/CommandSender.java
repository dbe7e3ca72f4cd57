/*
 * Stand-in for the Bukkit API: org.bukkit.command.CommandSender.
 */
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

/**
 * Whoever runs a command: a player or the console.
 */
public interface CommandSender extends Permissible {
    /**
     * Only sendMessage is declared here; Bukkit's CommandSender also has getName and getServer.
     */
    void sendMessage(String message);
}
