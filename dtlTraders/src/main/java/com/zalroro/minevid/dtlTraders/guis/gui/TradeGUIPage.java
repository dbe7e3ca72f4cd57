/*
 * Holds one shop page as three slot arrays of equal length, one each for buy, sell and trade. The
 * session's shopMode picks the array both when generateInventory builds the Bukkit inventory and
 * when onClick passes a click to the item in that slot. fromConfig and toConfig map each filled
 * slot i to an item-i key under buy-items, sell-items or trade-items, and setSize resizes all
 * three arrays together so their length keeps matching size.
 */
package com.zalroro.minevid.dtlTraders.guis.gui;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;

public class TradeGUIPage {

	private TradeGUI parent;
	private String pageName = "";
	private String pagePermission = "none";
	/**
	 * Slot count, equal to each array's length; fromConfig and setSize keep it a multiple of 9.
	 */
	private int size;
	private AGUIItem[] buyItems, sellItems, tradeItems;

	/**
	 * The arrays are kept by reference, not copied, and all three must already be size long.
	 */
	public TradeGUIPage(TradeGUI parent, int size, AGUIItem[] buyItems, AGUIItem[] sellItems, AGUIItem[] tradeItems, String pageName, String pagePermission) {
		if (buyItems.length != size || sellItems.length != size || tradeItems.length != size)
			throw new IllegalArgumentException("Inventory size mismatch!");
		this.parent = parent;
		this.size = size;
		this.buyItems = buyItems;
		this.sellItems = sellItems;
		this.tradeItems = tradeItems;
		this.pageName = pageName;
		this.pagePermission = pagePermission;
	}

	/**
	 * Only for fromConfig, which sets every field itself.
	 */
	private TradeGUIPage() {
	}
	
	public static TradeGUIPage fromConfig(Main plugin, TradeGUI parent, ConfigurationSection conf, boolean isOldVersion) {
		TradeGUIPage page = new TradeGUIPage();
		page.parent = parent;
		int size = conf.getInt("size");
		// Bukkit chest inventories need a multiple of 9, so a saved size of 30 is replaced by 27.
		if (size % 9 != 0) {
			Utils.sendConsoleMessage(ChatColor.RED + "GUI page size not divisible by 9! Defaulting to 27.");
			size = 27;
		}
		page.size = size;
		AGUIItem[] buyItems = new AGUIItem[size];
		AGUIItem[] sellItems = new AGUIItem[size];
		AGUIItem[] tradeItems = new AGUIItem[size];
		// Only item-0 to item-(size - 1) are read, so items saved at higher slots are ignored.
		for (int i = 0; i < size; i++) {
			if (conf.contains("buy-items.item-" + i)) {
				buyItems[i] = AGUIItem.fromConfig(plugin, page, conf.getConfigurationSection("buy-items.item-" + i), isOldVersion);
			}
			if (conf.contains("sell-items.item-" + i)) {
				sellItems[i] = AGUIItem.fromConfig(plugin, page, conf.getConfigurationSection("sell-items.item-" + i), isOldVersion);
			}
			if (conf.contains("trade-items.item-" + i)) {
				tradeItems[i] = AGUIItem.fromConfig(plugin, page, conf.getConfigurationSection("trade-items.item-" + i), isOldVersion);
			}
		}
		page.buyItems = buyItems;
		page.sellItems = sellItems;
		page.tradeItems = tradeItems;
		String pageName = conf.getString("page-name");
		if (pageName != null) {
			pageName = ChatColor.translateAlternateColorCodes('&', pageName);
		} else {
			pageName = "";
		}
		page.pageName = pageName;
		// A missing permission is saved back as empty along with every other field, so the section
		// gains the key; this must come after the arrays are set, since toConfig walks all three.
		if (conf.getString("page-permission") == null) {
			page.pagePermission = "";
			page.toConfig(conf);
		} else {
			page.pagePermission = conf.getString("page-permission");
		}
		return page;
	}

	/**
	 * An empty slot ignores the click; a filled one gets the session, so it can see the mode and
	 * the editing flag.
	 */
	protected void onClick(TradeGUISession session, int slot, ClickMethod clickMethod) {
		if (slot < 0 || slot >= size)
			throw new IllegalArgumentException("Slot out of bounds!");
		AGUIItem[] items = getItems(session.shopMode);
		if (items[slot] != null) {
			items[slot].onClick(session, slot, clickMethod);
		}
	}

	public Inventory generateInventory(TradeGUISession session, String title) {
		// The inventory has no holder, and each item draws its display stack from the session, so
		// one item can look different per session.
		Inventory inv = Bukkit.createInventory(null, size, title);
		AGUIItem[] items = getItems(session.shopMode);
		for (int slot = 0; slot < items.length; slot++) {
			if (items[slot] != null) {
				inv.setItem(slot, items[slot].getDisplayItem(session));
			}
		}
		return inv;
	}

	public TradeGUI getParent() {
		return parent;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Copies the first min(old, new) slots into fresh arrays: shrinking 54 to 27 keeps slots 0 to
	 * 26 and drops the rest, and growing leaves the new slots empty; a bad size throws before
	 * anything changes.
	 */
	public void setSize(int newSize) {
		if (newSize % 9 != 0)
			throw new IllegalArgumentException("Size must be divisible by 9!");
		AGUIItem[] newBuyItems = new AGUIItem[newSize];
		AGUIItem[] newSellItems = new AGUIItem[newSize];
		AGUIItem[] newTradeItems = new AGUIItem[newSize];
		for (int i = 0; i < Math.min(newSize, size); i++) {
			newBuyItems[i] = buyItems[i];
			newSellItems[i] = sellItems[i];
			newTradeItems[i] = tradeItems[i];
		}
		this.size = newSize;
		this.buyItems = newBuyItems;
		this.sellItems = newSellItems;
		this.tradeItems = newTradeItems;
	}

	/**
	 * Returns the live array, so writes into it change the page; an unknown mode gives null.
	 */
	public AGUIItem[] getItems(String shopMode) {
		switch (shopMode) {
		case "buy":
			return buyItems;
		case "sell":
			return sellItems;
		case "trade":
			return tradeItems;
		default:
			return null;
		}
	}
	
	/**
	 * Length is checked before the mode, so a right-length array with an unknown mode is dropped
	 * without error.
	 */
	public void setItems(AGUIItem[] items, String shopMode) {
		if (items.length != size)
			throw new IllegalArgumentException("Invalid array length!");
		switch (shopMode) {
		case "buy":
			this.buyItems = items;
			break;
		case "sell":
			this.sellItems = items;
			break;
		case "trade":
			this.tradeItems = items;
			break;
		default:
			break;
		}
	}
	
	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getPagePermission() {
		return pagePermission;
	}

	public void setPagePermission(String pagePermission) {
		this.pagePermission = pagePermission;
	}

	public void toConfig(ConfigurationSection conf) {
		conf.set("size", size);
		// Section-sign codes become & codes again for the file.
		conf.set("page-name", pageName.replace("\u00a7", "&"));
		// A null or empty permission is saved as an empty string; only filled slots get item
		// sections.
		if (pagePermission != null && !pagePermission.isEmpty())
			conf.set("page-permission", pagePermission);
		else
			conf.set("page-permission", "");
		for (int slot = 0; slot < size; slot++) {
			if (buyItems[slot] != null) buyItems[slot].toConfig(conf.createSection("buy-items.item-" + slot));
			if (sellItems[slot] != null) sellItems[slot].toConfig(conf.createSection("sell-items.item-" + slot));
			if (tradeItems[slot] != null) tradeItems[slot].toConfig(conf.createSection("trade-items.item-" + slot));
		}
	}

}
