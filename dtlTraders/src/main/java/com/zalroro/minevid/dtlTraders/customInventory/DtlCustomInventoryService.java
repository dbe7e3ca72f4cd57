package com.zalroro.minevid.dtlTraders.customInventory;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Opens chest views of given contents and hands their clicks and their close to a listener. A
 * player has at most one such view; it is dropped when it closes, also when another view replaces
 * it, and the listener's onClose runs then.
 */
public class DtlCustomInventoryService implements Listener {

    /**
     * The view a player has open, with its listener.
     */
    private static class CustomInventory {
        private final Inventory inventory;
        private final DtlCustomInventoryListener listener;

        private CustomInventory(Inventory inventory, DtlCustomInventoryListener listener) {
            this.inventory = inventory;
            this.listener = listener;
        }
    }

    /**
     * Keyed by player, so each player has at most one entry; a later openInventory overwrites the
     * earlier one.
     */
    private Map<HumanEntity, CustomInventory> openInventories = new HashMap<>();

    public DtlCustomInventoryService(Main plugin) {
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Closes every open view, so each listener's onClose runs, and forgets them. The service stays
     * registered and usable, as Main.reload keeps using it.
     */
    public void onDisable() {
        // Iterates over a copy because each closeInventory fires the close handler, which removes
        // that player's entry from the map.
        for (HumanEntity player : new ArrayList<>(openInventories.keySet())) {
            player.closeInventory();
        }
        openInventories.clear();
    }

    /**
     * Open a chest view for a player
     * @param player The player the view is opened for
     * @param contents The items of the view; its length is the size, a multiple of 9
     * @param title The title of the view
     * @param listener Gets the clicks and the close of the view
     */
    public void openInventory(Player player, ItemStack[] contents, String title, DtlCustomInventoryListener listener) {
        Inventory inventory = Bukkit.createInventory(null, contents.length, title);
        inventory.setContents(contents);
        // Opening closes the view the player had, and its listener's onClose runs then, so the new
        // view is registered only afterwards.
        player.openInventory(inventory);
        openInventories.put(player, new CustomInventory(inventory, listener));
    }

    /**
     * Clicks in either inventory of the view go to the listener; the click is cancelled when the
     * listener returns true, and otherwise happens as usual. Clicks already cancelled (as in a trait
     * edit session) are not handed on.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInventoryClickEvent(InventoryClickEvent e) {
        CustomInventory custom = openInventories.get(e.getWhoClicked());
        if (custom == null) {
            return;
        }
        // Raw slots below the view's size are its own slots and higher ones are the player's
        // inventory; a negative raw slot (a click outside the window) counts as not top.
        boolean isTop = e.getRawSlot() >= 0 && e.getRawSlot() < custom.inventory.getSize();
        // getSlot is the index within the clicked inventory, so top and bottom can share a number;
        // isTop tells them apart.
        if (custom.listener.onClick(e.getCurrentItem(), e.getSlot(), isTop, ClickMethod.fromClickType(e.getClick()))) {
            e.setCancelled(true);
        }
    }

    /**
     * The listener only knows clicks, so a drag that touches the view's own slots is cancelled.
     */
    @EventHandler
    public void onInventoryDragEvent(InventoryDragEvent e) {
        CustomInventory custom = openInventories.get(e.getWhoClicked());
        if (custom == null) {
            return;
        }
        for (int rawSlot : e.getRawSlots()) {
            // A drag over the player's own inventory only is left alone; one slot in the view is
            // enough to cancel the whole drag.
            if (rawSlot < custom.inventory.getSize()) {
                e.setCancelled(true);
                return;
            }
        }
    }

    /**
     * The entry is dropped before onClose runs, so a view that onClose opens stays registered.
     */
    @EventHandler
    public void onInventoryCloseEvent(InventoryCloseEvent e) {
        CustomInventory custom = openInventories.get(e.getPlayer());
        // Only a close of the registered view ends the entry, so closing some other inventory
        // keeps it.
        if (custom == null || !custom.inventory.equals(e.getInventory())) {
            return;
        }
        openInventories.remove(e.getPlayer());
        custom.listener.onClose(custom.inventory.getContents());
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent e) {
        if (openInventories.containsKey(e.getPlayer())) {
            // Closing goes through the close handler, which drops the entry and runs onClose; the
            // remove below makes sure no entry outlives the player.
            e.getPlayer().closeInventory();
            openInventories.remove(e.getPlayer());
        }
    }
}
