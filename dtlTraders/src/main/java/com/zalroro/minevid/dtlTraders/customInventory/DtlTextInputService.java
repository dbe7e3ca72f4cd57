package com.zalroro.minevid.dtlTraders.customInventory;

import com.zalroro.minevid.dtlTraders.Main;

import java.util.ArrayList;
import java.util.List;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Tracks players who have a text input GUI open. A player's entry is dropped when their inventory
 * closes or they quit.
 */
public class DtlTextInputService implements Listener {
    private final Main plugin;

    /**
     * A list, so opening twice adds the player twice, and one close event removes only one of
     * those entries.
     */
    private List<Player> inInv = new ArrayList<>();

    public DtlTextInputService(Main plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void onDisable() {
        for (Player p : inInv) {
            p.closeInventory();
        }
        inInv.clear();
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent e) {
        if (inInv.contains(e.getPlayer())) {
            e.getPlayer().closeInventory();
            inInv.remove(e.getPlayer());
        }
    }

    @EventHandler
    public void onInventoryCloseEvent(InventoryCloseEvent e) {
        inInv.remove(e.getPlayer());
    }

    /**
     * Create a text input GUI builder
     * @param player The player the GUI is opened for
     * @param placeholder The text the input starts with
     * @return The GUI builder preset with the plugin and text
     */
    public AnvilGUI.Builder openTextGUI(Player player, String placeholder) {
        // The player is recorded before the GUI exists; the caller still has to finish the builder
        // and open it.
        inInv.add(player);
        return new AnvilGUI.Builder().plugin(plugin).text(placeholder);
    }

    /**
     * Check if a player is in an input inventory
     * @param player The player that has to be checked
     * @return If the player is in an inventory
     */
    public boolean isInInv(Player player) {
        return inInv.contains(player);
    }
}
