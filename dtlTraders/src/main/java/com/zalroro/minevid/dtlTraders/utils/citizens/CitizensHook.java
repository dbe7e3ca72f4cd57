/*
 * Connects the plugin to Citizens. Constructing it stores the plugin and the hook in static
 * fields, then registers TraderTrait. openGUISelectGUI opens the shop selector limited to
 * TradeGUI, and the chosen shop's name is written onto the given trait.
 */
package com.zalroro.minevid.dtlTraders.utils.citizens;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.guiservices.ShopEditService;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.trait.TraitInfo;

import org.bukkit.entity.Player;

/**
 * Class that represents the dtlTraders citizens hook.
 *
 */

public class CitizensHook {

    /**
     * TraderTrait's no-arg constructor reads these two fields. This constructor sets them before
     * it registers the trait, so traits created afterwards find them.
     */
    protected static Main pluginInstance;
    protected static CitizensHook hookInstance;
    private final Main plugin;

    public CitizensHook(Main plugin) {
        CitizensHook.pluginInstance = plugin;
        this.plugin = plugin;

        hookInstance = this;

        CitizensAPI.getTraitFactory().registerTrait(TraitInfo.create(TraderTrait.class));
    }

    public void openGUISelectGUI(Player player, TraderTrait trait) {
        this.plugin.getShopEditService().selectShop(player, 0, new ShopEditService.GUICallback() {

            @Override
            public void callback(String guiName, AGUI gui) {
                // The player is told about the link and the trait's name is set only when this
                // callback runs, so the NPC keeps its old shop until one is chosen.
                Utils.sendPlayerMessage(player, "NPC.gui-link", "%shop%", guiName);

                trait.setGUIName(guiName);
            }

        }, TradeGUI.class);
    }
}
