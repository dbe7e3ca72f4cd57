/*
 * Extends the base session with the shop mode that TradeGUI and TradeGUIPage read to pick item
 * arrays, and a flag marking editor previews.
 */
package com.zalroro.minevid.dtlTraders.guis.gui;

import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.GUISession;

import org.bukkit.entity.Player;

public class TradeGUISession extends GUISession {

	public boolean isEditing;
	public String shopMode;
	
	public TradeGUISession(Player player, AGUI gui, int pageIndex, String shopMode) {
		super(player, gui, pageIndex);
		this.shopMode = shopMode;
		this.isEditing = false;
	}

}
