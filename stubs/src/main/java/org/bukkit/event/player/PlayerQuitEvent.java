/*
 * Stand-in for the Bukkit API: org.bukkit.event.player.PlayerQuitEvent.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * A player is leaving; the quit message is shown unless set to null.
 */
public class PlayerQuitEvent extends PlayerEvent {
    private String quitMessage;

    public PlayerQuitEvent(Player who, String quitMessage) {
        super(who);
        this.quitMessage = quitMessage;
    }

    /**
     * No setter here, unlike Bukkit's setQuitMessage.
     */
    public String getQuitMessage() {
        return quitMessage;
    }

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
