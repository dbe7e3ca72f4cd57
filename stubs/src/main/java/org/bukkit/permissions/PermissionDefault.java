/*
 * Stand-in for the Bukkit API: org.bukkit.permissions.PermissionDefault.
 */
package org.bukkit.permissions;

/**
 * Who has a permission that is not set explicitly.
 */
public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    /**
     * @param op whether the permissible is an operator
     * @return whether it has the permission by default
     */
    public boolean getValue(boolean op) {
        switch (this) {
        case TRUE:
            return true;
        case FALSE:
            return false;
        case OP:
            return op;
        default:
            return !op;
        }
    }

    /**
     * @param value a plugin.yml value: true, false, op, notop, !op, not op, isop...
     * @return the default, or null for an unknown value
     */
    public static PermissionDefault getByName(String value) {
        String name = value.toLowerCase(java.util.Locale.ENGLISH).replaceAll("[^a-z!]", "");
        if (name.equals("true")) {
            return TRUE;
        }
        if (name.equals("false")) {
            return FALSE;
        }
        if (name.equals("op") || name.equals("isop") || name.equals("operator") || name.equals("isoperator")
                || name.equals("admin") || name.equals("isadmin")) {
            return OP;
        }
        if (name.equals("!op") || name.equals("notop") || name.equals("!operator") || name.equals("notoperator")
                || name.equals("!admin") || name.equals("notadmin")) {
            return NOT_OP;
        }
        return null;
    }
}
