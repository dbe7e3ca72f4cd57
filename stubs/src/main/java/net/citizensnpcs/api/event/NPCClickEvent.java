/*
 * Stand-in for Citizens' net.citizensnpcs.api.event.NPCClickEvent: the common part of the NPC
 * click events, a player clicking an NPC.
 */
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A player clicked an NPC.
 */
public abstract class NPCClickEvent extends Event {

    /**
     * Not cancellable here, unlike Citizens' click events.
     */
    private final NPC npc;
    private final Player clicker;

    protected NPCClickEvent(NPC npc, Player clicker) {
        this.npc = npc;
        this.clicker = clicker;
    }

    /**
     * @return the NPC that was clicked
     */
    public NPC getNPC() {
        return npc;
    }

    /**
     * @return the player who clicked
     */
    public Player getClicker() {
        return clicker;
    }
}
