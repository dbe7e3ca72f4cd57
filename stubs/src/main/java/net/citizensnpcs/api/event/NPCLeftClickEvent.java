/*
 * Stand-in for Citizens' net.citizensnpcs.api.event.NPCLeftClickEvent: a player left-clicked an
 * NPC.
 */
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * A player left-clicked an NPC.
 */
public class NPCLeftClickEvent extends NPCClickEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public NPCLeftClickEvent(NPC npc, Player clicker) {
        super(npc, clicker);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
