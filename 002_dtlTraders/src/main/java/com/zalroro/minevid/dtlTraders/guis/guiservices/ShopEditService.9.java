package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ShopEditService {

	private static final String NEED_PREMIUM_MESSAGE = Utils.PREFIX + ChatColor.RED + "Unlock this feature with dtlTradersPlus!";
	private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<>()));

	private static final InventoryItem GENERAL_EDIT_ITEM_TYPE = new InventoryItem(1, 0, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(ChatColor.GOLD + "Change the item type")));
	private static final InventoryItem ISTR_EDIT_ITEM_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange item permission", Arrays.asList(ChatColor.GOLD + "Change the item permission")));
	private static final InventoryItem ISTR_EDIT_BROADCAST_MESSAGE = new InventoryItem(7, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange broadcast message", Arrays.asList(ChatColor.GOLD + "Change the broadcast message")));

	private static final InventoryItem ISTR_EDIT_ITEM_VIEW = new InventoryItem(1, 2, Utils.createItem("ender_eye", 1, 0, "&bChange item view", Arrays.asList(ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD + "that will be shown", ChatColor.GOLD + "in the shop!")));
	private static final InventoryItem ISTR_TOGGLE_LOGGING = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item")));

	private static final InventoryItem ISTR_EDIT_TRADE_PRICE = new InventoryItem(0, 4, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bChange trade price", Arrays.asList(ChatColor.GOLD + "Change the price of this trade")));
	private static final InventoryItem ISTR_EDIT_OBTAINABLE_ITEMS = new InventoryItem(1, 4, Utils.createItem(Material.GOLD_BLOCK, 1, 0, "&bChange obtainable items", Arrays.asList(ChatColor.GOLD + "Change the obtainable items of the item.")));
	private static final InventoryItem ISTR_EDIT_NEEDED_ITEMS = new InventoryItem(2, 4, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "&bChange needed items", Arrays.asList(ChatColor.GOLD + "Change the needed items of the item.")));

	private static final InventoryItem ISTR_EDIT_TRADE_LIMIT = new InventoryItem(4, 4, Utils.createItem(Material.MELON_SEEDS, 1, 0, "&bTrade limit", Arrays.asList(ChatColor.GOLD + "Change how many times a player", ChatColor.GRAY + "can trade this item.")));
	private static final InventoryItem ISTR_EDIT_TRADE_LIMIT_RESET = new InventoryItem(5, 4, Utils.createItem("CLOCK", 1, 0, "&bLimit reset time", Arrays.asList(ChatColor.GOLD + "After how many time this limit gets reset.")));
	private static final InventoryItem ISTR_EDIT_COMMANDS_ON_BUY = new InventoryItem(7, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bChange commands on buy/sell", Arrays.asList(ChatColor.GOLD + "Change which commands", ChatColor.GOLD + "to execute on buy/sell")));

	private final Main plugin;

	// Opens the settings menu of a trade item and handles the clicks made in it.
	private void editItemSettings_trade(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, TradeGUIItem guiItem, int guiSlot) {
		int amountRows = 6;

		// 6 rows of 9 give a 54-slot array. Buttons place themselves into it with insert(). Slots
		// left null stay empty.
		ItemStack[] invContents = new ItemStack[9 * amountRows];

		InventoryItem BACK_ITEM = Utils.generateUtilButton(6, BACK);
		BACK_ITEM.insert(invContents);

		ii_addToLore(GENERAL_EDIT_ITEM_TYPE, ChatColor.GRAY + "Current type: " + ChatColor.YELLOW + guiItem.getType(), 0).insert(invContents);

		ii_premium(ii_addToLore(ISTR_EDIT_ITEM_PERMISSION, ChatColor.GRAY + "Current permission: " + ChatColor.YELLOW + guiItem.getPermission(), 0)).insert(invContents);
		ii_updateSelectedIf(ISTR_TOGGLE_BROADCAST_MESSAGE, guiItem.isBroadcastMessageEnabled()).insert(invContents);
		ISTR_EDIT_BROADCAST_MESSAGE.insert(invContents);

		ii_updateSelectedIf(ISTR_TOGGLE_DROP_ON_FULL_INV, guiItem.isDropItemOnFullInventoryEnabled()).insert(invContents);
		ii_updateSelectedIf(ISTR_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER, guiItem.isSellAllWhenNotEnoughItemsEnabled()).insert(invContents);

		ii_premium(ii_updateSelectedIf(ISTR_TOGGLE_LOGGING, guiItem.isLoggingEnabled())).insert(invContents);

		ii_addToLore(ISTR_EDIT_TRADE_PRICE, ChatColor.WHITE + "Current trade price: " + ChatColor.GREEN + Utils.formatPrice(guiItem.getTradePrice()), 0).insert(invContents);
		ii_addToLore(ISTR_EDIT_OBTAINABLE_ITEMS, ChatColor.WHITE + "Current obtainable items: ", 0);
		// A null item list skips the listing entirely, and null entries inside it are skipped one
		// by one.
		if (guiItem.getObtainableItems() != null) {
			for (ItemStack is : guiItem.getObtainableItems()) {
				if (is != null) {
					ii_addToLore(ISTR_EDIT_OBTAINABLE_ITEMS, ChatColor.GREEN + Utils.getItemName(is), 0);
				}
			}
		}
		ISTR_EDIT_OBTAINABLE_ITEMS.insert(invContents);
		ii_addToLore(ISTR_EDIT_NEEDED_ITEMS, ChatColor.WHITE + "Current needed items: ", 0);
		if (guiItem.getNeededItems() != null) {
			for (ItemStack is : guiItem.getNeededItems()) {
				if (is != null) {
					ii_addToLore(ISTR_EDIT_NEEDED_ITEMS, ChatColor.GREEN + Utils.getItemName(is), 0);
				}
			}
		}
		ISTR_EDIT_NEEDED_ITEMS.insert(invContents);

		ISTR_EDIT_ITEM_VIEW.insert(invContents);

		// Without a trade limit the lore shows "none" instead of the stored value.
		ii_addToLore(ISTR_EDIT_TRADE_LIMIT, ChatColor.WHITE + "Current trade limit: " + ChatColor.GREEN + (guiItem.hasTradeLimit() ? guiItem.getTradeLimit() : "none"), 0).insert(invContents);
		// The reset time is shown in seconds as stored, for example "8h" typed earlier shows as
		// its converted number of seconds.
		ii_addToLore(ISTR_EDIT_TRADE_LIMIT_RESET, ChatColor.WHITE + "Current reset time: " + ChatColor.GREEN + (guiItem.hasLimitResetSeconds() ? guiItem.getLimitResetSeconds() + " seconds" : "none"), 0).insert(invContents);
		ii_premium(ISTR_EDIT_COMMANDS_ON_BUY).insert(invContents);

		ii_updateSelectedIf(ISTR_TOGGLE_CLOSE_AFTER_PURCHASE, guiItem.isCloseAfterPurchase()).insert(invContents);

		// The buttons' positions from insert() are the same ones isSlot() checks in onClick, so a
		// click maps back to its button.
		plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener() {

			@Override
			public void onClose(ItemStack[] contents) {
			}

			@Override
			public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
				// Clicks in the player's own inventory do nothing. Every path in this listener
				// returns true.
				if (!clickedInGUI) {
					return true;
				}
				if (BACK_ITEM.isSlot(slot)) {
					// Leaving returns to the page's contents editor with the same list and page
					// positions. Settings were already saved on each change.
					editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode);
				} else if (GENERAL_EDIT_ITEM_TYPE.isSlot(slot)) {
					editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ISTR_EDIT_ITEM_PERMISSION.isSlot(slot)) {
					// Premium-only buttons just send the unlock message. No state changes and the
					// menu stays open.
					player.sendMessage(NEED_PREMIUM_MESSAGE);
				} else if (ISTR_TOGGLE_BROADCAST_MESSAGE.isSlot(slot)) {
					// Each toggle flips one flag, saves the whole shop, then rebuilds this menu so
					// lore and selection show the new state.
					guiItem.setBroadcastMessageEnabled(!guiItem.isBroadcastMessageEnabled());
					plugin.getGuiListService().saveGUI(shop);
					editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ISTR_EDIT_BROADCAST_MESSAGE.isSlot(slot)) {
					// A one-element array lets the lambdas share the typed text, since locals they
					// capture must be effectively final. It stays null when the anvil closes
					// without completing, which onClose treats as a cancel.
					final String[] response = new String[1];
					plugin.getTextInputService().openTextGUI(player, "messageHere")
							.onComplete((pl, text) -> {
								response[0] = text;
								return AnvilGUI.Response.close();
							})
							.onClose(pl -> {
								if (response[0] == null) {
									// On cancel the menu reopens one tick (1L) later, not inside
									// the close callback, so it opens after the anvil has finished
									// closing. The setting is left unchanged.
									Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {

										@Override
										public void run() {
											editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
										}
									}, 1L);
									return;
								}
								// The stored message has '&' codes turned into colours. The
								// confirmation below echoes the raw typed text.
								guiItem.setMessageToBroadcast(ChatColor.translateAlternateColorCodes('&', response[0]));

								Utils.sendPlayerMessage(player, "Items.broadcast-message-changed", "%message", response[0]);
								plugin.getGuiListService().saveGUI(shop);
								editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
							}).open(player);
				} else if (ISTR_EDIT_ITEM_VIEW.isSlot(slot)) {
					editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ISTR_TOGGLE_DROP_ON_FULL_INV.isSlot(slot)) {
					guiItem.setDropItemOnFullInventory(!guiItem.isDropItemOnFullInventoryEnabled());
					plugin.getGuiListService().saveGUI(shop);
					editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ISTR_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER.isSlot(slot)) {
					guiItem.setSellAllWhenNotEnoughItems(!guiItem.isSellAllWhenNotEnoughItemsEnabled());
					plugin.getGuiListService().saveGUI(shop);
					editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ISTR_TOGGLE_LOGGING.isSlot(slot)) {
					player.sendMessage(NEED_PREMIUM_MESSAGE);
				} else if (ISTR_EDIT_TRADE_PRICE.isSlot(slot)) {
					editTradePrice(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ISTR_EDIT_OBTAINABLE_ITEMS.isSlot(slot)) {
					editTradeItems(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, "obtainable");
				} else if (ISTR_EDIT_NEEDED_ITEMS.isSlot(slot)) {
					editTradeItems(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, "needed");
				} else if (ISTR_EDIT_TRADE_LIMIT.isSlot(slot)) {
					// Same completion and cancel pattern as the broadcast message input. Here the
					// text is parsed as an integer limit.
					final String[] response = new String[1];
					plugin.getTextInputService().openTextGUI(player, "9000")
							.onComplete((pl, text) -> {
								response[0] = text;
								return AnvilGUI.Response.close();
							})
							.onClose(pl -> {
								if (response[0] == null) {
									Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {

										@Override
										public void run() {
											editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
										}
									}, 1L);
									return;
								}
								// -1 means no limit; unparsable input also falls back to it
								int limit = -1;
								try {
									limit = Integer.parseInt(response[0]);
									if (limit < -1) {
										limit = -1;
									}
								} catch (NumberFormatException e) {
								}
								// Whatever was typed, a limit is always stored, saved and
								// confirmed to the player.
								guiItem.setTradeLimit(limit);
								plugin.getGuiListService().saveGUI(shop);
								Utils.sendPlayerMessage(player, "Items.trade-limit-changed", "%limit%", String.valueOf(limit));
								editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
							}).open(player);
				} else if (ISTR_EDIT_TRADE_LIMIT_RESET.isSlot(slot)) {
					// Same completion and cancel pattern, but the text goes to Utils.parseTime,
					// which returns -1 for input it cannot read.
					final String[] response = new String[1];
					plugin.getTextInputService().openTextGUI(player, "8h")
							.onComplete((pl, text) -> {
								response[0] = text;
								return AnvilGUI.Response.close();
							})
							.onClose(pl -> {
								if (response[0] == null) {
									Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {

										@Override
										public void run() {
											editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
										}
									}, 1L);
									return;
								}
								int seconds = Utils.parseTime(response[0]);
								// On a bad time format the player gets an error and the inventory
								// is closed. The menu is not reopened and the stored reset time is
								// kept.
								if (seconds == -1) {
									Utils.sendPlayerMessage(player, "Errors.invalid-time-format");
									player.closeInventory();
									return;
								}
								guiItem.setLimitResetSeconds(seconds);
								plugin.getGuiListService().saveGUI(shop);
								Utils.sendPlayerMessage(player, "Items.trade-limit-time-changed", "%limit-time%", String.valueOf(seconds));
								editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
							}).open(player);
				} else if (ISTR_EDIT_COMMANDS_ON_BUY.isSlot(slot)) {
					player.sendMessage(NEED_PREMIUM_MESSAGE);
				} else if (ISTR_TOGGLE_CLOSE_AFTER_PURCHASE.isSlot(slot)) {
					guiItem.setCloseAfterPurchase(!guiItem.isCloseAfterPurchase());
					plugin.getGuiListService().saveGUI(shop);
					editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				}
				return true;
			}
		});
	}
}
