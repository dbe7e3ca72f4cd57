package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommand;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Builds the editing menus and anvil text prompts for a shop item. Each change is saved at once
 * and the menu is reopened to show it.
 */
public class ShopEditService {

	private static final String NEED_PREMIUM_MESSAGE = Utils.PREFIX + ChatColor.RED + "Unlock this feature with dtlTradersPlus!";
	private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<>()));

	// Updates item price
	private void editItemPrice(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot) {
		// A one-element array lets the anvil callbacks hand the typed text to the close handler,
		// which sees null when the prompt was closed without completing.
		String[] response = new String[1];

		// The prompt is prefilled with the current price. The item must be a TradableGUIItem or a
		// CommandsGUIItem, as every other type goes down the CommandsGUIItem cast.
		plugin.getTextInputService().openTextGUI(player, guiItem instanceof TradableGUIItem? String.valueOf(((TradableGUIItem) guiItem).getTradePrice()): String.valueOf(((CommandsGUIItem) guiItem).getTradePrice()))
			.onComplete((pl, text) -> {
				response[0] = text;
				return AnvilGUI.Response.close();
			})
			.onClose((pl) -> {
				if (response[0] == null) {
					// The settings menu is reopened one tick later so it opens after the anvil has
					// finished closing; the other paths reopen it at once.
					Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
						@Override
						public void run() {
							if (guiItem instanceof TradableGUIItem) editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
							else editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
						}
					}, 1);
					return;
				}

				String pizza = response[0];
				// Commas become dots, so "2,5" parses as 2.5.
				pizza = pizza.replace(",", ".");

				StringBuilder sb = new StringBuilder();
				for (Character chr: pizza.toCharArray()) {
					sb.append(chr);
				}

				double newPrice;
				try {
					sb.toString();
					// Double.parseDouble ignores leading and trailing whitespace and accepts
					// exponent forms, so " 1e3" gives 1000.0.
					newPrice = Double.parseDouble(sb.toString());
					// Only negative values are rejected; zero is accepted as a price.
					if (newPrice < 0) {
						Utils.sendPlayerMessage(player, "Errors.negative-price");

						if (guiItem instanceof TradableGUIItem) editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
						else editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);

						return;
					}
				} catch (NumberFormatException e) {
					// The error message echoes the raw input, before commas were replaced.
					Utils.sendPlayerMessage(player, "Errors.invalid-price", "%input%", response[0]);
					e.printStackTrace();

					if (guiItem instanceof TradableGUIItem) editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
					else editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);

					return;
				}

				// The new price is saved before the settings menu is reopened, so the menu shows
				// the stored value.
				if (guiItem instanceof TradableGUIItem) {
					((TradableGUIItem) guiItem).setTradePrice(newPrice);
					plugin.getGuiListService().saveGUI(shop);
					editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
				} else {
					((CommandsGUIItem) guiItem).setTradePrice(newPrice);
					plugin.getGuiListService().saveGUI(shop);
					editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
				}
			})
			.open(player);
	}

	/**
	 * This only closes the player's inventory.
	 */
	private void editCommandsOnBuyOrSellOrTrade_selectCommand(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode,
															  AGUIItem guiItem, int guiSlot, int commandsPageIndex) {
		player.closeInventory();
	}

	/**
	 * This only closes the player's inventory.
	 */
	private void editCommandsOnBuyOrSellOrTrade_editCommand(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode,
															AGUIItem guiItem, int guiSlot, int commandsPageIndex, ItemCommand itemCmd) {
		player.closeInventory();
	}

	private static InventoryItem ETIV_PREVIEW_ITEM;
	private static final InventoryItem ETIV_EDIT_ITEM_NAME = new InventoryItem(4, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop.")));
	private static final InventoryItem ETIV_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description", Arrays.asList(ChatColor.GOLD + "Change the description")));
	private static final InventoryItem ETIV_TOGGLE_SHOW_DESCRIPTION = new InventoryItem(6, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description", Arrays.asList(ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore.")));

	private static final InventoryItem ETIV_TOGGLE_SHOW_PRICE = new InventoryItem(3, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show price", Arrays.asList(ChatColor.GOLD + "When this is active the price/reward", ChatColor.GOLD + "will show in the item's lore.")));
	private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_PRICE = new InventoryItem(4, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount price", Arrays.asList(ChatColor.GOLD + "When this is active the discount price", ChatColor.GOLD + "will show in the item's lore.")));
	private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_START = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount start", Arrays.asList(ChatColor.GOLD + "When this is active the discount start", ChatColor.GOLD + "will show in the item's lore.")));
	private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_END = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount end", Arrays.asList(ChatColor.GOLD + "When this is active the discount end", ChatColor.GOLD + "will show in the item's lore.")));

	private static final InventoryItem ETIV_TOGGLE_SHOW_LORE = new InventoryItem(4, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show item lore", Arrays.asList(ChatColor.GOLD + "When this is active the item lore", ChatColor.GOLD + "will show in the item's lore.")));
	private static final InventoryItem ETIV_TOGGLE_SHOW_LIMIT_LEFT = new InventoryItem(5, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show trade limit", Arrays.asList(ChatColor.GOLD + "When this is active the trade limit", ChatColor.GOLD + "will show in the item's lore.")));

	// Edit item view
	private void editTradableItemView(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode,
									  TradableGUIItem guiItem, int guiSlot) {
		// Six rows of nine give a 54-slot layout.
		int amountRows = 6;
		ItemStack[] invContents = new ItemStack[amountRows*9];
		// The back button is positioned to suit the six-row layout.
		InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);

		BACK_ITEM.insert(invContents);

		// Edit name
		ii_addToLore(ETIV_EDIT_ITEM_NAME, ChatColor.GRAY + "Current name: " + ChatColor.YELLOW + guiItem.getDisplayName(), 0).insert(invContents);

		// Edit description
		if (guiItem.getItemDescription() != null && !guiItem.getItemDescription().isEmpty()) {
			ii_addToLore(ETIV_EDIT_ITEM_DESCRIPTION, ChatColor.GRAY + "Current descritpion: ", 0);
			for (String s : guiItem.getItemDescription()) {
				ii_addToLore(ETIV_EDIT_ITEM_DESCRIPTION, ChatColor.YELLOW + s, 0);
			}
		}
		// The description button is inserted even when the item has no description.
		ETIV_EDIT_ITEM_DESCRIPTION.insert(invContents);

		// Toggle show description
		ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DESCRIPTION, guiItem.isShowDescription()).insert(invContents);

		ii_updateSelectedIf(ETIV_TOGGLE_SHOW_PRICE, guiItem.isShowPriceEnabled()).insert(invContents);
		ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_PRICE, guiItem.isShowDiscountPriceEnabled()).insert(invContents);
		ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_START, guiItem.isShowDiscountStartEnabled()).insert(invContents);
		ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_DURATION, guiItem.isShowDiscountDurationEnabled()).insert(invContents);
		ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_END, guiItem.isShowDiscountEndEnabled()).insert(invContents);

		ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LORE, guiItem.isShowLoreEnabled()).insert(invContents);
		ii_updateSelectedIf(ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM, guiItem.isCustomDisplayTextEnabled()).insert(invContents);
		ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_LEFT, guiItem.isShowLimitLeftEnabled()).insert(invContents);
		ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT, guiItem.isShowLimitTimeEnabled()).insert(invContents);

		// Only the type and amount of this copy are read for the preview, and the main item itself
		// is left untouched.
		ItemStack guiItemItem = guiItem.getMainItem().clone();
		List<String> lore = guiItem.getCustomLore(player, shop, shopMode, false);
		// The shared preview is rebuilt on every open, so it always reflects the current flags and
		// lore.
		ETIV_PREVIEW_ITEM = new InventoryItem(1, 2, Utils.createItem(guiItemItem.getType(), guiItemItem.getAmount(), 0, guiItem.getDisplayName(), lore));
		ETIV_PREVIEW_ITEM.insert(invContents);

		plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item view", new DtlCustomInventoryListener() {
			@Override
			public void onClose(ItemStack[] contents) {

			}

			@Override
			public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
				// Clicks outside the menu are ignored.
				if (!clickedInGUI) return true;

				if (BACK_ITEM.isSlot(slot)) {
					editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ETIV_EDIT_ITEM_NAME.isSlot(slot)) {
					String[] response = new String[1];

					plugin.getTextInputService().openTextGUI(player, guiItem.getDisplayName().isEmpty()? "newName": guiItem.getDisplayName().replace("\ufffd", "&"))
						.onComplete((pl, text) -> {
							response[0] = text;
							return AnvilGUI.Response.close();
						})
						.onClose((pl) -> {
							if (response[0] == null) {
								Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
									@Override
									public void run() {
										editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
									}
								}, 1);

								return;
							}

							// '&' codes become colour codes in the stored name, but the
							// confirmation message shows the text as typed.
							guiItem.setDisplayName(ChatColor.translateAlternateColorCodes('&', response[0]));
							Utils.sendPlayerMessage(player, "Items.item-name-changed", "%name%", response[0]);
							plugin.getGuiListService().saveGUI(shop);
							editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
						})
						.open(player);
				} else if (ETIV_EDIT_ITEM_DESCRIPTION.isSlot(slot)) {
					selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
				} else if (ETIV_TOGGLE_SHOW_DESCRIPTION.isSlot(slot)) {
					// Every toggle below flips one flag, saves the whole shop, and reopens this
					// view so the lore and selection state are redrawn.
					guiItem.setShowDescriptionEnabled(!guiItem.isShowDescription());

					plugin.getGuiListService().saveGUI(shop);
					editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ETIV_TOGGLE_SHOW_PRICE.isSlot(slot)) {
					guiItem.setShowPriceEnabled(!guiItem.isShowPriceEnabled());

					plugin.getGuiListService().saveGUI(shop);
					editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ETIV_TOGGLE_SHOW_DISCOUNT_PRICE.isSlot(slot)) {
					guiItem.setShowDiscountPrice(!guiItem.isShowDiscountPriceEnabled());

					plugin.getGuiListService().saveGUI(shop);
					editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ETIV_TOGGLE_SHOW_DISCOUNT_START.isSlot(slot)) {
					guiItem.setShowDiscountStart(!guiItem.isShowDiscountStartEnabled());

					plugin.getGuiListService().saveGUI(shop);
					editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ETIV_TOGGLE_SHOW_DISCOUNT_DURATION.isSlot(slot)) {
					guiItem.setShowDiscountDuration(!guiItem.isShowDiscountDurationEnabled());

					plugin.getGuiListService().saveGUI(shop);
					editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ETIV_TOGGLE_SHOW_DISCOUNT_END.isSlot(slot)) {
					guiItem.setShowDiscountEnd(!guiItem.isShowDiscountEndEnabled());

					plugin.getGuiListService().saveGUI(shop);
					editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM.isSlot(slot)) {
					guiItem.setCustomDisplayTextEnabled(!guiItem.isCustomDisplayTextEnabled());

					plugin.getGuiListService().saveGUI(shop);
					editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ETIV_TOGGLE_SHOW_LIMIT_LEFT.isSlot(slot)) {
					guiItem.setShowLimitLeft(!guiItem.isShowLimitLeftEnabled());

					plugin.getGuiListService().saveGUI(shop);
					editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT.isSlot(slot)) {
					guiItem.setShowLimitTime(!guiItem.isShowLimitTimeEnabled());

					plugin.getGuiListService().saveGUI(shop);
					editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ETIV_TOGGLE_SHOW_LORE.isSlot(slot)) {
					guiItem.setShowLore(!guiItem.isShowLoreEnabled());

					plugin.getGuiListService().saveGUI(shop);
					editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				}
				// The listener returns true for every click, including clicks on empty or
				// unhandled slots.
				return true;
			}
		});
	}

	/**
	 * This only sends the premium notice; the item is left unchanged.
	 */
	private void editItemPermission(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode,
									AGUIItem guiItem, int guiSlot) {
		player.sendMessage(NEED_PREMIUM_MESSAGE);
	}

	private final Main plugin;

}
