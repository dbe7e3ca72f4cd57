package com.zalroro.minevid.dtlTraders.guis;

import com.zalroro.minevid.dtlTraders.Main;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Keeps the session of every player who has a GUI open and routes the clicks in that view to the
 * GUI. A player has at most one session; it ends when the view closes, also when another view
 * replaces it, or when the player quits.
 */
public class GuiService implements Listener
{
    /**
     * Keyed by player, so a player has at most one session, and startSession for a player who
     * already has one replaces it.
     */
    private Map<HumanEntity, GUISession> sessions = new HashMap<>();

    public GuiService(Main plugin)
    {
        // Registration happens in the constructor, so each instance created adds its own set of
        // handlers.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Gets the session of the GUI a player is viewing.
     * @param player The player
     * @return The session, or null if the player has no GUI open
     */
    GUISession getSession(HumanEntity player)
    {
        return sessions.get(player);
    }

    /**
     * Registers a session whose view has just been opened.
     */
    void startSession(GUISession session)
    {
        sessions.put(session.getPlayer(), session);
    }

    /**
     * Every click of a player with a GUI open is cancelled, so nothing moves in or out of the view.
     * Only clicks on the top inventory's slots reach the GUI, and only those not already cancelled
     * (as in a trait edit session).
     */
    @EventHandler(ignoreCancelled = true)
    public void onInventoryClickEvent(InventoryClickEvent e)
    {
        GUISession session = sessions.get(e.getWhoClicked());
        if ( session == null )
            return;

        e.setCancelled(true);
        // Raw slots below the top inventory's size are the GUI's own slots. Higher ones are the
        // player's inventory, and clicks outside the window are negative.
        if ( e.getRawSlot() < 0 || e.getRawSlot() >= e.getView().getTopInventory().getSize() )
            return;

        session.getGUI().onClick(session, e.getRawSlot(), ClickMethod.fromClickType(e.getClick()));
    }

    @EventHandler
    public void onInventoryDragEvent(InventoryDragEvent e)
    {
        // The whole drag is cancelled, since one drag can spread items across both inventories.
        if ( sessions.containsKey(e.getWhoClicked()) )
            e.setCancelled(true);
    }

    @EventHandler
    public void onInventoryCloseEvent(InventoryCloseEvent e)
    {
        // Removing a player who has no session does nothing.
        sessions.remove(e.getPlayer());
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent e)
    {
        sessions.remove(e.getPlayer());
    }
}
