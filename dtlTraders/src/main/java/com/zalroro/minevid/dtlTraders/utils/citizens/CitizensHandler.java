package com.zalroro.minevid.dtlTraders.utils.citizens;

import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Bukkit;

/**
 * Provides further CitizensAPI integration
 *
 */
public class CitizensHandler {

    /**
     * Add a dtlTraders NPC trait to an NPC
     * @param id the ID of the NPC
     */
    public void addTrait(int id) {
        // Get the npc
        NPC npc = CitizensAPI.getNPCRegistry().getById(id);

        // Add a trader trait
        TraderTrait trait = new TraderTrait();
        // Throws NullPointerException when no NPC has this id; call isNPC first.
        npc.addTrait(trait);
    }

    /**
     * Add a dtlTraders NPC trait and attach a GUI to an NPC
     * @param id the ID of the NPC
     * @param shop the GUI to attach
     */
    public void addTraitAndShop(int id, TradeGUI shop) {
        // Add the trait
        addTrait(id);

        // Set the gui name
        CitizensAPI.getNPCRegistry().getById(id).getTrait(TraderTrait.class).setGUIName(shop.getShopName());

        // Save citizens!
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "citizens save");
    }

    /**
     * Returns if this ID is an NPC
     * @param id the NPC id
     * @return true if it is an NPC, false if not
     */
    public boolean isNPC(int id) {
        // The registry returns null for an unknown id, so this is the only check the other methods
        // rely on.
        return CitizensAPI.getNPCRegistry().getById(id) != null;
    }
}
