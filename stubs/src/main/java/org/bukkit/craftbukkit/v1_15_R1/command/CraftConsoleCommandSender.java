/*
 * Stand-in for the server's console sender (CraftBukkit's CraftConsoleCommandSender).
 */
package org.bukkit.craftbukkit.v1_15_R1.command;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_15_R1.CraftServer;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.ServerOperator;

/**
 * The console: an operator whose messages are printed without colour codes.
 */
public class CraftConsoleCommandSender implements ConsoleCommandSender {
    private final CraftServer server;
    private final PermissibleBase perm = new PermissibleBase(new ServerOperator() {
        @Override
        public boolean isOp() {
            return true;
        }
    });

    public CraftConsoleCommandSender(CraftServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : ChatColor.stripColor(message).split("\n", -1)) {
            server.print(line);
        }
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        return perm.hasPermission(name);
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return perm.hasPermission(permission);
    }
}
