/*
 * Stand-in for the Bukkit API: org.bukkit.event.server.ServerLoadEvent, called once the server has
 * enabled all plug-ins at start (the stand-in Citizens loads its NPCs then).
 */
package org.bukkit.event.server;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * The server has started and every plug-in is enabled.
 */
public class ServerLoadEvent extends Event {

    /**
     * No LoadType here, unlike Bukkit.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
