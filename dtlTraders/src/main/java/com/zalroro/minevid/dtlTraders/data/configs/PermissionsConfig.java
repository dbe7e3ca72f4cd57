/*
 * Maps config keys to permission nodes and checks players against them. A check passes on the
 * admin wildcard, on the node itself, or on one category wildcard chosen by a substring of the
 * key. The constructor seeds the file through Config and then adds the commands.info entry if it
 * is absent. Nodes that no plugin registered are built on the fly, so lookups work for
 * unregistered nodes too.
 */
package com.zalroro.minevid.dtlTraders.data.configs;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;

public class PermissionsConfig extends Config {

    public PermissionsConfig(Main plugin, String name) {
        super(plugin, name, false);
        // Runs before anything calls get. The cached configuration is still unloaded, so the first
        // get parses the file with the added key.
        checkChanges();
    }

    private void checkChanges() {
        FileConfiguration fileConfig = YamlConfiguration.loadConfiguration(getFile());
        if (fileConfig == null) return;
        // Writes through a separate parse of the file, so only this key is added and the rest of
        // the file keeps its content.
        if (fileConfig.getString("commands.info") == null) {
            fileConfig.set("commands.info", "dtltraders.info");
            try {
                fileConfig.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the permissions config!");
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks if a player has a certain permission
     *
     * @param player The player to check the permission for
     * @param permissionKey The config key of the permission you want to check
     * @return true if the player has the permission false if not
     */

    public boolean hasPermission(Player player, String permissionKey) {
        Permission perm;
        // The config value is a node name, not the Permission itself. A registered Permission is
        // used when one exists. Otherwise a new, unregistered one is built; Bukkit gives such a
        // Permission the default of ops only, so non-op players need it set explicitly.
        if (Bukkit.getPluginManager().getPermission(get().getString(permissionKey)) == null) {
            perm = new Permission(get().getString(permissionKey));
        } else {
            perm = Bukkit.getPluginManager().getPermission(get().getString(permissionKey));
        }

        // Checked in every branch, so it grants every key.
        Permission adminWildcard;
        if (Bukkit.getPluginManager().getPermission(get().getString("wildcards.admin-wildcard")) == null) {
            adminWildcard = new Permission(get().getString("wildcards.admin-wildcard"));
        } else {
            adminWildcard = Bukkit.getPluginManager().getPermission(get().getString("wildcards.admin-wildcard"));
        }

        // Branches are tried in order shop, page, items. A key such as "shop.items.edit" therefore
        // takes only the shop branch and ignores the items wildcard.
        if (permissionKey.contains("shop")) {
            Permission shopWildcard;
            if (Bukkit.getPluginManager().getPermission(get().getString("wildcards.shop-wildcard")) == null) {
                shopWildcard = new Permission(get().getString("wildcards.shop-wildcard"));
            } else {
                shopWildcard = Bukkit.getPluginManager().getPermission(get().getString("wildcards.shop-wildcard"));
            }

            return (player.hasPermission(adminWildcard)
                    || player.hasPermission(shopWildcard)
                    || player.hasPermission(perm));
        } else if (permissionKey.contains("page")) {
            Permission pageWildcard;
            if (Bukkit.getPluginManager().getPermission(get().getString("wildcards.page-wildcard")) == null) {
                pageWildcard = new Permission(get().getString("wildcards.page-wildcard"));
            } else {
                pageWildcard = Bukkit.getPluginManager().getPermission(get().getString("wildcards.page-wildcard"));
            }

            return player.hasPermission(adminWildcard)
                    || player.hasPermission(pageWildcard)
                    || player.hasPermission(perm);
        } else if (permissionKey.contains("items")) {
            Permission itemsWildcard;
            if (Bukkit.getPluginManager().getPermission(get().getString("wildcards.items-wildcard")) == null) {
                itemsWildcard = new Permission(get().getString("wildcards.items-wildcard"));
            } else {
                itemsWildcard = Bukkit.getPluginManager().getPermission(get().getString("wildcards.items-wildcard"));
            }

            return player.hasPermission(adminWildcard)
                    || player.hasPermission(itemsWildcard)
                    || player.hasPermission(perm);
        }

        // Keys matching no category accept only the admin wildcard or the node itself.
        return player.hasPermission(adminWildcard)
                    || player.hasPermission(perm);
    }
}
