package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.Selector;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the in-game editors for a trade item's view settings, trade items, price and permission.
 * Every change is saved through the GUI list service right away, and the affected menu is then
 * reopened.
 */
public class ShopEditService {

	// predefined items

	private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0,
			ChatColor.RED + "Save and go back", new ArrayList<String>()));
	/**
	 * Static and rebuilt from the edited item on every editTradeItemView call, so it holds the
	 * last preview built.
	 */
	private static InventoryItem ETIV_PREVIEW_ITEM = null;
	private static final InventoryItem ETRIV_EDIT_ITEM_NAME = new InventoryItem(3, 1, Utils.createItem(
			Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(ChatColor.GOLD + "Change the item name as",
					ChatColor.GOLD + "seen in the shop."))); // slot 12
	private static final InventoryItem ETRIV_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(
			Material.PAPER, 1, 0, "&bChange description", Arrays.asList(ChatColor.GOLD + "Change the description"))); // slot 14
	private static final InventoryItem ETRIV_TOGGLE_SHOW_DESCRIPTION = new InventoryItem(7, 1,
			Utils.createItem(Material.BOOK, 1, 0, "&bChange show description",
					Arrays.asList(ChatColor.GOLD + "When this is active the description", ChatColor.GOLD
							+ "will show in the item's lore."))); // slot 16
	private static final InventoryItem ETRIV_TOGGLE_SHOW_LORE = new InventoryItem(3, 2, Utils.createItem(Material.BOOK,
			1, 0, "&bChange show item lore", Arrays.asList(ChatColor.GOLD + "When this is active the item lore",
					ChatColor.GOLD + "will show in the item's lore."))); // slot 21
	private static final InventoryItem ETRIV_TOGGLE_SHOW_LIMIT_LEFT = new InventoryItem(5, 2, Utils.createItem(
			Material.BOOK, 1, 0, "&bChange show trade limit", Arrays.asList(ChatColor.GOLD + "When this is active the trade limit",
					ChatColor.GOLD + "will show in the item's lore."))); // slot 23
	private static final InventoryItem ETRIV_TOGGLE_SHOW_NEEDED_ITEMS = new InventoryItem(7, 3, Utils.createItem(
			Material.BOOK, 1, 0, "&bChange show needed items", Arrays.asList(ChatColor.GOLD + "When this is active the needed items",
					ChatColor.GOLD + "will show in the item's lore."))); // slot 34
	private static final List<String> NEED_PREMIUM_LORE = Arrays.asList(ChatColor.RED + "Unlock this feature",
			ChatColor.RED + "with dtlTradersPlus!");

	private final Main plugin;

	/**
	 * Each toggle saves the shop and rebuilds this view, so the SELECTED markers and preview
	 * always reflect the stored item.
	 */
	private void editTradeItemView(Player player, TradeGUI shop, TradeGUIPage page, int pageSlot, int shopHotbarPage,
			int pageHotbarPage, String shopMode, TradeGUIItem guiItem, int guiSlot) {
		// Six rows give 54 slots.
		int amountRows = 6;
		ItemStack[] invContents = new ItemStack[9 * amountRows];
		InventoryItem BACK_ITEM = Utils.generateUtilButton(6, BACK);
		BACK_ITEM.insert(invContents);
		ii_addToLore(ETRIV_EDIT_ITEM_NAME,
				ChatColor.GRAY + "Current name: " + ChatColor.YELLOW + guiItem.getDisplayName(), 0).insert(invContents);
		InventoryItem descriptionItem = ETRIV_EDIT_ITEM_DESCRIPTION;
		if (guiItem.getItemDescription() != null && !guiItem.getItemDescription().isEmpty()) {
			descriptionItem = ii_addToLore(descriptionItem, ChatColor.GRAY + "Current descritpion: ", 0);
			for (String s : guiItem.getItemDescription()) {
				descriptionItem = ii_addToLore(descriptionItem, ChatColor.YELLOW + s, 0);
			}
		}
		descriptionItem.insert(invContents);
		ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_DESCRIPTION, guiItem.isShowDescription()).insert(invContents);
		// Cloned, and only its type and amount are read for the preview.
		ItemStack guiItemItem = guiItem.getMainItem().clone();
		List<String> lore = guiItem.getCustomLore(player, false);
		// Column 1, row 2 places the preview at slot 19.
		ETIV_PREVIEW_ITEM = new InventoryItem(1, 2, Utils.createItem(guiItemItem.getType(), guiItemItem.getAmount(), 0,
				guiItem.getDisplayName(), lore));
		ETIV_PREVIEW_ITEM.insert(invContents);
		ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_OBTAINABLE_ITEMS, guiItem.isShowObtainableItemsEnabled())
				.insert(invContents);
		ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_NEEDED_ITEMS, guiItem.isShowNeededItemsEnabled()).insert(invContents);
		ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_LORE, guiItem.isShowLoreEnabled()).insert(invContents);
		ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM, guiItem.isCustomDisplayTextEnabled())
				.insert(invContents);
		ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_LIMIT_LEFT, guiItem.isShowLimitLeftEnabled()).insert(invContents);
		ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_LIMIT_TIME_LEFT, guiItem.isShowLimitTimeEnabled()).insert(invContents);
		plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item view",
				new DtlCustomInventoryListener() {
					@Override
					public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
						if (clickedInGUI) {
							if (BACK_ITEM.isSlot(slot)) {
								editItemSettings_trade(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_EDIT_ITEM_NAME.isSlot(slot)) {
								// One-element array because the lambdas can only capture
								// effectively final locals; onComplete writes it and onClose reads
								// it.
								final String[] response = new String[1];
								plugin.getTextInputService()
										.openTextGUI(player,
												guiItem.getDisplayName().isEmpty() ? "itemName"
														: guiItem.getDisplayName().replace("\ufffd", "&")).onComplete((pl, text) -> {
															response[0] = text;
															return AnvilGUI.Response.close();
														}).onClose((pl) -> {
															// Null means the anvil closed without the text being
															// completed. The view is reopened one tick later so
															// it opens after the anvil has finished closing.
															if (response[0] == null) {
																Bukkit.getScheduler().runTaskLater(plugin,
																		new Runnable() {
																			@Override
																			public void run() {
																				editTradeItemView(player, shop, page,
																						pageSlot, shopHotbarPage,
																						pageHotbarPage, shopMode,
																						guiItem, guiSlot);
																			}
																		}, 1L);
																return;
															}
															// The name is stored with colour codes translated,
															// while the message shows the raw typed text.
															guiItem.setDisplayName(
																	ChatColor.translateAlternateColorCodes('&',
																			response[0]));
															Utils.sendPlayerMessage(player,
																	"Items.item-name-changed",
																	"%name%", response[0]);
															plugin.getGuiListService().saveGUI(shop);
															editTradeItemView(player, shop, page, pageSlot,
																	shopHotbarPage, pageHotbarPage, shopMode, guiItem,
																	guiSlot);
														}).open(player);
							} else if (ETRIV_EDIT_ITEM_DESCRIPTION.isSlot(slot)) {
								selectItemDescription_general(player, shop, page, pageSlot, shopHotbarPage,
										pageHotbarPage, shopMode, guiItem, guiSlot, 0);
							} else if (ETRIV_TOGGLE_SHOW_DESCRIPTION.isSlot(slot)) {
								guiItem.setShowDescriptionEnabled(!guiItem.isShowDescription());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_TOGGLE_SHOW_OBTAINABLE_ITEMS.isSlot(slot)) {
								guiItem.setShowObtainableItems(!guiItem.isShowObtainableItemsEnabled());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_TOGGLE_SHOW_NEEDED_ITEMS.isSlot(slot)) {
								guiItem.setShowNeededItems(!guiItem.isShowNeededItemsEnabled());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_TOGGLE_SHOW_LORE.isSlot(slot)) {
								guiItem.setShowLoreEnabled(!guiItem.isShowLoreEnabled());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_TOGGLE_SHOW_LIMIT_LEFT.isSlot(slot)) {
								guiItem.setShowLimitLeftEnabled(!guiItem.isShowLimitLeftEnabled());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_TOGGLE_SHOW_LIMIT_TIME_LEFT.isSlot(slot)) {
								guiItem.setShowLimitTimeEnabled(!guiItem.isShowLimitTimeEnabled());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM.isSlot(slot)) {
								guiItem.setCustomDisplayTextEnabled(!guiItem.isCustomDisplayTextEnabled());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage,
										shopMode, guiItem, guiSlot);
							}
						}
						// Always true here, unlike editTradeItems, which returns false for every
						// slot but the exit selector.
						return true;
					}

					@Override
					public void onClose(ItemStack[] contents) {
					}
				});
	}

	private void editTradeItems(Player player, TradeGUI shop, TradeGUIPage page, int pageSlot, int shopHotbarPage,
			int pageHotbarPage, String shopMode, TradeGUIItem guiItem, int guiSlot, String mode) {
		// Mode is compared exactly: "obtainable" edits obtainable items, and any other value edits
		// needed items.
		final ItemStack[] invContents = generateTradeItemInventory(
				mode.equals("obtainable") ? guiItem.getObtainableItems() : guiItem.getNeededItems());
		Selector exitSelector = Selector.getByConfigWithoutActive(plugin,
				plugin.getConfig().getConfigurationSection("page-selectors.exit"));

		plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change " + mode + " items",
				new DtlCustomInventoryListener() {
					@Override
					public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
						if (!clickedInGUI) {
							return false;
						}
						if (exitSelector.isInSlot(invContents.length, slot)) {
							editItemSettings_trade(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage,
									shopMode, guiItem, guiSlot);
							return true;
						}
						return false;
					}

					@Override
					public void onClose(ItemStack[] contents) {
						ItemStack[] guiItems = mode.equalsIgnoreCase("obtainable") ? guiItem.getObtainableItems()
								: guiItem.getNeededItems();
						// Merges by slot index, so the stored array needs at least as many entries
						// as the 54-slot inventory.
						for (int i = 0; i < contents.length; i++) {
							// The exit button's slot is skipped so the button is never saved as a
							// trade item.
							if (exitSelector.isInSlot(contents.length, i)) {
								continue;
							}
							// Slots empty in both arrays are left untouched.
							if (contents[i] == null && guiItems[i] != null) {
								guiItems[i] = null;
							} else if (contents[i] != null && guiItems[i] == null) {
								guiItems[i] = contents[i];
							} else if (contents[i] != null && guiItems[i] != null) {
								ItemStack guiItem = guiItems[i];
								ItemStack contentsItem = contents[i];
								// isSimilar ignores amount, so a different item replaces the
								// stored stack and a matching one only takes the new amount.
								if (!guiItem.isSimilar(contentsItem)) {
									guiItems[i] = contents[i];
								} else if (guiItem.getAmount() != contentsItem.getAmount()) {
									ItemStack is = guiItems[i];
									// Mutates the stored stack in place.
									is.setAmount(contentsItem.getAmount());
									guiItems[i] = is;
								}
							}
						}
						if (mode.equals("obtainable")) {
							guiItem.setObtainableItems(guiItems);
						} else {
							guiItem.setNeededItems(guiItems);
						}

						plugin.getGuiListService().saveGUI(shop);
					}
				});
	}

	/**
	 * Lays items out in a 54-slot inventory by index. The exit selector goes in first, so an item
	 * stored at its slot overwrites it. A null array throws.
	 */
	private ItemStack[] generateTradeItemInventory(ItemStack[] items) {
		Inventory inv = Bukkit.createInventory(null, 54, "");
		Selector exitSelector = Selector.getByConfigWithoutActive(plugin,
				plugin.getConfig().getConfigurationSection("page-selectors.exit"));
		exitSelector.insert(inv, true);
		if (items == null) {
			throw new IllegalStateException(
					"Items were null when opening the edit obtainable/needed items. Report this!");
		}
		for (int slot = 0; slot < items.length; ++slot) {
			if (items[slot] != null) {
				ItemStack display = items[slot];
				inv.setItem(slot, display);
			}
		}
		// Empty slots come back as null, matching the null checks in onClose.
		return inv.getContents();
	}

	private void editTradePrice(Player player, TradeGUI shop, TradeGUIPage page, int pageSlot, int shopHotbarPage,
			int pageHotbarPage, String shopMode, TradeGUIItem guiItem, int guiSlot) {
		final String[] response = new String[1];
		plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getTradePrice()))
				.onComplete((pl, text) -> {
					response[0] = text;
					return AnvilGUI.Response.close();
				}).onClose((pl) -> {
					if (response[0] == null) {
						Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
							@Override
							public void run() {
								editItemSettings_trade(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage,
										shopMode, guiItem, guiSlot);
							}
						}, 1L);
						return;
					}
					// A comma becomes a dot so "2,50" parses as 2.5.
					String pizza = response[0];
					pizza = pizza.replace(",", ".");
					StringBuilder sb = new StringBuilder();
					char[] cs;
					// Copies every character unchanged.
					for (int length = (cs = pizza.toCharArray()).length, i = 0; i < length; ++i) {
						Character chr = cs[i];
						sb.append(chr);
					}
					double newPrice;
					try {
						newPrice = Double.parseDouble(sb.toString());
						// Zero is accepted; only values below zero are refused and send the player
						// back to the settings menu.
						if (newPrice < 0) {
							Utils.sendPlayerMessage(player, "Errors.negative-price");
							editItemSettings_trade(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage,
									shopMode, guiItem, guiSlot);
							return;
						}
					} catch (NumberFormatException e) {
						// The message shows the text as typed, before the comma replacement.
						Utils.sendPlayerMessage(player, "Errors.invalid-price", "%input%", response[0]);
						e.printStackTrace();
						editItemSettings_trade(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage, shopMode,
								guiItem, guiSlot);
						return;
					}
					guiItem.setTradePrice(newPrice);
					plugin.getGuiListService().saveGUI(shop);
					editItemSettings_trade(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage, shopMode,
							guiItem, guiSlot);
				}).open(player);
	}

	/**
	 * Returns a copy with a grey struck-through name and the premium lore replacing any existing
	 * lore; the template is left unchanged.
	 */
	private InventoryItem ii_premium(InventoryItem item) {
		int slot = item.slot;
		ItemStack is = item.item.clone();
		ItemMeta im = is.getItemMeta();
		im.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&7&m" + im.getDisplayName()));
		im.setLore(NEED_PREMIUM_LORE);
		is.setItemMeta(im);
		return new InventoryItem(slot, is);
	}

	/**
	 * Position 0 appends and 1 prepends. Any other position throws, but only when lore already
	 * exists; without lore the line is simply added. Works on a clone so the static templates stay
	 * unchanged.
	 */
	private InventoryItem ii_addToLore(InventoryItem item, String loreToAdd, int position) {
		int slot = item.slot;
		ItemStack is = item.item.clone();
		ItemMeta im = is.getItemMeta();
		List<String> lore = new ArrayList<String>();
		if (im.hasLore()) {
			if (position == 0) {
				lore.addAll(im.getLore());
				lore.add(loreToAdd);
			} else {
				if (position != 1) {
					throw new IllegalArgumentException("Invalid position!");
				}
				lore.add(loreToAdd);
				lore.addAll(im.getLore());
			}
		} else {
			lore.add(loreToAdd);
		}
		im.setLore(lore);
		is.setItemMeta(im);
		return new InventoryItem(slot, is);
	}

	/**
	 * When the condition holds, returns a copy with a SELECTED suffix and an enchantment for the
	 * glow; otherwise the same instance is returned.
	 */
	private InventoryItem ii_updateSelectedIf(InventoryItem item, boolean condition) {
		if (condition) {
			int slot = item.slot;
			ItemStack is = item.item.clone();
			ItemMeta im = is.getItemMeta();
			im.setDisplayName(im.getDisplayName() + ChatColor.DARK_GRAY + " [" + ChatColor.GRAY + ChatColor.BOLD
					+ "SELECTED" + ChatColor.DARK_GRAY + "]");
			im.addEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, 1, true);
			is.setItemMeta(im);
			return new InventoryItem(slot, is);
		}
		return item;
	}

	/**
	 * TradableGUIItem is tested before TradeGUIItem, so an item matching both opens the tradable
	 * editor. An item of neither type is neither saved nor reopened.
	 */
	private void onPermissionClose(final String[] response, AGUIItem guiItem, Player player, TradeGUI shop,
			TradeGUIPage page, int pageSlot, int shopHotbarPage, int pageHotbarPage, String shopMode, int guiSlot,
			Player pl) {
		// Null means the text input closed without completion; the settings menu reopens one tick
		// later.
		if (response[0] == null) {
			Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
				@Override
				public void run() {
					if (guiItem instanceof TradableGUIItem) {
						editItemSettings_tradable(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage,
								shopMode, (TradableGUIItem) guiItem, guiSlot);
					} else if (guiItem instanceof TradeGUIItem) {
						editItemSettings_trade(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage, shopMode,
								(TradeGUIItem) guiItem, guiSlot);
					}
				}
			}, 1L);
			return;
		}
		if (guiItem instanceof TradableGUIItem) {
			((TradableGUIItem) guiItem).setPermission(response[0]);
			Utils.sendPlayerMessage(player, "Items.item-permission-changed",
					"%permission%", response[0]);
			plugin.getGuiListService().saveGUI(shop);
			editItemSettings_tradable(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage, shopMode,
					(TradableGUIItem) guiItem, guiSlot);
		} else if (guiItem instanceof TradeGUIItem) {
			((TradeGUIItem) guiItem).setPermission(response[0]);
			Utils.sendPlayerMessage(player, "Items.item-permission-changed",
					"%permission%", response[0]);
			plugin.getGuiListService().saveGUI(shop);
			editItemSettings_trade(player, shop, page, pageSlot, shopHotbarPage, pageHotbarPage, shopMode,
					(TradeGUIItem) guiItem, guiSlot);
		}
	}

	/**
	 * Stores the typed permission for onPermissionClose and closes the anvil.
	 */
	private static AnvilGUI.Response onPermissionComplete(String[] response, Player pl, String text) {
		response[0] = text;
		return AnvilGUI.Response.close();
	}
}
