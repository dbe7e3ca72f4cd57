/*
 * Stand-in for the Bukkit API: org.bukkit.command.Command.
 */
package org.bukkit.command;

import org.bukkit.ChatColor;

/**
 * A command with its name, usage and permission.
 */
public abstract class Command {
    private final String name;
    private String usageMessage;
    private String permission;
    private String permissionMessage;

    /**
     * Unlike Bukkit's Command, this stub keeps no description, aliases or label and declares no
     * abstract execute method, so a subclass need not supply one.
     */
    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
    }

    public String getUsage() {
        return usageMessage;
    }

    public Command setUsage(String usage) {
        this.usageMessage = usage == null ? "" : usage;
        return this;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public Command setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
        return this;
    }

    /**
     * Checks the command's permission and tells the sender when it is missing.
     * @return whether the sender may run the command
     */
    public boolean testPermission(CommandSender target) {
        if (permission == null || permission.length() == 0) {
            return true;
        }
        for (String p : permission.split(";")) {
            if (target.hasPermission(p)) {
                return true;
            }
        }
        if (permissionMessage == null) {
            target.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command. "
                    + "Please contact the server administrators if you believe that this is in error.");
        } else if (permissionMessage.length() != 0) {
            for (String line : permissionMessage.replace("<permission>", permission).split("\n")) {
                target.sendMessage(line);
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return getClass().getName() + '(' + name + ')';
    }
}
