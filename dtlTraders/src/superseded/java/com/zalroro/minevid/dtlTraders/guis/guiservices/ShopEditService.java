/*
 * Builds the chest menus in which a player edits shops: the shop list, shop settings, the page
 * list and page settings, page contents, each item's type, settings, view, description lines and
 * commands, and page mirroring. Each screen fills an ItemStack array with button copies, opens it
 * through the custom inventory service, and dispatches clicks by slot in an anonymous listener.
 * Typed text comes from an anvil input whose onComplete stores the text and whose onClose applies
 * it. Screens call one another with the shop, page index, list pages, shop mode and item slot, so
 * Back can rebuild the screen before. A few static buttons are rebuilt on each opening and are
 * shared by everyone editing.
 */
package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.Selector;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUISession;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.StaticGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommand;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommandExecutor;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.RunMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.wesjd.anvilgui.AnvilGUI;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/*
 * Handles the shop editing menus. The static menu items, button icons and lore
 * texts below are used to build the editing screens for shops, pages, and item types.
 */
public class ShopEditService {

	// Static properties
	private static final int BOTTOM = 0, TOP = 1;
	// Premium properties
	private static final List<String> NEED_PREMIUM_LORE = Arrays.asList(ChatColor.RED + "Unlock this feature", ChatColor.RED + "with dtlTradersPlus!");
	private static final String NEED_PREMIUM_MESSAGE = (Utils.PREFIX + ChatColor.RED + "Unlock this feature with dtlTradersPlus!");
	// Buttons
	private static final InventoryItem PREVIOUS = new InventoryItem(3, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Previous page", new ArrayList<>()));
	/**
	 * Back button template. Menus never insert it directly: they pass it with their row count to
	 * Utils.generateUtilButton, insert the copy that call returns, and test clicks against that
	 * copy. So one template serves menus of three to six rows.
	 */
	private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<>()));
	/**
	 * Next page template, used the same way as BACK. The list menus insert it only when the list
	 * is longer than one menu page and the page shown is not the last one.
	 */
	private static final InventoryItem NEXT = new InventoryItem(5, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Next page", new ArrayList<>()));
	/**
	 * Compared with isSimilar against the clicked stack in every "Are you sure?" menu built by
	 * Utils.getConfirmationInventory. A click on anything not similar to YES or NO changes nothing
	 * and leaves the confirmation menu open.
	 */
	private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Yes", new ArrayList<>());
	/**
	 * Choosing No reopens the list the player came from, at the same list page, without removing
	 * anything.
	 */
	private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "No", new ArrayList<>());
	// Select Shop ----------------------------------------------------------
	private static final InventoryItem SS_CREATE_SHOP = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD, 1, 0, ChatColor.GREEN + "Create Shop", Arrays.asList(ChatColor.GRAY + "Create a new shop")));
	// End Select Shop ----------------------------------------------------------
	// Edit Shop Settings ---------------------------------------------------
	private static final InventoryItem ESS_CHANGE_SHOP_NAME = new InventoryItem(1, 0, Utils.createItem(Material.ANVIL, 1, 0, "&bChange shop name", "&6Change the title of the shop", "&6through an anvil GUI."));
	/**
	 * Opens editShopPermission. The word typed there may not contain a space. The lore's 'none' is
	 * a hint to the player, because the code stores whatever single word is entered.
	 */
	private static final InventoryItem ESS_CHANGE_SHOP_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange permission", Arrays.asList(ChatColor.GOLD + "Change the permission to open the shop.", ChatColor.GOLD + "'none' for no permission!")));
	/**
	 * Wrapped in ii_premium on the settings screen. A click still needs the edit-shop-command
	 * permission and leads to editShopCommand, which also rejects input that contains a space.
	 */
	private static final InventoryItem ESS_CHANGE_SHOP_COMMAND = new InventoryItem(5, 0, Utils.createItem(Material.NAME_TAG, 1, 0, "&bChange command", Arrays.asList(ChatColor.GOLD + "Change the command to open the shop.", ChatColor.GOLD + "'none' for no command!")));
	/**
	 * Leads to selectPage for this shop, starting at the first page of the page list. Choosing a
	 * page there opens its page settings with pageListPage 0.
	 */
	private static final InventoryItem ESS_EDIT_SHOP_PAGES = new InventoryItem(7, 0, Utils.createItem(Material.BOOK, 1, 0, "&bEdit shop pages", Arrays.asList(ChatColor.GOLD + "Change the settings of", ChatColor.GOLD + "the pages.")));
	/**
	 * Not final and not set here. editShopSettings and editDefaultShop rebuild it each time,
	 * because its lore shows the current default of the shop being edited. The click handlers
	 * compare slots against whatever build was made last.
	 */
	private static InventoryItem ESS_EDIT_DEFAULT_SHOP;
	/**
	 * Opens toggleShopStatus, where buy, sell and trade are switched on and off while at least one
	 * of the three stays enabled.
	 */
	private static final InventoryItem ESS_EDIT_SHOP_STATUS = new InventoryItem(3, 2, Utils.createItem(Material.BEDROCK, 1, 0, "&bToggle shop options", Arrays.asList(ChatColor.GOLD + "disable/enable the shops")));
	private static final InventoryItem ESS_EDIT_SHOP_DISCOUNT = new InventoryItem(5, 2, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bEdit shop ******** options", Arrays.asList(ChatColor.GOLD + "Change the ******** settings", ChatColor.GOLD + "from the shop", ChatColor.GOLD + "COMING SOON!")));
	/**
	 * Opens cloneShop. It asks for a new registry key and copies this shop's command, permission,
	 * default, enabled flags, pages and logging flag under that key.
	 */
	private static final InventoryItem ESS_CLONE_SHOP = new InventoryItem(7, 2, Utils.createItem(Material.GLASS, 1, 0, "&bClone shop", Arrays.asList(ChatColor.GOLD + "Clone this whole shop", ChatColor.GOLD + "to a new shop")));
	/**
	 * Toggled straight from editShopSettings with no input screen. The shop's logging flag decides
	 * whether ii_updateSelectedIf marks it as selected.
	 */
	private static final InventoryItem ESS_TOGGLE_LOGGING = new InventoryItem(1, 4, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item")));
	/**
	 * A click removes the whole shop from the registry with no confirmation screen, then returns
	 * to the shop list.
	 */
	private static final InventoryItem ESS_REMOVE_SHOP = new InventoryItem(3, 4, Utils.createItem(Material.BARRIER, 1, 0, ChatColor.RED + "&bDelete page", Arrays.asList(ChatColor.RED + "WARNING!" + ChatColor.GOLD + " This will delete", ChatColor.GOLD + "the page without question.")));
	/**
	 * These three toggles are rebuilt by toggleShopStatus on each opening so their lore shows
	 * ENABLED or DISABLED. Being static, the slots the click handler tests are those of the most
	 * recent build.
	 */
	private static InventoryItem TSS_TOGGLE_BUY_SHOP;
	private static InventoryItem TSS_TOGGLE_SELL_SHOP;
	private static InventoryItem TSS_TOGGLE_TRADE_SHOP;
	// End Edit Shop Settings ----------------------------------------------------------
	// Edit page settings ---------------------------------------------------
	private static final InventoryItem EPS_EDIT_PAGE_NAME = new InventoryItem(1, 1, Utils.createItem(Material.ANVIL, 1, 0, "&bChange title", Arrays.asList(ChatColor.GOLD + "Change the title of the page", ChatColor.GOLD + "through an anvil GUI.")));
	/**
	 * A click opens editPageContents in buy mode. There items are placed and moved by hand, and
	 * the page is updated from the menu's contents when it closes.
	 */
	private static final InventoryItem EPS_EDIT_PAGE_CONTENTS = new InventoryItem(3, 1, Utils.createItem("WOOD_AXE", 1, 0, "&bChange contents", Arrays.asList(ChatColor.GOLD + "Change the contents of the GUI.")));
	/**
	 * Opens editPageContentsFunctions in buy mode. Clicking a page item there opens the settings
	 * screen for that item's type.
	 */
	private static final InventoryItem EPS_EDIT_PAGE_CONTENT_FUNCTIONS = new InventoryItem(5, 1, Utils.createItem(Material.IRON_INGOT, 1, 0, "&bChange content functions", Arrays.asList(ChatColor.GOLD + "Change the functions of each item.")));
	/**
	 * Opens editPageSize. The size is asked for in rows, from 1 to 6, and stored as a slot count.
	 */
	private static final InventoryItem EPS_EDIT_PAGE_SIZE = new InventoryItem(7, 1, Utils.createItem("BOOK_AND_QUILL", 1, 0, "&bChange page size", Arrays.asList(ChatColor.GOLD + "Change the amount of rows", ChatColor.GOLD + "in the page.")));
	/**
	 * Wrapped in ii_premium. Opens editPagePermission, which stores the text as typed, spaces
	 * included.
	 */
	private static final InventoryItem EPS_EDIT_PAGE_PERMISSION = new InventoryItem(2, 3, Utils.createItem(Material.PAPER, 1, 0, "&bChange page permission", Arrays.asList(ChatColor.GOLD + "Change the page permission")));
	/**
	 * Starts the mirror chain. First the player picks which of this page's item sets to copy (buy,
	 * sell or trade), then a target shop and page, then the mode to paste into.
	 */
	private static final InventoryItem EPS_MIRROR_PAGE = new InventoryItem(4, 3, Utils.createItem(Material.GLASS, 1, 0, "&bMirror shop", Arrays.asList(ChatColor.GOLD + "Copy content of the shop")));
	/**
	 * Deletes the page at once with no confirmation screen, then returns to the shop settings
	 * because this page no longer exists.
	 */
	private static final InventoryItem EPS_DELETE_PAGE = new InventoryItem(6, 3, Utils.createItem(Material.BARRIER, 1, 0, ChatColor.RED + "Delete page", Arrays.asList(ChatColor.RED + "WARNING!" + ChatColor.GOLD + " This will delete", ChatColor.GOLD + "the page without question.")));
	/**
	 * Shown in selectPage. A click adds a new page to the shop, saves, and reopens the list at the
	 * same list page.
	 */
	private static final InventoryItem SP_CREATE_PAGE = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD, 1, 0, ChatColor.GREEN + "Create page", Arrays.asList(ChatColor.translateAlternateColorCodes('&', "&7&oCreate a new page"))));
	// End Edit page settings ----------------------------------------------------------
	// Types ---------------------------------------------------
	private static final InventoryItem TYPE_STATIC = new InventoryItem(1, 1, Utils.createItem(Material.BEDROCK, 1, 0, "Static item", Arrays.asList(ChatColor.GRAY + "An item that is purely for", ChatColor.GRAY + "aesthetic purposes.")));
	/**
	 * Made with the same position as TYPE_TRADE. editItemType inserts this one in buy and sell
	 * mode and TYPE_TRADE in trade mode. Its click test excludes trade mode, so in trade mode the
	 * shared slot means trade item.
	 */
	private static final InventoryItem TYPE_TRADEABLE = new InventoryItem(3, 1, Utils.createItem(Material.GOLD_INGOT, 1, 0, "Tradable item", Arrays.asList(ChatColor.GRAY + "An item people can buy/sell for", ChatColor.GRAY + "a certain price.")));
	/**
	 * Offered only in buy mode, so only a page's buy set gets commands items from the type menu.
	 * Their settings screen shows the run mode and command buttons only in buy mode.
	 */
	private static final InventoryItem TYPE_COMMANDS = new InventoryItem(5, 1, Utils.createItem(Material.REDSTONE, 1, 0, "Command(s) item", Arrays.asList(ChatColor.GRAY + "A series of commands people", ChatColor.GRAY + "can buy/sell, either executed", ChatColor.GRAY + "instantly or when the player", ChatColor.GRAY + "wants to.")));
	/**
	 * Offered only in trade mode, at the slot TYPE_TRADEABLE uses in the other modes.
	 */
	private static final InventoryItem TYPE_TRADE = new InventoryItem(3, 1, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "Trade item", Arrays.asList(ChatColor.GRAY + "An item people can get by", ChatColor.GRAY + "trading in other items")));
	// End Types ------------------------------------------
	// Item type settings ----------------------------------------------------------
	private static final InventoryItem IIS_EDIT_ITEM_TYPE = new InventoryItem(1, 1, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(ChatColor.GOLD + "Change the item type")));
	/**
	 * One of the static item settings buttons. A static item only has a type, a name, a
	 * description and a flag for showing that description.
	 */
	private static final InventoryItem ISS_EDIT_ITEM_NAME = new InventoryItem(3, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop.")));
	/**
	 * When the item has description lines, they are appended to this button's lore after a header
	 * line. A click opens selectItemDescription at its first page.
	 */
	private static final InventoryItem ISS_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description", Arrays.asList(ChatColor.GOLD + "Change the description")));
	/**
	 * Toggled in place. ii_updateSelectedIf marks it while the item's description is shown.
	 */
	private static final InventoryItem ISS_SHOW_ITEM_DESCRIPTION = new InventoryItem(7, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description", Arrays.asList(ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore.")));
	// End item type settings ----------------------------------------------------------
	// Static Item ----------------------------------------------------------
	private static final InventoryItem GENERAL_EDIT_ITEM_TYPE = new InventoryItem(1, 0, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(ChatColor.GOLD + "Change the item type")));
	// End Static Item ----------------------------------------------------------
	// Item shop trade settings ----------------------------------------------------------
	private static final InventoryItem IST_EDIT_ITEM_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange item permission", Arrays.asList(ChatColor.GOLD + "Change the item permission")));
	/**
	 * Toggle buttons like this one are passed through ii_updateSelectedIf. While the setting is
	 * on, that call gives the button a SELECTED tag and an enchantment glint.
	 */
	private static final InventoryItem IST_TOGGLE_BROADCAST_MESSAGE = new InventoryItem(5, 0, Utils.createItem(Material.BOOK, 1, 0, "&bBroadcast message toggle", Arrays.asList(ChatColor.GOLD + "Enable/disable broadcast ", ChatColor.GOLD + "of a message on buy/sell")));
	/**
	 * The text entered is stored after ChatColor.translateAlternateColorCodes turns & codes into
	 * colours, while the confirmation message repeats the raw text.
	 */
	private static final InventoryItem IST_EDIT_BROADCAST_MESSAGE = new InventoryItem(7, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange broadcast message", Arrays.asList(ChatColor.GOLD + "Change the broadcast message")));
	// Views --------------------------------------------------
	private static final InventoryItem IST_EDIT_ITEM_VIEW = new InventoryItem(0, 2, Utils.createItem("ender_eye", 1, 0, "&bChange item view", Arrays.asList(ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD + "that will be shown", ChatColor.GOLD + "in the shop!")));
	// End views ----------------------------------------------------------
	private static final InventoryItem IST_EDIT_TRADE_PRICE = new InventoryItem(2, 2, Utils.createItem(Material.GOLD_BLOCK, 1, 0, "&bChange trade price", Arrays.asList(ChatColor.GOLD + "Change the trade price of the item.")));
	/**
	 * Toggled in place with no input screen. The change is saved at once and the settings screen
	 * is rebuilt so the marker follows the new value.
	 */
	private static final InventoryItem IST_TOGGLE_CUSTOM_INPUT = new InventoryItem(4, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange allow input amount", Arrays.asList(ChatColor.GOLD + "When active the", ChatColor.GOLD + "player can choose a custom amount")));
	private static final InventoryItem IST_TOGGLE_STACK_SALE = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange allow stack sale", Arrays.asList(ChatColor.GOLD + "When active the player can", ChatColor.GOLD + "stack buy/sell this item", ChatColor.GOLD + "using shift+right click")));
	private static final InventoryItem IST_TOGGLE_DROP_ON_FULL_INV = new InventoryItem(6, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange drop on full inventory", Arrays.asList(ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "is not enough space", ChatColor.GOLD + "the item will drop")));
	private static final InventoryItem IST_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange sell all when to much items", Arrays.asList(ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "are too little items ", ChatColor.GOLD + "to sell, it'll sell", ChatColor.GOLD + "all available items")));
	/**
	 * Wrapped in ii_premium on the settings screen. Its selected marker follows the item's own
	 * logging flag, not the shop's.
	 */
	private static final InventoryItem IST_TOGGLE_LOGGING = new InventoryItem(8, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item")));
	// Discount --------------------------------
	private static final InventoryItem IST_EDIT_DISCOUNT_PERCENTAGE_PRICE = new InventoryItem(1, 4, Utils.createItem(Material.NAME_TAG, 1, 0, "&bDiscount price/percentage", Arrays.asList(ChatColor.GOLD + "Set the new price", ChatColor.GOLD + "or", ChatColor.GOLD + "set the discount percentage (end with %)")));
	/**
	 * The duration is read through Utils.parseTime. A result of -1 means the format is invalid and
	 * zero is refused. Any other value enables the discount and sets its end from the current
	 * time.
	 */
	private static final InventoryItem IST_EDIT_DISCOUNT_TIME = new InventoryItem(2, 4, Utils.createItem("CLOCK", 1, 0, "&bDuration", Arrays.asList(ChatColor.GOLD + "How long does this discount go for")));
	// End discount --------------------------------
	private static final InventoryItem IST_EDIT_TRADE_LIMIT = new InventoryItem(4, 4, Utils.createItem(Material.MELON_SEEDS, 1, 0, "&bTrade limit", Arrays.asList(ChatColor.GOLD + "Change how many times a player", ChatColor.GOLD + "can trade this item.")));
	/**
	 * Also parsed by Utils.parseTime, but here zero is accepted and only -1 is rejected.
	 */
	private static final InventoryItem IST_EDIT_LIMIT_TIME = new InventoryItem(5, 4, Utils.createItem("CLOCK", 1, 0, "&bLimit reset time", Arrays.asList(ChatColor.GOLD + "After how many time this limit gets reset.")));
	/**
	 * Opens editCommandsOnBuyOrSellOrTrade_selectCommand, the item's on buy or sell command list.
	 * New entries join it with the console as executor.
	 */
	private static final InventoryItem IST_EDIT_COMMANDS_ON_BUY = new InventoryItem(7, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bChange commands on buy/sell", Arrays.asList(ChatColor.GOLD + "Change which commands", ChatColor.GOLD + "to execute on buy/sell")));
	// End the item shop trade settings ----------------------------------------------------------
	// ITEM SHOP COMMAND
	// ---------------------------------------------------
	private static final InventoryItem ISC_EDIT_ITEM_PERMISSION = new InventoryItem(3,
			0, Utils.createItem(Material.PAPER, 1, 0,
					"&bChange item permission", Arrays.asList(ChatColor.GOLD
							+ "Change the item permission")));
	/**
	 * This button lands in row 0 exactly like IST_TOGGLE_BROADCAST_MESSAGE.
	 */
	private static final InventoryItem ISC_TOGGLE_BROADCAST_MESSAGE = new InventoryItem(5,
			0, Utils.createItem(Material.BOOK, 1, 0,
					"&bBroadcast message toggle", Arrays.asList(ChatColor.GOLD
							+ "Enable/disable broadcast ", ChatColor.GOLD
							+ "of a message on buy/sell")));
	/**
	 * The ISC buttons repeat the IST set at the same positions, for CommandsGUIItem settings. In
	 * buy mode the run mode button and the commands list button are added.
	 */
	private static final InventoryItem ISC_EDIT_BROADCAST_MESSAGE = new InventoryItem(7,
			0, Utils.createItem(Material.PAPER, 1, 0,
					"&bChange broadcast message", Arrays.asList(ChatColor.GOLD
							+ "Change the broadcast message")));
	// Views
	// --------------------------------------------------
	private static final InventoryItem ISC_EDIT_ITEM_VIEW = new InventoryItem(0, 2,
			Utils.createItem("ender_eye", 1, 0,
					"&bChange item view", Arrays.asList(ChatColor.GOLD
							+ "Change the view of the item", ChatColor.GOLD
							+ "that will be shown", ChatColor.GOLD
							+ "in the shop!")));
	// End views
	// ----------------------------------------------------------
	private static final InventoryItem ISC_EDIT_TRADE_PRICE = new InventoryItem(2, 2,
			Utils.createItem(Material.GOLD_BLOCK, 1, 0,
					"&bChange trade price", Arrays.asList(ChatColor.GOLD
							+ "Change the trade price of the item.")));
	private static final InventoryItem ISC_TOGGLE_CUSTOM_INPUT = new InventoryItem(4, 2,
			Utils.createItem(Material.BOOK, 1, 0,
					"&bChange allow input amount", Arrays.asList(ChatColor.GOLD
							+ "When active the", ChatColor.GOLD
							+ "player can choose a custom amount")));
	private static final InventoryItem ISC_TOGGLE_STACK_SALE = new InventoryItem(5, 2,
			Utils.createItem(Material.BOOK, 1, 0,
					"&bChange allow stack sale", Arrays.asList(ChatColor.GOLD
							+ "When active the player can", ChatColor.GOLD
							+ "stack buy/sell this item", ChatColor.GOLD
							+ "using shift+right click")));
	private static final InventoryItem ISC_TOGGLE_DROP_ON_FULL_INV = new InventoryItem(6, 2,
			Utils.createItem(Material.BOOK, 1, 0,
					"&bChange drop on full inventory", Arrays.asList(ChatColor.GOLD
							+ "When active if there ", ChatColor.GOLD
							+ "is not enough space", ChatColor.GOLD
							+ "the item will drop")));
	private static final InventoryItem ISC_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER = new InventoryItem(7, 2,
			Utils.createItem(Material.BOOK, 1, 0,
					"&bChange sell all when to much items", Arrays.asList(ChatColor.GOLD
							+ "When active if there ", ChatColor.GOLD
							+ "are too little items ", ChatColor.GOLD
							+ "to sell, it'll sell", ChatColor.GOLD
							+ "all available items")));
	private static final InventoryItem ISC_TOGGLE_LOGGING = new InventoryItem(8, 2,
			Utils.createItem(Material.BOOK, 1, 0,
					"&bChange logging", Arrays.asList(ChatColor.GOLD
							+ "When active this will ", ChatColor.GOLD
							+ "log every transaction", ChatColor.GOLD
							+ "of this item")));
	// Discount --------------------------------
	private static final InventoryItem ISC_EDIT_DISCOUNT_PERCENTAGE_PRICE = new InventoryItem(
			1, 4, Utils.createItem(Material.NAME_TAG, 1, 0,
					"&bDiscount price/percentage", Arrays.asList(ChatColor.GOLD
							+ "Set the new price", ChatColor.GOLD + "or",
							ChatColor.GOLD
									+ "set the discount percentage (end with %)")));
	/**
	 * Same rules as the tradable discount duration: -1 from Utils.parseTime and zero are both
	 * refused, with a message and the inventory closed.
	 */
	private static final InventoryItem ISC_EDIT_DISCOUNT_TIME = new InventoryItem(2, 4,
			Utils.createItem("CLOCK", 1, 0,
					"&bDuration", Arrays.asList(ChatColor.GOLD
							+ "How long does this discount go for")));
	// End discount --------------------------------
	private static final InventoryItem ISC_EDIT_TRADE_LIMIT = new InventoryItem(4, 4,
			Utils.createItem(Material.MELON_SEEDS, 1, 0,
					"&bTrade limit", Arrays.asList(ChatColor.GOLD
							+ "Change how many times a player", ChatColor.GOLD
							+ "can trade this item.")));
	/**
	 * The reset time, unlike the discount duration, may be zero. Only -1 from Utils.parseTime is
	 * rejected.
	 */
	private static final InventoryItem ISC_EDIT_LIMIT_TIME = new InventoryItem(5, 4,
			Utils.createItem("CLOCK", 1, 0,
					"&bLimit reset time", Arrays.asList(ChatColor.GOLD
							+ "After how many time this limit gets reset.")));
	/**
	 * Made with the same position as ISC_EDIT_COMMANDS_RUNMODE_KEEP. Only one of the two is
	 * inserted, chosen by the item's run mode, and the click handler tests this button's slot for
	 * both.
	 */
	private static final InventoryItem ISC_EDIT_COMMANDS_RUNMODE_RUN = new InventoryItem(7, 4,
			Utils.createItem(Material.REDSTONE, 1, 0,
					"&bBuy and run", Arrays.asList(ChatColor.GOLD
							+ "Don't give the item, but",
							ChatColor.GRAY + "run the commands instantly.")));
	// END ITEM SHOP COMMAND
	// ----------------------------------------------------------

	// Callback that receives the selection made in a GUI.
	public interface GUICallback {
		/**
		 * Receives the registry key of the chosen shop and the shop object. Callers cast the AGUI
		 * to TradeGUI before using it.
		 */
		void callback(String selectedItem, AGUI backGUI);
	}

	/**
	 * Shown in place of the RUN button while the item's run mode is BUY_AND_KEEP. A click on it is
	 * caught by the RUN button's slot test and switches the mode back.
	 */
	private static final InventoryItem ISC_EDIT_COMMANDS_RUNMODE_KEEP = new InventoryItem(7, 4, Utils.createItem(Material.TRIPWIRE_HOOK, 1, 0,
			"&bBuy and keep", Arrays.asList(new String[] { ChatColor.GOLD + "Give the player the item, so they", ChatColor.GRAY + "can execute the commands upon",
					ChatColor.GRAY + "right clicking with the item" })));
	/**
	 * Its lore gets the number of commands appended. A click opens selectCommand, the list of
	 * commands the item runs, which is separate from the on buy or sell list of tradable and trade
	 * items.
	 */
	private static final InventoryItem ISC_EDIT_COMMANDS_COMMANDS = new InventoryItem(8, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bCommands",
			Arrays.asList(new String[] { ChatColor.GOLD + "The list of commands to run,", ChatColor.GRAY + "either as the player or as console." })));
	/**
	 * Add button shared by both command lists. The input is prefilled with "say %player%", and the
	 * new command runs as the console until its executor is cycled.
	 */
	private static final InventoryItem SC_EDIT_COMMANDS_COMMANDS_ADD = new InventoryItem(8, 3,
			Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bAdd command", Arrays.asList(new String[] { ChatColor.GOLD + "Adds a command." })));
	/**
	 * Its lore ends with "Current command:". The edit screens append the command text with
	 * ii_addToLore at position 0 (BOTTOM), so the text appears right under that line.
	 */
	private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_EDIT_CMD = new InventoryItem(1, 1, Utils.createItem(Material.ANVIL, 1, 0, "&bEdit command",
			Arrays.asList(new String[] { ChatColor.GOLD + "Edit the command.", ChatColor.GOLD + "Current command:" })));
	/**
	 * The three executor buttons are made with one position, and only the one matching the
	 * command's executor is inserted. The click handlers test this PLAYER button's slot for all
	 * three.
	 */
	private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER = new InventoryItem(3, 1, Utils.createItem("SKULL_ITEM", 1, 0,
			"&bExecute as player", Arrays.asList(new String[] { ChatColor.GOLD + "This will execute the command", ChatColor.GOLD + "as a player." })));
	private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_CONSOLE = new InventoryItem(3, 1,
			Utils.createItem(Material.ENDER_PEARL, 1, 0, "&bExecute as console",
					Arrays.asList(new String[] { ChatColor.GOLD + "This will execute the command", ChatColor.GOLD + "as the console." })));
	private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_OP = new InventoryItem(3, 1, Utils.createItem(Material.GOLD_BLOCK, 1, 0,
			"&bExecute as OP", Arrays.asList(new String[] { ChatColor.GOLD + "This will execute the command", ChatColor.GOLD + "as an OP player." })));
	/**
	 * Removes the command from its list at once, with no confirmation, then returns to the command
	 * list at the same page.
	 */
	private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_DELETE = new InventoryItem(5, 1, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0,
			"&bDelete command", Arrays.asList(new String[] { ChatColor.GOLD + "Warning! This deletes the command", ChatColor.GOLD + "without question." })));
	/**
	 * The ISTR buttons make up the trade item settings screen. It has no price, custom input or
	 * stack sale buttons; instead it has the needed and obtainable item lists.
	 */
	private static final InventoryItem ISTR_EDIT_ITEM_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange item permission",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the item permission" })));
	private static final InventoryItem ISTR_TOGGLE_BROADCAST_MESSAGE = new InventoryItem(5, 0, Utils.createItem(Material.BOOK, 1, 0,
			"&bBroadcast message toggle", Arrays.asList(new String[] { ChatColor.GOLD + "Enable/disable broadcast ", ChatColor.GOLD + "of a message on buy/sell" })));
	private static final InventoryItem ISTR_EDIT_BROADCAST_MESSAGE = new InventoryItem(7, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange broadcast message",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the broadcast message" })));
	private static final InventoryItem ISTR_EDIT_ITEM_VIEW = new InventoryItem(1, 2, Utils.createItem("ender_eye", 1, 0, "&bChange item view",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD + "that will be shown", ChatColor.GOLD + "in the shop!" })));
	private static final InventoryItem ISTR_TOGGLE_DROP_ON_FULL_INV = new InventoryItem(3, 2, Utils.createItem(Material.BOOK, 1, 0,
			"&bChange drop on full inventory", Arrays.asList(new String[] { ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "is not enough space", ChatColor.GOLD + "the item will drop" })));
	private static final InventoryItem ISTR_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0,
			"&bChange sell all when to much items", Arrays.asList(new String[] { ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "are too little items ",
					ChatColor.GOLD + "to sell, it'll sell", ChatColor.GOLD + "all available items" })));
	private static final InventoryItem ISTR_TOGGLE_LOGGING = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging",
			Arrays.asList(new String[] { ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item" })));
	/**
	 * Its lore lists the name of each stack the item gives, each from Utils.getItemName. A click
	 * opens editTradeItems in obtainable mode.
	 */
	private static final InventoryItem ISTR_EDIT_OBTAINABLE_ITEMS = new InventoryItem(1, 4, Utils.createItem(Material.GOLD_BLOCK, 1, 0, "&bChange obtainable items",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the obtainable items of the item." })));
	/**
	 * Like the obtainable button, but for the stacks the player must hand in. A click opens
	 * editTradeItems in needed mode.
	 */
	private static final InventoryItem ISTR_EDIT_NEEDED_ITEMS = new InventoryItem(2, 4, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "&bChange needed items",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the needed items of the item." })));
	private static final InventoryItem ISTR_EDIT_TRADE_LIMIT = new InventoryItem(4, 4, Utils.createItem(Material.MELON_SEEDS, 1, 0, "&bTrade limit",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change how many times a player", ChatColor.GRAY + "can trade this item." })));
	private static final InventoryItem ISTR_EDIT_TRADE_LIMIT_RESET = new InventoryItem(5, 4, Utils.createItem("CLOCK", 1, 0, "&bLimit reset time",
			Arrays.asList(new String[] { ChatColor.GOLD + "After how many time this limit gets reset." })));
	private static final InventoryItem ISTR_EDIT_COMMANDS_ON_BUY = new InventoryItem(7, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bChange commands on buy/sell",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change which commands", ChatColor.GOLD + "to execute on buy/sell" })));
	/**
	 * Add button shared by both description lists. The input is prefilled with "new line" and the
	 * text is appended as the last line.
	 */
	private static final InventoryItem SID_ADD_DESCRIPTION = new InventoryItem(8, 3,
			Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Add line", Arrays.asList(new String[] { ChatColor.translateAlternateColorCodes('&', "&7&oAdds a line to the description.") })));

	/**
	 * Rebuilt by each item view screen to show the main item with the lore it gets in the shop. No
	 * click handler tests its slot, so clicking it does nothing.
	 */
	private static InventoryItem ETIV_PREVIEW_ITEM;

	/**
	 * The ETIV buttons serve the view screens of both tradable and commands items. The trade item
	 * view uses the ETRIV set instead.
	 */
	private static final InventoryItem ETIV_EDIT_ITEM_NAME = new InventoryItem(4, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop." })));
	private static final InventoryItem ETIV_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the description" })));
	private static final InventoryItem ETIV_TOGGLE_SHOW_DESCRIPTION = new InventoryItem(6, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description",
			Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETIV_TOGGLE_SHOW_PRICE = new InventoryItem(3, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show price",
			Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the price/reward", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_PRICE = new InventoryItem(4, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount price",
			Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the discount price", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_START = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount start",
			Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the discount start", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_DURATION = new InventoryItem(6, 2, Utils.createItem(Material.BOOK, 1, 0,
			"&bChange show discount duration", Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the discount duration", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_END = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount end",
			Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the discount end", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETIV_TOGGLE_SHOW_LORE = new InventoryItem(4, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show item lore",
			Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the item lore", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETIV_TOGGLE_SHOW_LIMIT_LEFT = new InventoryItem(5, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show trade limit",
			Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the trade limit", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT = new InventoryItem(6, 3, Utils.createItem(Material.BOOK, 1, 0,
			"&bChange show limit seconds", Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the limit seconds", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM = new InventoryItem(0, 2, Utils.createItem(Material.BOOK, 1, 0,
			"&bChange show custom display item", Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the display item lore", ChatColor.GOLD + "will use the custom one." })));

	/**
	 * The ETRIV buttons make up the trade item view. There the price and discount toggles are
	 * replaced by toggles for showing the obtainable and needed items.
	 */
	private static final InventoryItem ETRIV_EDIT_ITEM_NAME = new InventoryItem(3, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop." })));
	private static final InventoryItem ETRIV_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the description" })));
	private static final InventoryItem ETRIV_TOGGLE_SHOW_DESCRIPTION = new InventoryItem(7, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description",
			Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETRIV_TOGGLE_SHOW_LORE = new InventoryItem(3, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show item lore",
			Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the item lore", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETRIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM = new InventoryItem(0, 2, Utils.createItem(Material.BOOK, 1, 0,
			"&bChange show custom display item", Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the display item lore", ChatColor.GOLD + "will use the custom one." })));
	private static final InventoryItem ETRIV_TOGGLE_SHOW_LIMIT_LEFT = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show trade limit",
			Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the trade limit", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETRIV_TOGGLE_SHOW_LIMIT_TIME_LEFT = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0,
			"&bChange show limit seconds", Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the limit seconds", ChatColor.GOLD + "will show in the item's lore." })));
	/**
	 * Decides whether the obtainable items appear in the trade item's lore in the shop.
	 */
	private static final InventoryItem ETRIV_TOGGLE_SHOW_OBTAINABLE_ITEMS = new InventoryItem(3, 3, Utils.createItem(Material.BOOK, 1, 0,
			"&bChange show obtainable items", Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the obtainable items", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETRIV_TOGGLE_SHOW_NEEDED_ITEMS = new InventoryItem(7, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show needed items",
			Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the needed items", ChatColor.GOLD + "will show in the item's lore." })));

	/**
	 * Copy buttons of the first mirror screen. Each one clones the array of the matching mode of
	 * the current page and passes it on to the shop selection.
	 */
	private static final InventoryItem MPCP_MIRROR_COPY_BUY_PAGE = new InventoryItem(2, 2, Utils.createItem(Material.STONE, 1, 0, "&bCopy buy shop",
			Arrays.asList(new String[] { ChatColor.GOLD + "Copy this buy shop", ChatColor.GOLD + "to mirror it to an", ChatColor.GOLD + "other type of shop" })));
	private static final InventoryItem MPCP_MIRROR_COPY_SELL_PAGE = new InventoryItem(4, 2, Utils.createItem(Material.BEDROCK, 1, 0, "&bCopy sell shop",
			Arrays.asList(new String[] { ChatColor.GOLD + "Copy this sell shop", ChatColor.GOLD + "to mirror it to an", ChatColor.GOLD + "other type of shop" })));
	private static final InventoryItem MPCP_MIRROR_COPY_TRADE_PAGE = new InventoryItem(6, 2, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "&bCopy trade shop",
			Arrays.asList(new String[] { ChatColor.GOLD + "Copy this trade shop", ChatColor.GOLD + "to mirror it to an", ChatColor.GOLD + "other type of shop" })));
	/**
	 * Paste buttons. The one clicked decides which mode of the target page receives the copied
	 * items, and which item types are first turned into static items.
	 */
	private static final InventoryItem MPPP_MIRROR_PASTE_BUY_PAGE = new InventoryItem(2, 2,
			Utils.createItem(Material.STONE, 1, 0, "&bPaste to buy shop", Arrays.asList(new String[] { ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this buy shop" })));
	private static final InventoryItem MPPP_MIRROR_PASTE_SELL_PAGE = new InventoryItem(4, 2,
			Utils.createItem(Material.BEDROCK, 1, 0, "&bPaste to sell shop", Arrays.asList(new String[] { ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this sell shop" })));
	private static final InventoryItem MPPP_MIRROR_PASTE_TRADE_PAGE = new InventoryItem(6, 2, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "&bPaste to trade shop",
			Arrays.asList(new String[] { ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this trade shop" })));

	private static final InventoryItem EOBSTC_CREATE_COMMAND = new InventoryItem(8, 3,
			Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bAdd command", Arrays.asList(new String[] { ChatColor.GOLD + "Adds a command." })));
	/**
	 * The plugin instance. Every other service used here comes through it: permissions, the GUI
	 * list, custom inventories and text input, plus the config.
	 */
	private final Main plugin;

	public ShopEditService(Main plugin) {
		this.plugin = plugin;
	}

	/**
	 * Selects a shop from the shop list and fires the callback when the selection is done.<br>
	 * Players without the select-shop permission get the no-permission message instead.
	 * 
	 * @param player
	 *            Player.
	 * @param callback
	 *            Called with the selected shop.
	 * @param shopListPage
	 *            The page of the shop list to open.
	 * @param typeWhitelist
	 *            Shop types that are allowed to be selected.
	 */
	public void selectShop(Player player, GUICallback callback, int shopListPage, Class<?>... typeWhitelist) {
		// The same permission is checked again by the overload called below, so a player without
		// it gets the no-permission message once and no menu.
		if (!plugin.getPermissions().hasPermission(player, "inventories.shop.select-shop")) {
			Utils.sendPlayerMessage(player, "General.no-permission");
			return;
		}
		// Forwards to the overload that takes the list page before the callback, which builds and
		// opens the menu.
		selectShop(player, shopListPage, callback, typeWhitelist);
	}




    /**
     * Receives the index of the chosen page in the shop's own page list, as stored in selectPage's
     * slot map, not the slot that was clicked.
     */
    public interface PageCallback {
        public void callback(int pageIndex);
    }


    /**
     * Builds one page of the shop list. Up to 27 shops are shown in name order, with Back, Create
     * Shop and paging buttons in the bottom row. The click handler opens, creates or removes
     * shops, and hands a chosen shop to the callback.
     */
    public void selectShop(Player player, int shopListPage, GUICallback callback, Class<?>... typeWhitelist) {

        if (!plugin.getPermissions().hasPermission(player, "inventories.shop.select-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        // Four rows: the first three hold shops and the last row holds the buttons.
        int amountRows = 4;
        // 27 shops per list page, which is three full rows of nine.
        final int SHOPS_PER_PAGE = 27;

        ItemStack[] invContents = new ItemStack[9 * amountRows];

        // Copies of the paging and back templates placed for a four-row menu. The paging copies
        // are inserted further down only when needed.
        InventoryItem PAGE_SELECT_BACK = Utils.generateUtilButton(amountRows, PREVIOUS);
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        InventoryItem PAGE_SELECT_NEXT = Utils.generateUtilButton(amountRows, NEXT);
        BACK_ITEM.insert(invContents);
        SS_CREATE_SHOP.insert(invContents);

        // Maps each filled menu slot to the shop's registry key. The click handler uses it to know
        // which shop a slot shows, so slots without an entry are not shops.
        Map<Integer, String> guisInSlots = new HashMap<>();
        // Shops are listed by their registry key, which may differ from the shop name shown in the
        // lore.
        Map<String, AGUI> guis = plugin.getGuiListService().getGUIsWithNames();
        List<String> guiNamesSorted = new ArrayList<>(guis.keySet());
        // Sorting the keys keeps the order stable between openings, so list page 1 always shows
        // sorted keys 27 to 53.
        Collections.sort(guiNamesSorted);
        boolean lastPageReached = false;
        // guiIndex is the shop's place in the sorted list. For example, list page 2, slot 5 is
        // index 5 + 2 * 27 = 59.
        for (int slot = 0; slot < SHOPS_PER_PAGE; slot++) {
            int guiIndex = slot + shopListPage * SHOPS_PER_PAGE;
            // lastPageReached is only set when the names run out before all 27 slots are filled.
            if (guiIndex >= guiNamesSorted.size()) {
                lastPageReached = true;
                break;
            }

            String guiName = guiNamesSorted.get(guiIndex);
            AGUI gui = guis.get(guiName);
            TradeGUI tradeGUI = (TradeGUI) gui;
            // An empty whitelist accepts every shop. Otherwise the shop's exact class must be one
            // of those listed, since == is used, so a subclass of a listed class does not match.
            if (typeWhitelist.length > 0) {
                boolean contains = false;
                for (int j = 0; j < typeWhitelist.length; j++) {
                    if (typeWhitelist[j] == gui.getClass()) {
                        contains = true;
                        break;
                    }
                }
                // A shop left out by the whitelist leaves its slot empty and gets no entry in
                // guisInSlots.
                if (!contains) continue;
            }
            // The stack count shows the shop's 1-based place in the list and wraps at 64: index 0
            // gives 1, index 63 gives 64, and index 64 gives 1 again.
            ItemStack item = Utils.createItem(Material.MAP, guiIndex % 64 + 1, 0, ChatColor.WHITE + guiName,
                    "&b&nShop info:",
                    "&7Shop name: &6" + tradeGUI.getShopName(),
                    "&7Shop permission: &6" + tradeGUI.getShopPermission(),
                    "&7Shop command: &6" + tradeGUI.getShopCommand(),
                    "&7Default shop: &6" + tradeGUI.getDefaultShop(),
                    "&7Buy shop: " + (tradeGUI.isBuyShopEnabled() ? "&aEnabled" : "&cDisabled"),
                    "&7Sell shop: &6" + (tradeGUI.isSellShopEnabled() ? "&aEnabled" : "&cDisabled"),
                    "&7Trade shop: &6" + (tradeGUI.isTradeShopEnabled() ? "&aEnabled" : "&cDisabled"),
                    "&7Amount pages: &6" + tradeGUI.getPages().size(),
                    "&c&oYou can right click",
                    "&c&oto remove this page");


            // The key is recorded under the slot so a click on this map item finds the shop even
            // if its name changes.
            guisInSlots.put(slot, guiName);
            invContents[slot] = item;
        }
        // A final copy so the anonymous listener below can read it.
        final boolean lastPage = lastPageReached;
        // Paging buttons only appear when there are more than 27 shops. The last page gets
        // Previous alone, the first page Next alone, and pages in between get both.
        if (guiNamesSorted.size() > SHOPS_PER_PAGE) {
            if (lastPage) {
                PAGE_SELECT_BACK.insert(invContents);
            } else {
                if (shopListPage == 0) {
                    PAGE_SELECT_NEXT.insert(invContents);
                } else {
                    PAGE_SELECT_BACK.insert(invContents);
                    PAGE_SELECT_NEXT.insert(invContents);
                }
            }
        }
        // The listener is bound to this particular build: it reads guisInSlots, the button copies
        // and lastPage captured above.
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Please select a GUI", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Clicks outside the menu are ignored. Every path here returns true, while only
                // the hand-edited content menus return false for their free slots.
                if (!clickedInGUI) return true;

                // Back leaves the shop list for the trait editing screen and does not call the
                // callback.
                if (BACK_ITEM.isSlot(slot)) {
                    plugin.getTraitEditService().openTraitEditGUI(player);
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    // Guards against the first list page, where Previous is not shown and its slot
                    // is empty.
                    if (shopListPage > 0) {
                        selectShop(player, shopListPage - 1, callback, typeWhitelist);
                    }
                } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                    // Next opens the following list page only while this one is not the last.
                    if (!lastPage) {
                        selectShop(player, shopListPage + 1, callback, typeWhitelist);
                    }
                } else if (SS_CREATE_SHOP.isSlot(slot)) {
                    // Creating a shop needs its own permission on top of the one for opening this
                    // list.
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.create-shop")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    // The lambdas below need an effectively final holder: onComplete stores the
                    // text here and onClose reads it. A null value means the anvil was closed
                    // without completing.
                    String[] response = new String[1];

                    // The input starts with the text "default"; what the player submits becomes
                    // the new shop's registry key.
                    plugin.getTextInputService().openTextGUI(player, "default")
                            .onComplete((player, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((player) -> {
                                // Closed without confirming: nothing is created and no menu is
                                // reopened.
                                if (response[0] == null) return;
                                // An existing shop under that key blocks creation. The list then
                                // reopens with a callback that edits the chosen shop, not the
                                // caller's callback.
                                if (plugin.getGuiListService().getGUI(response[0]) != null) {
                                    Utils.sendPlayerMessage(player, "Shop.shop-already-created", "%input%", response[0]);
                                    // The list reopens at the same list page.
                                    selectShop(player, shopListPage, new GUICallback() {
                                        @Override
                                        public void callback(String guiName, AGUI gui) {
                                            TradeGUI tradeGUI = (TradeGUI) gui;
                                            plugin.getShopEditService().editShop(player, shopListPage, tradeGUI);
                                        }
                                    });
                                } else {
                                    // A new shop is built, named and registered under the typed
                                    // key.
                                    TradeGUI newShop = TradeGUI.createNew(plugin);
                                    // The shop name gets & codes turned into colours, while the
                                    // registry key keeps the raw text. For example, "&aFood"
                                    // becomes the key "&aFood" and a green name "Food".
                                    newShop.setShopName(ChatColor.translateAlternateColorCodes('&', response[0]));
                                    // Saving under a new key is what registers the shop.
                                    plugin.getGuiListService().saveGUI(response[0], newShop);
                                    // The caller's callback gets the new shop before its settings
                                    // screen opens.
                                    callback.callback(response[0], newShop);
                                    editShopSettings(player, newShop, shopListPage);
                                }
                            }).open(player);
                } else {
                    // Null for empty slots and button slots, which have no entry in the map.
                    String guiName = guisInSlots.get(slot);
                    if (guiName != null) {
                        // When Utils.VERSION contains 1_13, the shop icon must be a FILLED_MAP;
                        // otherwise it must be a MAP. A click on any other item is ignored.
                        if (Utils.VERSION.contains("1_13")) {
                            if (!item.getType().equals(Material.FILLED_MAP)) return true;
                        } else if (!item.getType().equals(Material.MAP)) return true;
                        // A right click asks for confirmation and removes the shop; any other
                        // click opens it for editing.
                        if (clickMethod.equals(ClickMethod.RIGHT)) {
                            if (!plugin.getPermissions().hasPermission(player, "inventories.shop.remove-shop")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            // A fresh confirmation menu; its own listener shadows item, slot and
                            // clickMethod of the list's listener.
                            ItemStack[] invContents = Utils.getConfirmationInventory(5);
                            plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Are you sure?", new DtlCustomInventoryListener() {
                                @Override
                                public void onClose(ItemStack[] contents) {

                                }

                                @Override
                                public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                                    if (!clickedInGUI) return true;
                                    if (YES.isSimilar(item)) {
                                        // Saving null under the key is how a shop is removed here.
                                        // editShopSettings removes shops the same way.
                                        plugin.getGuiListService().saveGUI(guiName, null);
                                        Utils.sendPlayerMessage(player, "Shop.shop-deleted", "%shop%", guiName);
                                        selectShop(player, shopListPage, callback, typeWhitelist);
                                    } else if (NO.isSimilar(item)) {
                                        // After either choice the list is rebuilt at the same
                                        // page, so a removed shop drops out and the rest move up.
                                        selectShop(player, shopListPage, callback, typeWhitelist);
                                    }
                                    return true;
                                }
                            });
                        } else {
                            if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            // The list is closed before the callback runs, so the callback starts
                            // from no open menu.
                            player.closeInventory();
                            // The shop is looked up again from the registry by key, not taken from
                            // the map read when the menu was built.
                            AGUI gui = plugin.getGuiListService().getGUI(guiName);
                            // Reached if no shop is registered under that key any more, for
                            // example after it was removed from another screen.
                            if (gui == null) {
                                Utils.sendConsoleMessage(ChatColor.RED + "Couldn't edit that gui! Please report this!");
                            } else {
                                // The key and shop go to whatever the caller wanted to do with the
                                // chosen shop.
                                callback.callback(guiName, gui);
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Checks the edit-shop permission, then editShopSettings checks it once more before building
     * the screen.
     */
    public void editShop(Player player, int shopListPage, TradeGUI shop) {
        if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        editShopSettings(player, shop, shopListPage);
    }

    /**
     * Builds the six-row settings screen of one shop. Each button either opens another editor or,
     * for logging, toggles in place; every editor returns here with the same shopListPage.
     */
    public void editShopSettings(Player player, TradeGUI shop, int shopListPage) {
        if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }

        // Six rows, 54 slots.
        int amountRows = 6;
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);

        BACK_ITEM.insert(invContents);

        ESS_CHANGE_SHOP_NAME.insert(invContents);
        ESS_CHANGE_SHOP_PERMISSION.insert(invContents);
        ii_premium(ESS_CHANGE_SHOP_COMMAND).insert(invContents);
        ESS_EDIT_SHOP_PAGES.insert(invContents);
        // Rebuilt on every opening with this shop's current default in uppercase. Because the
        // field is static, the click handler below tests the slot of the most recent build.
        ESS_EDIT_DEFAULT_SHOP = new InventoryItem(1, 2, Utils.createItem(Material.STONE, 1, 0, "&bChange default shop", Arrays.asList(ChatColor.GOLD + "Change the default shop to open.", ChatColor.GOLD + "'buy' is default.", ChatColor.GOLD + "Current value: " + ChatColor.RED + shop.getDefaultShop().toUpperCase())));
        ESS_EDIT_DEFAULT_SHOP.insert(invContents);
        ESS_EDIT_SHOP_STATUS.insert(invContents);
        ESS_EDIT_SHOP_DISCOUNT.insert(invContents);
        ii_premium(ESS_CLONE_SHOP).insert(invContents);
        // The logging button is marked selected while the shop's logging is on.
        ii_premium(ii_updateSelectedIf(ESS_TOGGLE_LOGGING, shop.isLoggingEnabled())).insert(invContents);
        ii_premium(ESS_REMOVE_SHOP).insert(invContents);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Shop settings", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) return true;
                if (BACK_ITEM.isSlot(slot)) {
                    // Back reopens the shop list with only TradeGUI shops selectable and a
                    // callback that comes back to this screen for the chosen shop.
                    selectShop(player, shopListPage, new GUICallback() {
                        @Override
                        public void callback(String guiName, AGUI gui) {
                            TradeGUI tradeGUI = (TradeGUI) gui;
                            plugin.getShopEditService().editShopSettings(player, tradeGUI, shopListPage);
                        }
                    }, TradeGUI.class);
                } else if (ESS_CHANGE_SHOP_NAME.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-name")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    // The name editor returns to this screen after a valid change or after a name
                    // with a space.
                    editShopName(player, shop, shopListPage);
                } else if (ESS_CHANGE_SHOP_PERMISSION.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-permission")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editShopPermission(player, shop, shopListPage);
                } else if (ESS_CHANGE_SHOP_COMMAND.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-command")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editShopCommand(player, shop, shopListPage);
                } else if (ESS_EDIT_SHOP_PAGES.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.select-page")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    // The page list starts at list page 0. The callback opens page settings for
                    // the chosen index, also with list page 0.
                    selectPage(player, shop, shopListPage, 0, new PageCallback() {
                        @Override
                        public void callback(int pageIndex) {
                            TradeGUIPage page = shop.getPage(pageIndex);
                            editPageSettings(player, shop, page, pageIndex, shopListPage, 0);
                        }
                    });
                } else if (ESS_EDIT_DEFAULT_SHOP.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-default")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    // The click method is passed on because left and right clicks cycle the
                    // default in opposite directions.
                    editDefaultShop(player, shop, shopListPage, clickMethod);
                } else if (ESS_EDIT_SHOP_STATUS.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-status")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    toggleShopStatus(player, shop, shopListPage);
                } else if (ESS_EDIT_SHOP_DISCOUNT.isSlot(slot)) {
                    player.sendMessage("&b" + plugin.getVersionName() + "> Coming soon!");
                } else if (ESS_CLONE_SHOP.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.clone-shop")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    cloneShop(player, shop, shopListPage);
                } else if (ESS_TOGGLE_LOGGING.isSlot(slot)) {
                    // Flipped, saved and the screen rebuilt, so the selected marker shows the new
                    // state.
                    shop.setLoggingEnabled(!shop.isLoggingEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editShopSettings(player, shop, shopListPage);
                } else if (ESS_REMOVE_SHOP.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.remove-shop")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    String shopName = shop.getShopName();
                    // The shop is registered under its key, which its name may no longer match.
                    String shopKey = shopName;
                    // The loop compares the registered objects with == and keeps the key of the
                    // last entry that is this very shop. If none matches, the name is used as the
                    // key.
                    for (Map.Entry<String, AGUI> entry : plugin.getGuiListService().getGUIsWithNames().entrySet()) {
                        if (entry.getValue() == shop) {
                            shopKey = entry.getKey();
                        }
                    }
                    // Removed by saving null under the key found above.
                    plugin.getGuiListService().saveGUI(shopKey, null);
                    Utils.sendPlayerMessage(player, "Shop.shop-deleted", "%shop%", shopName);
                    // The list reopens with no type whitelist and a callback that opens settings
                    // for the chosen shop.
                    selectShop(player, shopListPage, new GUICallback() {
                        @Override
                        public void callback(String guiName, AGUI gui) {
                            TradeGUI tradeGUI = (TradeGUI) gui;
                            plugin.getShopEditService().editShopSettings(player, tradeGUI, shopListPage);
                        }
                    });
                }
                return true;
            }
        });

    }

    /**
     * Asks for a new shop name with the current name prefilled. A name with a space is refused;
     * otherwise it is stored and saved, and the settings reopen.
     */
    private void editShopName(Player player, TradeGUI shop, int shopListPage) {

        // Holder filled by onComplete and read by onClose; null means the player closed the anvil
        // without confirming.
        String[] response = new String[1];

        plugin.getTextInputService().openTextGUI(player, shop.getShopName())
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                }).onClose((pl) -> {
                    // Closing without confirming leaves the name unchanged and opens no menu.
                    if (response[0] == null) return;
                    // Names may not contain spaces. The player is told and taken back to the
                    // settings.
                    if (response[0].contains(" ")) {
                        Utils.sendPlayerMessage(player, "Error.contains-space");
                        editShopSettings(player, shop, shopListPage);
                        return;
                    }
                    // The name is stored as typed, without translating & codes, and the registry
                    // key stays as it was. This is why shop removal looks up the key by object.
                    shop.setShopName(response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    Utils.sendPlayerMessage(player, "Shop.shop-name-changed", "%shop-name%", response[0]);
                    editShopSettings(player, shop, shopListPage);
                }).open(player);
    }

    



    /**
     * Asks for the shop's permission text with the current one prefilled, and stores it unless it
     * contains a space.
     */
    private void editShopPermission(Player player, TradeGUI shop, int shopListPage) {
        final String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, shop.getShopPermission())
                .onComplete((viewer, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose((viewer) -> {
                    if (response[0] == null) {
                        return;
                    }
                    // A permission with a space only sends the error; unlike editShopName, the
                    // settings screen is not reopened.
                    if (response[0].contains(" ")) {
                        Utils.sendPlayerMessage(player, "Error.contains-space");
                        return;
                    }
                    shop.setShopPermission(response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    Utils.sendPlayerMessage(player, "Shop.shop-permission-changed", "%shop-permission%", response[0]);
                    editShopSettings(player, shop, shopListPage);
                }).open(player);
    }

    /**
     * Asks for the shop's command with the current one prefilled, and stores it unless it contains
     * a space.
     */
    private void editShopCommand(Player player, TradeGUI shop, int shopListPage) {
        final String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, shop.getShopCommand())
                .onComplete((viewer, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose((viewer) -> {
                    if (response[0] == null) {
                        return;
                    }
                    if (response[0].contains(" ")) {
                        Utils.sendPlayerMessage(player, "Error.contains-space");
                        return;
                    }
                    // Stored as typed, saved, and the settings reopened.
                    shop.setShopCommand(response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    Utils.sendPlayerMessage(player, "Shop.shop-command-changed", "%shop-command%", response[0]);
                    editShopSettings(player, shop, shopListPage);
                }).open(player);
    }

    /**
     * Builds one page of the shop's page list, sorted by page name, with Back, Create page and
     * paging buttons. A left click hands the page's index to the callback; a right click removes
     * the page after confirmation.
     */
    public void selectPage(Player player, TradeGUI shop, int shopListPage, int pageListPage, PageCallback callback) {
        if (!plugin.getPermissions().hasPermission(player, "inventories.page.select-page")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        
        final int amountRows = 4;
        
        // 27 pages per list page: four rows minus the bottom row of buttons.
        int PAGES_PER_PAGE = (amountRows * 9) - 9;
        
        final ItemStack[] invContents = new ItemStack[amountRows * 9];
        final InventoryItem PAGE_SELECT_BACK;
        final InventoryItem BACK_ITEM;
        final InventoryItem PAGE_SELECT_NEXT;
        PAGE_SELECT_BACK = Utils.generateUtilButton(amountRows, PREVIOUS);
        BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        PAGE_SELECT_NEXT = Utils.generateUtilButton(amountRows, NEXT);
        BACK_ITEM.insert(invContents);
        SP_CREATE_PAGE.insert(invContents);

        final Map<Integer, Integer> pageInSlots = new HashMap<>();
        // Pages are keyed by name here, so the list shows them in name order, not in their order
        // in the shop.
        Map<String, TradeGUIPage> pages = shop.getPageWithNames();
        List<String> pageNamesSorted = new ArrayList<>(pages.keySet());
        Collections.sort(pageNamesSorted);
        boolean pastLastPage = false;
        // For example, list page 1, slot 2 shows the page at sorted position 1 * 27 + 2 = 29.
        for (int i = 0; i < PAGES_PER_PAGE; i++) {
            int pageIndex = i + pageListPage * PAGES_PER_PAGE;
            // The end of the list is judged by the shop's page count.
            if (pageIndex >= shop.getPageAmount()) {
                pastLastPage = true;
                break;
            }
            String pageName = pageNamesSorted.get(pageIndex);
            TradeGUIPage page = pages.get(pageName);
            // The stack count is the page's 1-based place in name order, wrapping after 64.
            ItemStack item = Utils.createItem(Material.MAP, ((pageIndex % 64) + 1), 0, pageName,
                    "&b&nPage info:",
                    "&7Page name: &6" + pageName,
                    "&7Page permission: &6" + page.getPagePermission(),
                    "&7Amount buy items: &6" + Utils.countRealItems(page.getItems("buy")),
                    "&7Amount sell items: &6" + Utils.countRealItems(page.getItems("sell")),
                    "&7Amount trade items: &6" + Utils.countRealItems(page.getItems("trade")),
                    "&c&oYou can right click",
                    "&c&oto remove this page");
            // The click handler looks the page up through this map, never through the slot number
            // itself. It holds the page's index in the shop, not its place in name order.
            pageInSlots.put(i, shop.getPages().indexOf(page));
            invContents[i] = item;
        }
        boolean lastPage = pastLastPage;
        // Paging buttons only appear when there are more than 27 pages: the last page gets
        // Previous, the first gets Next, and pages in between get both.
        if (pageNamesSorted.size() > PAGES_PER_PAGE) {
            if (lastPage) {
                PAGE_SELECT_BACK.insert(invContents);
            } else if (pageListPage == 0) {
                PAGE_SELECT_NEXT.insert(invContents);
            } else {
                PAGE_SELECT_BACK.insert(invContents);
                PAGE_SELECT_NEXT.insert(invContents);
            }
        }
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Please select a page", new DtlCustomInventoryListener() {
            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) {
                    return true;
                }
                if (BACK_ITEM.isSlot(slot)) {
                    editShopSettings(player, shop, shopListPage);
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    // The button copies exist for every build but are only inserted when needed;
                    // an empty slot means the button was not shown, so the click is ignored.
                    if (invContents[slot] == null) {
                        return true;
                    }
                    if (pageListPage > 0) {
                        selectPage(player, shop, shopListPage, pageListPage - 1, callback);
                    }
                } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                    // Same guard for Next, whose slot is empty on the last list page.
                    if (invContents[slot] == null) {
                        return true;
                    }
                    if (!lastPage) {
                        selectPage(player, shop, shopListPage, pageListPage + 1, callback);
                    }
                } else if (SP_CREATE_PAGE.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.create-page")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    // Adds a page of 54 slots, the size editPageSize stores for six rows (6 * 9),
                    // then saves and rebuilds this list.
                    shop.addPage(54);
                    plugin.getGuiListService().saveGUI(shop);
                    selectPage(player, shop, shopListPage, pageListPage, callback);
                } else {
                    if (item == null) {
                        return true;
                    }
                    // Only slots below the shop's page count are treated as page entries.
                    if (slot < 0 || slot >= shop.getPageAmount()) {
                        return true;
                    } else if (Utils.VERSION.contains("1_13")) {
                        if (!item.getType().equals(Material.FILLED_MAP)) {
                            return true;
                        }
                    } else {
                        if (!item.getType().equals(Material.MAP)) {
                            return true;
                        }
                    }
                    // Kept because the confirmation listener's own slot parameter shadows this
                    // one.
                    final int clickedSlot = slot;
                    if (clickMethod.equals(ClickMethod.RIGHT)) {
                        if (!plugin.getPermissions().hasPermission(player, "inventories.page.remove-page")) {
                            Utils.sendPlayerMessage(player, "General.no-permission");
                            return true;
                        }
                        // A fresh confirmation menu whose handler removes the page that was
                        // right-clicked.
                        ItemStack[] confirmContents = Utils.getConfirmationInventory(5);
                        plugin.getDtlCustomInventoryService().openInventory(player, confirmContents, "Are you sure?", new DtlCustomInventoryListener() {
                            @Override
                            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                                if (!clickedInGUI) {
                                    return true;
                                }
                                if (YES.isSimilar(item)) {
                                    // The page is fetched before removal so its name can go into
                                    // the message.
                                    TradeGUIPage page = shop.getPage(pageInSlots.get(clickedSlot));
                                    // Removed by the index stored for the clicked slot, which is
                                    // its index in the shop, not its place in name order.
                                    shop.removePage(pageInSlots.get(clickedSlot));
                                    plugin.getGuiListService().saveGUI(shop);
                                    Utils.sendPlayerMessage(player, "Page.page-deleted", "%page-name%", page.getPageName());
                                    // The list is rebuilt at the same list page, so the removed
                                    // page drops out.
                                    selectPage(player, shop, shopListPage, pageListPage, callback);
                                } else if (NO.isSimilar(item)) {
                                    selectPage(player, shop, shopListPage, pageListPage, callback);
                                }
                                return true;
                            }
                            
                            @Override
                            public void onClose(ItemStack[] contents) {                                
                            }
                        });
                    } else { //Page edit
                        if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page")) {
                            Utils.sendPlayerMessage(player, "General.no-permission");
                            return true;
                        }
                        // The shop index of the clicked page, as stored when the list was built.
                        int pageClicked = pageInSlots.get(slot);
                        // The list is closed before the callback opens whatever comes next.
                        player.closeInventory();
                        callback.callback(pageClicked);
                    }
                }
                return true;
            }
            
            @Override
            public void onClose(ItemStack[] contents) {               
            }
        });
    }

    public void editDefaultShop(Player player, TradeGUI shop, int shopListPage, ClickMethod clickMethod) {
        // The current default is read from the shop, in uppercase as these contains checks expect,
        // as the shared button may show another player's shop.
        String shopChoice = shop.getDefaultShop().toUpperCase();
        // From BUY, a left click tries sell then trade, and a right click tries trade then sell,
        // so left cycles buy, sell, trade and right cycles the other way, skipping disabled shops.
        // For example, with sell off and trade on, a left click makes trade the default.
        if (shopChoice.contains("BUY")) { //CURRENTLY "BUY"
            // If neither other shop is enabled, the error is sent and the default stays BUY.
            if (clickMethod.equals(ClickMethod.LEFT)) {
                if (!shop.isSellShopEnabled()) {
                    if (!shop.isTradeShopEnabled()) { //No other shop enabled
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else { //Trade shop enabled
                        shop.setDefaultShop("trade");
                    }
                } else { //Sell shop enabled
                    shop.setDefaultShop("sell");
                }
            } else if (clickMethod.equals(ClickMethod.RIGHT)) {
                if (!shop.isTradeShopEnabled()) { //Trade shop is disabled
                    if (!shop.isSellShopEnabled()) { //Sell shop is also disabled
                        if (!shop.isTradeShopEnabled()) { //Trade shop disabled
                            Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                        }
                    } else { //Sell shop is enabled
                        shop.setDefaultShop("sell");
                    }
                } else { //Trade shop enabled
                    shop.setDefaultShop("trade");
                }
            }
        } else if (shopChoice.contains("SELL")) { //CURRENTLY "SELL"
            // From SELL, a left click tries trade then buy, and a right click tries buy then
            // trade.
            if (clickMethod.equals(ClickMethod.LEFT)) {
                if (!shop.isTradeShopEnabled()) {
                    if (!shop.isBuyShopEnabled()) {
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("buy");
                    }
                } else {
                    shop.setDefaultShop("trade");
                }
            } else if (clickMethod.equals(ClickMethod.RIGHT)) {
                if (!shop.isBuyShopEnabled()) {
                    if (!shop.isTradeShopEnabled()) {
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("trade");
                    }
                } else { //Buy shop enabled
                    shop.setDefaultShop("buy");
                }
            }
        } else if (shopChoice.contains("TRADE")) { //CURRENTLY "TRADE"
            // From TRADE, a left click tries buy then sell, and a right click tries sell then buy.
            if (clickMethod.equals(ClickMethod.LEFT)) {
                if (!shop.isBuyShopEnabled()) {
                    if (!shop.isSellShopEnabled()) {
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("sell");
                    }
                } else {
                    shop.setDefaultShop("buy");
                }
            } else if (clickMethod.equals(ClickMethod.RIGHT)) {
                if (!shop.isSellShopEnabled()) {
                    if (!shop.isBuyShopEnabled()) {
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("buy");
                    }
                } else { //Sell shop enabled
                    shop.setDefaultShop("sell");
                }
            }
        }
        
        // Saved even when nothing changed, for example after a click method that is neither LEFT
        // nor RIGHT.
        plugin.getGuiListService().saveGUI(shop);
        // Rebuilt with the new value in uppercase.
        ESS_EDIT_DEFAULT_SHOP = new InventoryItem(1, 2, Utils.createItem(Material.STONE, 1, 0, "&bChange default shop",
                Arrays.asList(ChatColor.GOLD + "Change the default shop to open.", ChatColor.GOLD + "'buy' is default.",
                        ChatColor.GOLD + "Current value: " + ChatColor.RED + shop.getDefaultShop().toUpperCase())));
        editShopSettings(player, shop, shopListPage);
    }

    /**
     * Shows three toggles for the buy, sell and trade shops. Each click flips one of them, keeps
     * at least one enabled and moves the default when needed, then saves and rebuilds this screen.
     */
    public void toggleShopStatus(Player player, TradeGUI shop, int shopListPage) {
        final int amountRows = 5;
        ItemStack[] invContents = new ItemStack[amountRows * 9];
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);
        
        // The lore is rebuilt with the shop's current ENABLED or DISABLED state on every opening.
        TSS_TOGGLE_BUY_SHOP = new InventoryItem(1, 2, Utils.createItem(Material.STONE, 1, 0, "&bToggle Buy Shop",
                Arrays.asList(ChatColor.GOLD + "Enable/disable buy shop", ChatColor.GOLD + "Current value: " + (shop.isBuyShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"))));
        TSS_TOGGLE_SELL_SHOP = new InventoryItem(4, 2, Utils.createItem(Material.BEDROCK, 1, 0, "&bToggle Sell Shop",
                Arrays.asList(ChatColor.GOLD + "Enable/disable sell shop", ChatColor.GOLD + "Current value: " + (shop.isSellShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"))));
        TSS_TOGGLE_TRADE_SHOP = new InventoryItem(7, 2, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "&bToggle Trade Shop",
                Arrays.asList(ChatColor.GOLD + "Enable/disable trade shop", ChatColor.GOLD + "Current value: " + (shop.isTradeShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"))));
        TSS_TOGGLE_BUY_SHOP.insert(invContents);
        TSS_TOGGLE_SELL_SHOP.insert(invContents);
        TSS_TOGGLE_TRADE_SHOP.insert(invContents);
        
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Toggle shops", new DtlCustomInventoryListener() {
            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) {
                    return true;
                }
                if (BACK_ITEM.isSlot(slot)) {
                    editShopSettings(player, shop, shopListPage);
                } else if (TSS_TOGGLE_BUY_SHOP.isSlot(slot)) {
                    // The state is read from the shop, as the shared button may show another
                    // player's shop.
                    if (shop.isBuyShopEnabled()) {
                        // After disabling, the default moves to sell, or else to trade. With
                        // neither enabled, buy stays enabled and a message is sent.
                        shop.setBuyShopEnabled(false);
                        if (!shop.isSellShopEnabled()) { //Sell shop disable and buy shop disabled => one of the other shops must be enabled
                            if (!shop.isTradeShopEnabled()) { //Trade shop is disabled => one of the other shops must be enabled
                                Utils.sendPlayerMessage(player, "Errors.shop-disabled-no-other-shop-enabled");
                                shop.setBuyShopEnabled(true);
                            } else {
                                shop.setDefaultShop("trade");
                            }
                        } else { //Sell shop enabled
                            shop.setDefaultShop("sell");
                        }
                    } else {
                        // Enabling buy makes it the default only when sell and trade are both off,
                        // that is, when buy is now the only enabled shop.
                        shop.setBuyShopEnabled(true);
                        if (!shop.isSellShopEnabled() && !shop.isTradeShopEnabled()) {
                            shop.setDefaultShop("buy");
                        }
                    }
                    // Each toggle saves and rebuilds this screen, so the lore shows the new value.
                    plugin.getGuiListService().saveGUI(shop);
                    toggleShopStatus(player, shop, shopListPage);
                } else if (TSS_TOGGLE_SELL_SHOP.isSlot(slot)) {
                    // For sell: when it is disabled, the default goes to trade if trade is
                    // enabled, otherwise to buy. If both are off, sell is switched back on and the
                    // error is sent.
                    if (shop.isSellShopEnabled()) {
                        shop.setSellShopEnabled(false);
                        if (!shop.isTradeShopEnabled()) { //Trade shop disable and sell shop disabled => one of the other shops must be enabled
                            if (!shop.isBuyShopEnabled()) { //Buy shop is disabled => one of the other shops must be enabled
                                Utils.sendPlayerMessage(player, "Errors.shop-disabled-no-other-shop-enabled");
                                shop.setSellShopEnabled(true);
                            } else {
                                shop.setDefaultShop("buy");
                            }
                        } else { //Trade shop enabled
                            shop.setDefaultShop("trade");
                        }
                    } else {
                        // Enabling sell makes it the default only when buy and trade are both off.
                        shop.setSellShopEnabled(true);
                        if (!shop.isBuyShopEnabled() && !shop.isTradeShopEnabled()) {
                            shop.setDefaultShop("sell");
                        }
                    }
                    plugin.getGuiListService().saveGUI(shop);
                    toggleShopStatus(player, shop, shopListPage);
                } else if (TSS_TOGGLE_TRADE_SHOP.isSlot(slot)) {
                    // For trade the fallback order is buy, then sell. With neither enabled, trade
                    // is switched back on.
                    if (shop.isTradeShopEnabled()) {
                        shop.setTradeShopEnabled(false);
                        if (!shop.isBuyShopEnabled()) { //Buy shop disable and trade shop disabled => one of the other shops must be enabled
                            if (!shop.isSellShopEnabled()) { //Sell shop is disabled => one of the other shops must be enabled
                                Utils.sendPlayerMessage(player, "Errors.shop-disabled-no-other-shop-enabled");
                                shop.setTradeShopEnabled(true);
                            } else {
                                shop.setDefaultShop("sell");
                            }
                        } else { //Buy shop enabled
                            shop.setDefaultShop("buy");
                        }
                    } else {
                        // Enabling trade makes it the default only when buy and sell are both off.
                        shop.setTradeShopEnabled(true);
                        if (!shop.isBuyShopEnabled() && !shop.isSellShopEnabled()) {
                            shop.setDefaultShop("trade");
                        }
                    }
                    plugin.getGuiListService().saveGUI(shop);
                    toggleShopStatus(player, shop, shopListPage);
                }
                
                return true;
            }
            
            @Override
            public void onClose(ItemStack[] contents) {                
            }
        });
    }

    public void editShopDiscountSettings(Player player, TradeGUI shop, int shopListPage) {
        final int amountRows = 3;
        ItemStack[] invContents = new ItemStack[amountRows * 9];
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);
    }

    /**
     * Asks for a registry key and, if it is free, registers a new shop carrying this shop's
     * settings and pages, then opens its settings.
     */
    public void cloneShop(Player player, TradeGUI shop, int shopListPage) {
        final String[] response = new String[1];
        // The input is prefilled with "newShop".
        plugin.getTextInputService().openTextGUI(player, "newShop")
                .onComplete((viewer, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose((viewer) -> {
                    // Closing without confirming creates nothing and opens no menu.
                    if (response[0] == null) {
                        return;
                    }

                    // A key already in use blocks the clone, and the original shop's settings
                    // reopen.
                    if (plugin.getGuiListService().getGUI(response[0]) != null) {
                        Utils.sendPlayerMessage(player, "Shop.shop-already-created", "%input%", response[0]);
                        editShopSettings(player, shop, shopListPage);
                    } else {
                        // The name comes from the typed key with & codes turned into colours; the
                        // other settings come from the source shop.
                        TradeGUI newShop = TradeGUI.createNew(plugin);
                        newShop.setShopName(ChatColor.translateAlternateColorCodes('&', response[0]));
                        newShop.setShopCommand(shop.getShopCommand());
                        newShop.setShopPermission(shop.getPermission());
                        newShop.setDefaultShop(shop.getDefaultShop());
                        newShop.setBuyShopEnabled(shop.isBuyShopEnabled());
                        newShop.setSellShopEnabled(shop.isSellShopEnabled());
                        newShop.setTradeShopEnabled(shop.isTradeShopEnabled());
                        newShop.setPages(shop.getPages());
                        newShop.setLoggingEnabled(shop.isLoggingEnabled());
                        // Registered under the raw typed key, and the player continues in the new
                        // shop's settings.
                        plugin.getGuiListService().saveGUI(response[0], newShop);
                        editShopSettings(player, newShop, shopListPage);
                    }
                }).open(player);
    }
    




    /**
     * Builds the six-row settings screen of one page. Each button opens an editor that returns
     * here with the same shop, page, index and list pages.
     */
    public void editPageSettings(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage){
        if(!(plugin.getPermissions().hasPermission(player, "inventories.page.edit-page"))){
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        int amountRows = 6;
        // 54 slots, which is six rows of nine.
        ItemStack[] invContents = new ItemStack[54];

        //Generates utilbutton for EditPageSettings
        InventoryItem BACK_ITEM = Utils.generateUtilButton(6, BACK);

        BACK_ITEM.insert(invContents);
        EPS_EDIT_PAGE_NAME.insert(invContents);
        EPS_EDIT_PAGE_CONTENTS.insert(invContents);
        EPS_EDIT_PAGE_CONTENT_FUNCTIONS.insert(invContents);
        EPS_EDIT_PAGE_SIZE.insert(invContents);
        ii_premium(EPS_EDIT_PAGE_PERMISSION).insert(invContents);
        ii_premium(EPS_MIRROR_PAGE).insert(invContents);
        ii_premium(EPS_DELETE_PAGE).insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Page settings", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if(!clickedInGUI){
                    return true;
                }

                if(BACK_ITEM.isSlot(slot)){
                    // Back reopens the page list at pageListPage, with a callback that comes back
                    // to settings for the chosen page.
                    selectPage(player, shop, shopListPage, pageListPage, new PageCallback() {
                        @Override
                        public void callback(int pageIndex) {
                            TradeGUIPage page = shop.getPage(pageIndex);
                            editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                        }
                    });
                }else if(EPS_EDIT_PAGE_NAME.isSlot(slot)){
                    if (!(plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-name"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editPageName(player, shop, page, pageIndex, shopListPage, pageListPage);
                }else if(EPS_EDIT_PAGE_CONTENTS.isSlot(slot)){
                    if (!(plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-contents"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    // Contents editing starts in buy mode; the shop selector inside switches to
                    // sell and trade.
                    editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"buy");
                }else if(EPS_EDIT_PAGE_CONTENT_FUNCTIONS.isSlot(slot)){
                    if (!(plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-contents-functions"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    // The function editor also starts in buy mode.
                    editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"buy");
                }else if(EPS_EDIT_PAGE_SIZE.isSlot(slot)) {
                    if (!(plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-size"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    // A separate permission guards each editor reached from this screen.
                    editPageSize(player, shop, page, pageIndex, shopListPage, pageListPage);
                }else if(EPS_EDIT_PAGE_PERMISSION.isSlot(slot)){
                    if (!(plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-permission"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editPagePermission(player,shop, page, pageIndex, shopListPage, pageListPage);
                }else if(EPS_MIRROR_PAGE.isSlot(slot)){
                    if (!(plugin.getPermissions().hasPermission(player, "inventories.page.mirror-page"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    // Mirroring starts with the copy screen for this page.
                    mirrorPage_copyPage(player, shop, page, pageIndex, shopListPage, pageListPage);
                }else if(EPS_DELETE_PAGE.isSlot(slot)){
                    if(!(plugin.getPermissions().hasPermission(player, "inventories.page.remove-page"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    // The page is read before removal because its name is needed for the message.
                    TradeGUIPage pageToBeDeleted = shop.getPage(pageIndex);
                    shop.removePage(pageIndex);
                    Utils.sendPlayerMessage(player, "Page.page-deleted", "%page-name%", pageToBeDeleted.getPageName());
                    editShopSettings(player,shop, shopListPage);
                }
                return true;
            }
        });
    }

    /**
     * Asks for a new page name with the current one prefilled. A name already used in this shop is
     * refused; otherwise it is stored with colours translated.
     */
    public void editPageName(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage) {

        String[] response = new String[1];

        // Prefilled with the page's current name.
        plugin.getTextInputService().openTextGUI(player, page.getPageName()).onComplete((pl, text) -> {
            response[0] = text;
                
            return AnvilGUI.Response.close();
        }).onClose(pl -> {
            if (response[0] == null) {
                return;
            }
            // The typed text is looked up among the shop's page names.
            if (shop.getPageWithNames().containsKey(response[0])) {
                Utils.sendPlayerMessage(player, "Page.page-already-created", "%input%", response[0]);
                editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
            } else {
                // Stored with & codes turned into colours, while the message repeats the raw text.
                page.setPageName(ChatColor.translateAlternateColorCodes('&', response[0]));
                Utils.sendPlayerMessage(player, "Page.page-name-changed", "%page-name%", response[0]);
                plugin.getGuiListService().saveGUI(shop);
                editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
            }
        }).open(player);
    }

    /**
     * Opens one page's items of one mode for editing by hand, with selectors for previous, next,
     * exit and mode. When the menu closes, its slots are compared with the stored items to work
     * out what was removed, added, moved or resized; the result is stored and saved.
     */
    public void editPageContents(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode){
        // The menu array comes from the shop with the page's display items and its selectors
        // already placed.
        ItemStack[] invContents = shop.generateInventoryForEditing(player, pageIndex, shopMode);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change contents", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
                // Fetched again by index; this local shadows the method's page parameter.
                TradeGUIPage page = shop.getPage(pageIndex);
                // A snapshot of the items before editing. It is only read, to find where moved
                // items came from.
                AGUIItem[] aguiItems = page.getItems(shopMode).clone();
                // The working copy that becomes the page's new item array. Both arrays are copies
                // of the array only (Java array clone), sharing the item objects.
                AGUIItem guiItems[] = page.getItems(shopMode).clone();
                AGUIItem removedItem = null;

                // This session will only be used for display items
                TradeGUISession dummySession = new TradeGUISession(player, shop, pageIndex, shopMode);
                dummySession.isEditing = true;

                // Walks the closed menu slot by slot. Each slot falls into one case: emptied,
                // newly filled, changed, or unchanged apart from amount.
                for (int i = 0; i < contents.length; i++) {
                    // Selector slots hold navigation buttons, not page items, so they are never
                    // read back.
                    if (shop.getBackSelector().isInSlot(contents.length, i) || shop.getNextSelector().isInSlot(contents.length, i) || shop.getExitSelector().isInSlot(contents.length, i) || shop.getShopSelector().isInSlot(contents.length, i)) {
                        continue;
                    }

                    // Check for any deleted items
                    if (contents[i] == null && guiItems[i] != null) {
                        // The item taken out is remembered so it can be given back below. If
                        // several slots were emptied, only the last one's item is kept.
                        removedItem = guiItems[i];
                        guiItems[i] = null;
                       	continue;
                    }

                    // Check for any added items
                    if (contents[i] != null && guiItems[i] == null) {
                        // Example: item A is dragged from slot 3 to slot 10. Slot 3 is now empty,
                        // so A becomes removedItem. At slot 10 the scan finds A in the snapshot,
                        // no longer shown at slot 3 and matching slot 10, so A itself goes to slot
                        // 10 with its settings.
                        boolean movedItem = false;
                        // Find the item that was already in the gui
                        for (int j = 0 ; j < aguiItems.length; j++) {
                            // An item still shown in its own slot was not moved.
                            if (aguiItems[j] == null || (contents[j] != null && aguiItems[j].getDisplayItem(dummySession).isSimilar(contents[j]))) {
                                continue;
                            }
                            
                            AGUIItem aguiItem = aguiItems[j];
                            ItemStack displayItem = aguiItems[j].getDisplayItem(dummySession);
                            
                            // A stack that matches an old item which has left its own slot is that
                            // item moved here, so the same object, with its price and settings, is
                            // placed in this slot.
                            if (displayItem.isSimilar(contents[i])) {
                                guiItems[i] = aguiItem;
                                movedItem = true;
                                break;
                            }
                        }

                        // With no old item to match, the stack is new to the page and becomes a
                        // StaticGUIItem; its type can be changed in editPageContentsFunctions.
                        if (!movedItem) {
                            guiItems[i] = StaticGUIItem.createNew(plugin, contents[i]);
                        }
                        continue;
                    }

                    // Check for any moved/moddified items
                    if (contents[i] != null && guiItems[i] != null) {
                        // The stored item's display stack for the editing session, to compare with
                        // what the slot holds now.
                        ItemStack displayItem = guiItems[i].getDisplayItem(dummySession);
                        ItemStack contentsItem = contents[i];
                        // A mismatch means another stack was put in this slot. It is a new static
                        // item unless the scan below finds an old item that left its own slot and
                        // matches.
                        if (!displayItem.isSimilar(contentsItem)) {
                            // Moved item OR added item. A moved item is found on the page as it
                            // was, so its settings stay.
                            guiItems[i] = StaticGUIItem.createNew(plugin, contents[i]);
                            for (int j = 0; j < aguiItems.length; j++) {
                                if (aguiItems[j] != null && (contents[j] == null || !aguiItems[j].getDisplayItem(dummySession).isSimilar(contents[j]))
                                        && aguiItems[j].getDisplayItem(dummySession).isSimilar(contents[i])) {
                                    guiItems[i] = aguiItems[j];
                                    break;
                                }
                            }
                            continue;
                        } else {
                            // Modify the items quantity
                            if (displayItem.getAmount() != contentsItem.getAmount()) {
                                // Only the amount differs. It is copied to the main item, which is
                                // then written back with setMainItem.
                                ItemStack is = guiItems[i].getMainItem();
                                is.setAmount(contentsItem.getAmount());
                                guiItems[i].setMainItem(is);
	                       	}
                        }
                    }
                }

                // The rebuilt array replaces the page's items for this mode, and the whole shop is
                // saved after.
                page.setItems(guiItems, shopMode);

                // Save the new list of items
                plugin.getGuiListService().saveGUI(shop);

                // If we deleted an item, give it back to the user
                ItemStack[] inventoryContents = player.getOpenInventory().getBottomInventory().getContents();
                // Every stack in the player's inventory that looks like the removed item's display
                // item is replaced by its main item, keeping the stack's amount.
                for (int i = 0; i < inventoryContents.length; i ++) {
                    // Each stack in the player's own inventory is compared with the removed item's
                    // display stack.
                    ItemStack is = inventoryContents[i];

                    if (is != null && removedItem != null) {
                        // We removed this item, give it back to the user
                        if (removedItem.getDisplayItem(dummySession).isSimilar(is)) {
                            // The player gets the main item in place of its display stack, with
                            // the amount they hold. The clone keeps the stored main item's own
                            // amount unchanged.
                            ItemStack mainItem = removedItem.getMainItem().clone();
                            mainItem.setAmount(is.getAmount());
                            player.getOpenInventory().getBottomInventory().setItem(i, mainItem);
                        }
                    }
                }
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Clicks in the player's own inventory return false, like the free slots of the
                // menu.
                if(!clickedInGUI){
                    return false;
                }
                // Previous page. On the first page nothing happens.
                if (shop.getBackSelector().isInSlot(invContents.length, slot)) {
                    if(pageIndex > 0) {
                        TradeGUIPage previousPage = shop.getPage(pageIndex -1);
                        editPageContents(player,shop,previousPage,pageIndex - 1,shopListPage,pageListPage, shopMode);
                    }
                    return true;
                }
                // Next page. On the last page, a new 54-slot page is added and opened, so pressing
                // Next at the end grows the shop.
                if(shop.getNextSelector().isInSlot(invContents.length,slot)){
                    if(pageIndex < shop.getPageAmount() - 1){
                        TradeGUIPage nextPage = shop.getPage(pageIndex + 1);
                        editPageContents(player,shop,nextPage,pageIndex + 1,shopListPage,pageListPage, shopMode);
                    }else{
                        // The new page becomes index pageIndex + 1.
                        shop.addPage(54);
                        TradeGUIPage nextPage = shop.getPage(pageIndex + 1);
                        editPageContents(player,shop,nextPage,pageIndex + 1,shopListPage,pageListPage, shopMode);
                    }
                    return true;
                }if (shop.getExitSelector().isInSlot(invContents.length, slot)) {
                    // The menu is closed first, then the page settings open.
                    player.closeInventory();
                    editPageSettings(player,shop,page, pageIndex, shopListPage, pageListPage);
                    return true;
                }
                if(shop.getShopSelector().isInSlot(invContents.length,slot)){
                    // A left click cycles buy, sell, trade, buy; a right click goes the other way.
                    // The same page and index are kept.
                    if(clickMethod.equals(ClickMethod.LEFT)){
                        switch(shopMode){
                            case "buy":
                                editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"sell");
                                break;
                            case "sell":
                                editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"trade");
                                break;
                            case "trade":
                                editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"buy");
                                break;
                        }
                    }else if(clickMethod.equals(ClickMethod.RIGHT)){
                        switch(shopMode){
                            case "buy":
                                editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"trade");
                                break;
                            case "sell":
                                editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"buy");
                                break;
                            case "trade":
                                editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"sell");
                                break;
                        }
                    }
                    return true;
                }
                // Slots that are not selectors return false; these are the slots whose contents
                // onClose reads back.
                return false;
            }
        });
    }

    /**
     * Shows one page's items of one mode, with the same selectors as the contents editor. Clicking
     * an item opens the settings screen for its type instead of letting it move.
     */
    public void editPageContentsFunctions(Player player, TradeGUI shop, TradeGUIPage page,int pageIndex,int shopListPage, int pageListPage, String shopMode){
        // The same menu layout as the contents editor, so a menu slot is the item's index in the
        // page's array.
        ItemStack[] invContents = shop.generateInventoryForEditing(player, pageIndex, shopMode);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change functions", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if(!clickedInGUI){
                    return true;
                }
                if (shop.getBackSelector().isInSlot(invContents.length, slot)) {
                    if(pageIndex > 0) {
                        TradeGUIPage previousPage = shop.getPage(pageIndex -1);
                        editPageContentsFunctions(player,shop,previousPage,pageIndex - 1,shopListPage, pageListPage, shopMode);
                    }
                    return true;
                }
                // Unlike the contents editor, Next on the last page does nothing here; no page is
                // added.
                if(shop.getNextSelector().isInSlot(invContents.length,slot)){
                    if(pageIndex < shop.getPageAmount() - 1){
                        TradeGUIPage nextPage = shop.getPage(pageIndex + 1);
                        editPageContentsFunctions(player,shop,nextPage,pageIndex + 1,shopListPage, pageListPage, shopMode);
                    }
                    return true;
                }if (shop.getExitSelector().isInSlot(invContents.length, slot)) {
                    // Exit goes back to the page settings without closing the menu first.
                    editPageSettings(player,shop,page, pageIndex, shopListPage, pageListPage);
                    return true;
                }
                if(shop.getShopSelector().isInSlot(invContents.length,slot)){
                    if(clickMethod.equals(ClickMethod.LEFT)){
                        switch(shopMode){
                            case "buy":
                                editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"sell");
                                break;
                            case "sell":
                                editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"trade");
                                break;
                            case "trade":
                                editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"buy");
                                break;
                        }
                    }else if(clickMethod.equals(ClickMethod.RIGHT)){
                        switch(shopMode){
                            case "buy":
                                editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"trade");
                                break;
                            case "sell":
                                editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"buy");
                                break;
                            case "trade":
                                editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"sell");
                                break;
                        }
                    }
                    return true;
                }
                // Empty slots hold no item, so there is nothing to edit.
                if(shop.getPage(pageIndex).getItems(shopMode)[slot] == null){
                    return true;
                }

                // The slot number indexes the page's item array directly.
                AGUIItem guiItem = page.getItems(shopMode)[slot];

                // Each item type has its own settings screen; an item of none of these four types
                // opens nothing.
                if (guiItem instanceof StaticGUIItem) {
                    editItemSettings_static(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode,(StaticGUIItem) guiItem,slot);
                }else if (guiItem instanceof TradableGUIItem) {
                    editItemSettings_tradable(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode,(TradableGUIItem) guiItem,slot);
                }else if (guiItem instanceof CommandsGUIItem){
                    editItemSettings_commands(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode,(CommandsGUIItem) guiItem,slot);
                }else if(guiItem instanceof TradeGUIItem){
                    editItemSettings_trade(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode,(TradeGUIItem) guiItem,slot);
                }
                return true;
            }
        });
    }








    // <editor-fold desc="CHANGE SHOP SETTINGS">
    /**
     * Opens a text input to change the page size in rows.
     *
     * @param player the player to open the inventory of
     * @param shop   the shop to edit
     * @param page the page to edit
     * @param pageIndex the index of the page
     * @param shopListPage the page of the shop list menu
     * @param pageListPage the page of the page list menu
     */
    public void editPageSize(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage) {
        final String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, String.valueOf(page.getSize()))
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                }).onClose((pl) -> {
                    try {
                        // A closed anvil without input leaves the size as it was and opens
                        // nothing.
                        if(response[0]==null) return;
                        // Rows must be a whole number. Text such as "3.5" or "six" throws and is
                        // reported in the catch below.
                        int rows = Integer.parseInt(response[0]);
                        // Zero and negative row counts are refused.
                        if(rows<=0){
                            Utils.sendPlayerMessage(player, "Errors.rows-less-than-zero");
                            editPageSettings(player,shop,page,pageIndex,shopListPage,pageListPage);
                            return;
                        }
                        // More than six rows is refused.
                        if(rows>6){
                            Utils.sendPlayerMessage(player, "Errors.rows-more-than-six");
                            editPageSettings(player,shop,page,pageIndex,shopListPage,pageListPage);
                            return;
                        }
                        // Stored as a slot count: 3 rows become 27.
                        page.setSize(rows*9);

                        plugin.getGuiListService().saveGUI(shop);
                        Utils.sendPlayerMessage(player, "Page.page-size-changed", "%page-size%", String.valueOf(rows*9));
                        editPageSettings(player,shop,page,pageIndex,shopListPage,pageListPage);
                    }catch (NumberFormatException e){
                        Utils.sendPlayerMessage(player, "Errors.invalid-number", "%input%", response[0]);
                        editPageSettings(player,shop,page,pageIndex,shopListPage,pageListPage);
                    }
                }).open(player);
    }

    /**
     * Opens a text input to change the page permission.
     *
     * @param player the player to open the inventory of
     * @param shop   the shop to edit
     * @param page the page to edit
     * @param pageIndex the index of the page
     * @param shopListPage the page of the shop list menu
     * @param pageListPage the page of the page list menu
     */
    public void editPagePermission(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage) {
        final String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, page.getPagePermission())
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                }).onClose((pl) -> {
                    // Closing without confirming changes nothing.
                    if(response[0]==null) return;

                    // Stored as typed; no space check is made, unlike the shop permission.
                    page.setPagePermission(response[0]);
                    Utils.sendPlayerMessage(player, "Page.page-permission-changed", "%page-permission%", response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    editPageSettings(player,shop,page,pageIndex,shopListPage,pageListPage);
                }).open(player);
    }

    /**
     * Opens the Mirror Page to select what page to copy
     *
     * @param player the player to open the inventory of
     * @param shop the shop currently editing
     * @param page the page to edit
     * @param pageIndex the index of the page
     * @param shopListPage the page of the shop list menu
     * @param pageListPage the page of the page list menu
     */
    public void mirrorPage_copyPage(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage){
        // First mirror screen. The player picks the buy, sell or trade set of this page; that
        // set's array is copied and the chain moves on to picking the target shop.
        int amountRows = 5;
        ItemStack[] invContents = new ItemStack[amountRows*9];

        // Initialise items
        InventoryItem BACK_ITEM = Utils.generateUtilButton(5, BACK);

        BACK_ITEM.insert(invContents);
        MPCP_MIRROR_COPY_BUY_PAGE.insert(invContents);
        MPCP_MIRROR_COPY_SELL_PAGE.insert(invContents);
        MPCP_MIRROR_COPY_TRADE_PAGE.insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Mirror page (copy)", new DtlCustomInventoryListener() {

            @Override
            public void onClose(ItemStack[] contents) {}

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if(!clickedInGUI) return true;

                if(BACK_ITEM.isSlot(slot)){
                    editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                }else if(MPCP_MIRROR_COPY_BUY_PAGE.isSlot(slot)){
                    //Copy buy shop
                    //Needs to be cloned to stop overwriting
                    AGUIItem[] buyItems = page.getItems("buy").clone();
                    Utils.sendPlayerMessage(player, "Mirror.buy-shop-copied");
                    // The copied array travels through shop and page selection to the paste
                    // screen.
                    mirrorPage_selectShop(player,shop,page,pageIndex,shopListPage,pageListPage,buyItems);
                }else if(MPCP_MIRROR_COPY_SELL_PAGE.isSlot(slot)){
                    //Copy sell shop
                    AGUIItem[] sellItems = page.getItems("sell").clone();
                    Utils.sendPlayerMessage(player, "Mirror.sell-shop-copied");
                    mirrorPage_selectShop(player,shop,page,pageIndex,shopListPage,pageListPage, sellItems);
                }else if(MPCP_MIRROR_COPY_TRADE_PAGE.isSlot(slot)){
                    //Copy trade shop
                    AGUIItem[] tradeItems = page.getItems("trade").clone();
                    Utils.sendPlayerMessage(player, "Mirror.trade-shop-copied");
                    mirrorPage_selectShop(player,shop,page,pageIndex,shopListPage,pageListPage, tradeItems);
                }

                return true;
            }
        });


    }

    /**
     * Opens the Mirror Page to select the page to apply the mirror settings
     *
     * @param player the player to open the inventory of
     * @param oldShop the shop currently editing
     * @param oldPage the page to edit
     * @param oldPageIndex the index of the page
     * @param shopListPage the page of the shop list menu
     * @param pageListPage the page of the page list menu
     * @param copiedItems the copied items
     */
    public void mirrorPage_selectShop(Player player, TradeGUI oldShop, TradeGUIPage oldPage, int oldPageIndex, int shopListPage, int pageListPage, AGUIItem[] copiedItems){
        // Chains two selections: the shop list (no type whitelist), then that shop's page list.
        // Both start at the list pages given. The chosen target reaches mirrorPage_pastePage
        // together with the copied items.
        selectShop(player, shopListPage, new GUICallback() {
            @Override
            public void callback(String guiName, AGUI gui) {
                // The target may be the same shop as the source or another one.
                TradeGUI tradeGUI = (TradeGUI) gui;
                selectPage(player, tradeGUI, shopListPage,pageListPage, new PageCallback() {
                    @Override
                    public void callback(int pageIndex) {
                        // The source shop, page and index travel along so the paste screen's Back
                        // and its finishing step can return to the source page's settings.
                        mirrorPage_pastePage(player,oldShop,oldPage,oldPageIndex,shopListPage,pageListPage,tradeGUI,pageIndex, copiedItems);
                    }
                });
            }
        });
    }

    /**
     * Shows the paste choices for the target page. Before the menu opens, each copied item is
     * replaced by a new item built from its config, so the target gets its own item objects.
     */
    public void mirrorPage_pastePage(Player player, TradeGUI oldShop, TradeGUIPage oldPage, int oldPageIndex, int shopListPage, int pageListPage, TradeGUI selectedShop, int selectedPageIndex, AGUIItem[] copiedItems){
        int amountRows = 5;
        ItemStack[] invContents = new ItemStack[amountRows*9];

        // Initialise items
        InventoryItem BACK_ITEM = Utils.generateUtilButton(5, BACK);

        BACK_ITEM.insert(invContents);
        MPPP_MIRROR_PASTE_BUY_PAGE.insert(invContents);
        MPPP_MIRROR_PASTE_SELL_PAGE.insert(invContents);
        MPPP_MIRROR_PASTE_TRADE_PAGE.insert(invContents);

        // The copied array still holds the source page's items; each is copied through its config,
        // with a new ID, so the pasted page gets items of its own.
        for (int i = 0; i < copiedItems.length; i++) {
            // Empty slots stay null in the pasted set.
            if (copiedItems[i] != null) {
                YamlConfiguration itemConf = new YamlConfiguration();
                copiedItems[i].toConfig(itemConf);
                // Dropping the id makes fromConfig give the copy an id of its own.
                itemConf.set("id", null);
                // The copy is tied to the target page, not the page it came from.
                copiedItems[i] = AGUIItem.fromConfig(plugin, selectedShop.getPage(selectedPageIndex), itemConf, false);
            }
        }

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Mirror page (paste)", new DtlCustomInventoryListener() {

            @Override
            public void onClose(ItemStack[] contents) {}

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if(!clickedInGUI) return true;

                // Back returns to the copy screen of the source page; the array keeps the
                // config-built copies.
                if(BACK_ITEM.isSlot(slot)){
                    mirrorPage_copyPage(player,oldShop,oldPage,oldPageIndex,shopListPage,pageListPage);
                }else if(MPPP_MIRROR_PASTE_BUY_PAGE.isSlot(slot)){
                    //Paste buy from Menu
                    for(int i = 0; i < copiedItems.length; ++i){
                        AGUIItem aguiItem = copiedItems[i];
                        // Buy accepts static, tradable and commands items, so trade items become
                        // static ones. The main item, description and display name are kept.
                        if(aguiItem instanceof TradeGUIItem){
                            StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
                            staticGUIItem.setDescription(aguiItem.getItemDescription());
                            staticGUIItem.setDisplayName(aguiItem.getDisplayName());
                            copiedItems[i] = staticGUIItem;
                        }
                    }
                    // The array itself becomes the target page's buy set, then the target shop is
                    // saved.
                    selectedShop.getPage(selectedPageIndex).setItems(copiedItems, "buy");
                    plugin.getGuiListService().saveGUI(selectedShop);
                    Utils.sendPlayerMessage(player, "Mirror.buy-shop-pasted");
                    editPageSettings(player,oldShop,oldPage,oldPageIndex,shopListPage,pageListPage);
                }else if(MPPP_MIRROR_PASTE_SELL_PAGE.isSlot(slot)){
                    //Paste sell from Menu
                    for(int i = 0; i < copiedItems.length; ++i){
                        AGUIItem aguiItem = copiedItems[i];
                        // Sell accepts static and tradable items, so trade and commands items are
                        // both turned into static ones.
                        if(aguiItem instanceof TradeGUIItem){
                            //Turn it into a static
                            StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
                            staticGUIItem.setDescription(aguiItem.getItemDescription());
                            staticGUIItem.setDisplayName(aguiItem.getDisplayName());
                            copiedItems[i] = staticGUIItem;
                        }else if(aguiItem instanceof CommandsGUIItem){
                            //Turn it into a static
                            StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
                            staticGUIItem.setDescription(aguiItem.getItemDescription());
                            staticGUIItem.setDisplayName(aguiItem.getDisplayName());
                            copiedItems[i] = staticGUIItem;
                        }
                    }
                    selectedShop.getPage(selectedPageIndex).setItems(copiedItems, "sell");
                    plugin.getGuiListService().saveGUI(selectedShop);
                    Utils.sendPlayerMessage(player, "Mirror.sell-shop-pasted");
                    editPageSettings(player,oldShop,oldPage,oldPageIndex,shopListPage,pageListPage);
                }else if(MPPP_MIRROR_PASTE_TRADE_PAGE.isSlot(slot)) {
                    //Paste trade from Menu
                    for (int i = 0; i < copiedItems.length; ++i) {
                        AGUIItem aguiItem = copiedItems[i];
                        // Trade accepts static and trade items, so tradable and commands items
                        // become static ones.
                        if(aguiItem instanceof TradableGUIItem || aguiItem instanceof CommandsGUIItem){
                            //Turn it into a static
                            StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
                            staticGUIItem.setDescription(aguiItem.getItemDescription());
                            staticGUIItem.setDisplayName(aguiItem.getDisplayName());
                            copiedItems[i] = staticGUIItem;
                        }
                    }
                    // The player then returns to the settings of the source page, not the target.
                    selectedShop.getPage(selectedPageIndex).setItems(copiedItems, "trade");
                    plugin.getGuiListService().saveGUI(selectedShop);
                    Utils.sendPlayerMessage(player, "Mirror.trade-shop-pasted");
                    editPageSettings(player, oldShop, oldPage, oldPageIndex, shopListPage, pageListPage);
                }

                return true;
            }
        });
    }

    // </editor-fold>

    // <editor-fold desc="CHANGE ITEM SETTINGS">
    /**
     * Opens the Edit Item Button Editor.
     *
     * @param player the player to open the inventory of
     * @param shop   the shop to edit
     * @param page the page to edit
     * @param pageIndex the index of the page
     * @param shopListPage the page of the shop list menu
     * @param pageListPage the page of the page list menu
     * @param guiItem The item being changed
     * @param guiSlot The slot of the shop gui where the item resides
     */
    private void editItemSettings_static(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, StaticGUIItem guiItem, int guiSlot){
        // Five-row settings screen of a static item: type, name, description and the
        // show-description toggle.
        int amountRows = 5;
        ItemStack[] invContents = new ItemStack[amountRows*9];

        // Initialise items
        InventoryItem BACK_ITEM = Utils.generateUtilButton(5, BACK);

        BACK_ITEM.insert(invContents);
        // Position 0 is BOTTOM, so the current type is appended under the button's own lore.
        ii_addToLore(IIS_EDIT_ITEM_TYPE, ChatColor.GRAY+ "Current type: "+ChatColor.YELLOW+guiItem.getType(), 0).insert(invContents);
        ii_addToLore(ISS_EDIT_ITEM_NAME, ChatColor.GRAY+ "Current name: "+ChatColor.YELLOW+guiItem.getDisplayName(), 0).insert(invContents);
        // The template itself is used when the item has no description. Otherwise each line is
        // appended after a header, and each ii_addToLore call builds a new copy.
        InventoryItem descriptionItem = ISS_EDIT_ITEM_DESCRIPTION;
        if(guiItem.getItemDescription()!=null && !guiItem.getItemDescription().isEmpty()) {
            descriptionItem = ii_addToLore(descriptionItem, ChatColor.GRAY + "Current descritpion: ", 0);
            for (String s : guiItem.getItemDescription()) {
                descriptionItem = ii_addToLore(descriptionItem, ChatColor.YELLOW + s, 0);
            }
        }
        descriptionItem.insert(invContents);
        // Marked selected while the description is shown.
        ii_updateSelectedIf(ISS_SHOW_ITEM_DESCRIPTION, guiItem.isShowDescription()).insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener() {

            @Override
            public void onClose(ItemStack[] contents) {}

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if(!clickedInGUI) return true;

                if(BACK_ITEM.isSlot(slot)){
                    editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage, shopMode);
                }else if(IIS_EDIT_ITEM_TYPE.isSlot(slot)){
                    // The type menu can replace this item with one of another type in the same
                    // slot.
                    editItemType(player,shop,page,pageIndex,shopListPage,pageListPage, shopMode, guiItem, guiSlot);
                }else if(ISS_EDIT_ITEM_NAME.isSlot(slot)){
                    editItemName(player,shop,page,pageIndex,shopListPage,pageListPage, shopMode, guiItem, guiSlot);
                }else if(ISS_SHOW_ITEM_DESCRIPTION.isSlot(slot)){
                    // Flipped, saved, and the screen rebuilt with the new marker.
                    guiItem.setShowDescription(!guiItem.isShowDescription());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_static(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }else if(ISS_EDIT_ITEM_DESCRIPTION.isSlot(slot)){
                    // The description list opens at its first page.
                    selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                }

                return true;
            }
        });
    }










    /**
     * Six-row settings screen of a tradable item, covering permission, broadcast, view, price,
     * purchase toggles, logging, discount, trade limit and on buy or sell commands. Each change
     * saves the shop and reopens this screen, except inputs the code rejects, which close the
     * inventory.
     */
    private void editItemSettings_tradable(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, TradableGUIItem guiItem, final int guiSlot) {
        int amountRows = 6;

        final ItemStack[] invContents = new ItemStack[54];
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);

        // Set the items
        ii_addToLore(GENERAL_EDIT_ITEM_TYPE, ChatColor.GRAY + "Current type: " + ChatColor.YELLOW + guiItem.getType(), 0).insert(invContents);

        // The lore shows the item's current permission; the button is wrapped in ii_premium.
        ii_premium(ii_addToLore(IST_EDIT_ITEM_PERMISSION, ChatColor.GRAY + "Current permission: " + ChatColor.YELLOW + guiItem.getPermission(), 0)).insert(invContents);
        ii_updateSelectedIf(IST_TOGGLE_BROADCAST_MESSAGE, guiItem.isBroadcastMessageEnabled()).insert(invContents);
        IST_EDIT_BROADCAST_MESSAGE.insert(invContents);

        IST_EDIT_ITEM_VIEW.insert(invContents);
        ii_addToLore(IST_EDIT_TRADE_PRICE, ChatColor.WHITE + "Current buy price: " + ChatColor.GREEN + Utils.formatPrice(guiItem.getTradePrice()), 0).insert(invContents);
        ii_updateSelectedIf(IST_TOGGLE_CUSTOM_INPUT, guiItem.isCustomInputEnabled()).insert(invContents);

        ii_updateSelectedIf(IST_TOGGLE_STACK_SALE, guiItem.isStackSaleEnabled()).insert(invContents);
        ii_updateSelectedIf(IST_TOGGLE_DROP_ON_FULL_INV, guiItem.isDropItemOnFullInventoryEnabled()).insert(invContents);
        ii_updateSelectedIf(IST_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER, guiItem.isSellAllWhenNotEnoughItemsEnabled()).insert(invContents);
        ii_premium(ii_updateSelectedIf(IST_TOGGLE_LOGGING, guiItem.isLoggingEnabled())).insert(invContents);

        ii_premium(ii_addToLore(IST_EDIT_DISCOUNT_PERCENTAGE_PRICE, ChatColor.GRAY + "Current discount price: " + ChatColor.YELLOW + guiItem.getDiscountPrice(), 0)).insert(invContents);
        ii_premium(ii_addToLore(IST_EDIT_DISCOUNT_TIME, ChatColor.GRAY + "Current time: " + ChatColor.YELLOW + guiItem.getDiscountDurationSeconds() + "s", 0)).insert(invContents);
        // "none" is shown while the item reports no trade limit; otherwise the limit itself.
        ii_addToLore(IST_EDIT_TRADE_LIMIT, ChatColor.GRAY + "Current trade limit: " + ChatColor.YELLOW + (guiItem.hasTradeLimit() ? guiItem.getTradeLimit() : "none"), 0).insert(invContents);
        // The reset time is shown in seconds, or "none" when the item reports none.
        ii_addToLore(IST_EDIT_LIMIT_TIME, ChatColor.GRAY + "Current reset time: " + ChatColor.YELLOW + (guiItem.hasLimitResetSeconds() ? guiItem.getLimitResetSeconds() + " seconds" : "none"), 0).insert(invContents);

        ii_premium(IST_EDIT_COMMANDS_ON_BUY).insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener() {

            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) {
                    return true;
                }

                // Go back & save
                if (BACK_ITEM.isSlot(slot)) {
                    // Back returns to the function editor in the same mode.
                    editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode);

                    // Edit the item type
                } else if (GENERAL_EDIT_ITEM_TYPE.isSlot(slot)) {
                    editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    // Edit the item permission
                } else if (IST_EDIT_ITEM_PERMISSION.isSlot(slot)) {
                    editItemPermission(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    // Toggle broadcast message
                } else if (IST_TOGGLE_BROADCAST_MESSAGE.isSlot(slot)) {
                    guiItem.setBroadcastMessageEnabled(!guiItem.isBroadcastMessageEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    // Edit broadcast message
                } else if (IST_EDIT_BROADCAST_MESSAGE.isSlot(slot)) {
                    String[] response = new String[1];

                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getLimitResetSeconds()))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((pl) -> {
                                if (response[0] == null) {
                                    return;
                                }

                                // Colours are translated before storing, so "&aSale!" is stored as
                                // a green "Sale!".
                                guiItem.setMessageToBroadcast(ChatColor.translateAlternateColorCodes('&', response[0]));
                                Utils.sendPlayerMessage(player, "Items.broadcast-message-changed", "%message", response[0]);
                                plugin.getGuiListService().saveGUI(shop);

                                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                            })
                            .open(player);

                    // Edit item view
                } else if (IST_EDIT_ITEM_VIEW.isSlot(slot)) {
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    // Change trade prices
                } else if (IST_EDIT_TRADE_PRICE.isSlot(slot)) {
                    editItemPrice(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    // Change customInput
                } else if (IST_TOGGLE_CUSTOM_INPUT.isSlot(slot)) {
                    guiItem.setCustomInputEnabled(!guiItem.isCustomInputEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                } else if (IST_TOGGLE_STACK_SALE.isSlot(slot)) {
                    guiItem.setStackSaleEnabled(!guiItem.isStackSaleEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                } else if (IST_TOGGLE_DROP_ON_FULL_INV.isSlot(slot)) {
                    guiItem.setDropItemOnFullInventory(!guiItem.isDropItemOnFullInventoryEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                } else if (IST_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER.isSlot(slot)) {
                    guiItem.setSellAllWhenNotEnoughItems(!guiItem.isSellAllWhenNotEnoughItemsEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    // Change logging
                } else if (IST_TOGGLE_LOGGING.isSlot(slot)) {
                    guiItem.setLoggingEnabled(!guiItem.isLoggingEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    // Change discount price, or percentage when the input ends with '%'
                } else if (IST_EDIT_DISCOUNT_PERCENTAGE_PRICE.isSlot(slot)) {
                    String[] response = new String[1];

                    // The input starts with the current trade price, as the discount is given as a
                    // new price or as a percentage.
                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getTradePrice()))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((pl) -> {
                                if (response[0] == null) {
                                    return;
                                }

                                String text = response[0];

                                // Input without a trailing % is a fixed discount price, which must
                                // be between 0 and the trade price. For example, with a price of
                                // 20, the input 25 is refused.
                                if (!text.endsWith("%")) {
                                    // Every comma becomes a dot: "12,5" parses as 12.5, while
                                    // "1,000.5" becomes "1.000.5" and is refused as invalid.
                                    text = text.replace(",", ".");
                                    double newPrice;

                                    try {
                                        newPrice = Double.parseDouble(text);

                                        // A negative price closes the inventory with an error,
                                        // without reopening the settings.
                                        if (newPrice < 0) {
                                            Utils.sendPlayerMessage(player, "Errors.negative-price");
                                            player.closeInventory();
                                            return;
                                        }

                                        // A discount price above the trade price is refused the
                                        // same way; a price equal to it is accepted.
                                        if (guiItem.getTradePrice() < newPrice) {
                                            Utils.sendPlayerMessage(player, "Errors.discount-price-higher");
                                            player.closeInventory();
                                            return;
                                        }

                                    } catch (NumberFormatException exception) {
                                        Utils.sendPlayerMessage(player, "Errors.invalid-price", "%input%", response[0]);
                                        player.closeInventory();
                                        return;
                                    }

                                    // A valid price also switches the discount on.
                                    guiItem.setDiscountEnabled(true);
                                    guiItem.setDiscountPrice(newPrice);

                                } else {
                                    // Every % becomes a space: "15%" becomes "15 ", which
                                    // Double.parseDouble reads as 15.0 because it ignores
                                    // surrounding whitespace.
                                    text = text.replace('%', ' ');
                                    text = text.replace(",", ".");

                                    double newPercentage;
                                    try {
                                        // Input such as "ten%" fails here and is reported as an
                                        // invalid percentage.
                                        newPercentage = Double.parseDouble(text);

                                        // Negative percentages are refused; no upper bound is
                                        // checked in this code.
                                        if (newPercentage < 0) {
                                            Utils.sendPlayerMessage(player, "Errors.negative-percentage");
                                            player.closeInventory();
                                            return;
                                        }

                                    } catch (NumberFormatException exception) {
                                        Utils.sendPlayerMessage(player, "Errors.invalid-percentage", "%input%", response[0]);
                                        player.closeInventory();
                                        return;
                                    }

                                    guiItem.setDiscountEnabled(true);
                                    guiItem.setDiscountPercentage(newPercentage);
                                }

                                plugin.getGuiListService().saveGUI(shop);
                                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                            })
                            .open(player);

                    // Change duration of discount
                } else if (IST_EDIT_DISCOUNT_TIME.isSlot(slot)) {
                    String[] response = new String[1];

                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getDiscountDurationSeconds()))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((pl) -> {
                                if (response[0] == null) {
                                    return;
                                }

                                // Utils.parseTime returns -1 for text it cannot read.
                                final int seconds = Utils.parseTime(response[0]);
                                // An unreadable duration closes the inventory with an error.
                                if (seconds == -1) {
                                    Utils.sendPlayerMessage(player, "Errors.invalid-time-format");
                                    player.closeInventory();
                                    return;
                                }

                                // A zero duration is refused as well.
                                if (seconds == 0) {
                                    Utils.sendPlayerMessage(player, "Errors.discount-0-seconds");
                                    player.closeInventory();
                                    return;
                                }

                                guiItem.setDiscountEnabled(true);
                                // The end time is counted from the moment of this edit, so the
                                // discount runs for the given seconds from now.
                                guiItem.calculateEndTime(LocalDateTime.now(), seconds);

                                plugin.getGuiListService().saveGUI(shop);
                                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                            })
                            .open(player);

                    // trade limit
                } else if (IST_EDIT_TRADE_LIMIT.isSlot(slot)) {
                    String[] response = new String[1];

                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getTradeLimit()))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((pl) -> {
                                if (response[0] == null) {
                                    return;
                                }

                                // Invalid input falls back to -1 (no limit)
                                int limit = -1;

                                try {
                                    // Any integer of -1 or more is kept as typed.
                                    limit = Integer.parseInt(response[0]);

                                    // Values below -1 are clamped: -5 becomes -1.
                                    if (limit < -1) {
                                        limit = -1;
                                    }

                                } catch (NumberFormatException exception) {
                                }

                                // The result is stored even when the text was not a number, in
                                // which case the limit is -1.
                                guiItem.setTradeLimit(limit);
                                plugin.getGuiListService().saveGUI(shop);
                                Utils.sendPlayerMessage(player, "Items.trade-limit-changed", "%limit%", String.valueOf(limit));
                                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                            })
                            .open(player);

                    // How long until the trade limit resets
                } else if (IST_EDIT_LIMIT_TIME.isSlot(slot)) {
                    String[] response = new String[1];

                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getLimitResetSeconds()))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((pl) -> {
                                if (response[0] == null) {
                                    return;
                                }

                                // The reset time is parsed with Utils.parseTime, where -1 means
                                // unreadable.
                                final int seconds = Utils.parseTime(response[0]);
                                if (seconds == -1) {
                                    Utils.sendPlayerMessage(player, "Errors.invalid-time-format");
                                    player.closeInventory();
                                    return;
                                }

                                // Zero is accepted here, unlike the discount duration.
                                guiItem.setLimitResetSeconds(seconds);

                                Utils.sendPlayerMessage(player, "Items.trade-limit-time-changed", "%limit-time%", String.valueOf(seconds));
                                plugin.getGuiListService().saveGUI(shop);
                                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                            })
                            .open(player);

                    // Edit the commands to execute
                } else if (IST_EDIT_COMMANDS_ON_BUY.isSlot(slot)) {

                    // The on buy or sell command list opens at its first page.
                    editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                }

                return true;
            }

        });

    }








    /**
     * Opens the settings screen of a CommandsGUIItem and handles the clicks on its buttons.
     * @param player The player that is editing
     * @param shop The shop that this item is in
     * @param page The shop page this item is in
     * @param pageIndex The page index of the page of this item
     * @param shopListPage The page of the shop list
     * @param pageListPage The page of the page list
     * @param shopMode The mode that the player was in previously
     * @param guiItem The GuiItem which is being edited
     * @param guiSlot The slot of the GuiItem in the menu
     */
    private void editItemSettings_commands(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex,
                                               int shopListPage, int pageListPage, String shopMode,
                                               CommandsGUIItem guiItem, int guiSlot) {
        // Six-row settings screen of a commands item, laid out like the tradable one. In buy mode
        // it adds a run mode toggle and the list of commands the item runs.
        int amountRows = 6;
        ItemStack[] invContents = new ItemStack[amountRows*9];

        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);


        // The shared type button, with the current type appended to its lore.
        ii_addToLore(GENERAL_EDIT_ITEM_TYPE,
                ChatColor.GRAY + "Current type: " + ChatColor.YELLOW + guiItem.getType(), 0)
                .insert(invContents);

        ii_premium(ii_addToLore(ISC_EDIT_ITEM_PERMISSION,
                ChatColor.GRAY + "Current permission: " + ChatColor.YELLOW + guiItem.getPermission(), 0))
                .insert(invContents);
        ii_updateSelectedIf(ISC_TOGGLE_BROADCAST_MESSAGE, guiItem.isBroadcastMessageEnabled()).insert(invContents);
        ISC_EDIT_BROADCAST_MESSAGE.insert(invContents);

        ISC_EDIT_ITEM_VIEW.insert(invContents);
        ii_addToLore(ISC_EDIT_TRADE_PRICE,
                ChatColor.WHITE + "Current buy price: " + ChatColor.GREEN + Utils.formatPrice(guiItem.getTradePrice()), 0).insert(invContents);

        ii_updateSelectedIf(ISC_TOGGLE_CUSTOM_INPUT, guiItem.isCustomInputEnabled()).insert(invContents);
        ii_updateSelectedIf(ISC_TOGGLE_STACK_SALE, guiItem.isStackSaleEnabled()).insert(invContents);
        ii_updateSelectedIf(ISC_TOGGLE_DROP_ON_FULL_INV, guiItem.isDropItemOnFullInventoryEnabled()).insert(invContents);
        ii_updateSelectedIf(ISC_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER, guiItem.isSellAllWhenNotEnoughItemsEnabled()).insert(invContents);
        ii_premium(ii_updateSelectedIf(ISC_TOGGLE_LOGGING, guiItem.isLoggingEnabled())).insert(invContents);

        ii_premium(ii_addToLore(ISC_EDIT_DISCOUNT_PERCENTAGE_PRICE,
                ChatColor.GRAY + "Current discount price: " + ChatColor.YELLOW + guiItem.getDiscountPrice(), 0))
                .insert(invContents);
        ii_premium(ii_addToLore(ISC_EDIT_DISCOUNT_TIME,
                ChatColor.GRAY + "Current time: " + ChatColor.YELLOW + guiItem.getDiscountDurationSeconds() + "s", 0))
                .insert(invContents);

        ii_addToLore(ISC_EDIT_TRADE_LIMIT,
                ChatColor.GRAY + "Current trade limit: " + ChatColor.YELLOW +
                        (guiItem.hasTradeLimit() ? guiItem.getTradeLimit() : "none"), 0).insert(invContents);
        ii_addToLore(ISC_EDIT_LIMIT_TIME, ChatColor.GRAY + "Current reset time: " + ChatColor.YELLOW +
                (guiItem.hasLimitResetSeconds() ? guiItem.getLimitResetSeconds() + " seconds" : "none"), 0).insert(invContents);

        // The run mode and command buttons are only shown in buy mode
        if (shopMode.equals("buy")) {
            // Only the button for the current run mode is inserted; both share one position.
            if (guiItem.getRunMode() == RunMode.BUY_AND_RUN) {
                ISC_EDIT_COMMANDS_RUNMODE_RUN.insert(invContents);
            } else if (guiItem.getRunMode() == RunMode.BUY_AND_KEEP) {
                ISC_EDIT_COMMANDS_RUNMODE_KEEP.insert(invContents);
            }
            // The lore shows how many commands the item holds.
            ii_addToLore(ISC_EDIT_COMMANDS_COMMANDS,
                    ChatColor.WHITE + "Command amount: " + ChatColor.GREEN + guiItem.getCommands().size(),
                    0).insert(invContents);
        }

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) {
                    return true;
                }
                if (BACK_ITEM.isSlot(slot)) {
                    // Back returns to the function editor in the same mode.
                    editPageContentsFunctions(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode);
                } else if (GENERAL_EDIT_ITEM_TYPE.isSlot(slot)) {
                    editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                } else if (ISC_EDIT_ITEM_PERMISSION.isSlot(slot)) {
                    editItemPermission(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                } else if (ISC_TOGGLE_BROADCAST_MESSAGE.isSlot(slot)) {
                    guiItem.setBroadcastMessageEnabled(!guiItem.isBroadcastMessageEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode, guiItem, guiSlot);


                } else if (ISC_EDIT_BROADCAST_MESSAGE.isSlot(slot)) {
                    String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getLimitResetSeconds()))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((pl) -> {
                                if (response[0] == null) {return;}
                                // Colours are translated before storing, as for tradable items.
                                guiItem.setMessageToBroadcast(ChatColor.translateAlternateColorCodes('&',response[0]));
                                Utils.sendPlayerMessage(player, "Items.broadcast-message-changed", "%message", response[0]);
                                plugin.getGuiListService().saveGUI(shop);

                                editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode,
                                        guiItem, guiSlot);
                            }).open(player);



                } else if (ISC_EDIT_TRADE_PRICE.isSlot(slot)) {
                    editItemPrice(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ISC_EDIT_ITEM_VIEW.isSlot(slot)) {
                    editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                } else if (ISC_TOGGLE_CUSTOM_INPUT.isSlot(slot)) {
                    // Flipped through the commands item's own setters; saved, and the screen
                    // rebuilt.
                    guiItem.setCustomInput(!guiItem.isCustomInputEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode, guiItem, guiSlot);
                } else if (ISC_TOGGLE_STACK_SALE.isSlot(slot)) {
                    guiItem.setStackSale(!guiItem.isStackSaleEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode, guiItem, guiSlot);
                } else if (ISC_TOGGLE_DROP_ON_FULL_INV.isSlot(slot)) {
                    guiItem.setDropItemOnFullInventory(!guiItem.isDropItemOnFullInventoryEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode, guiItem, guiSlot);
                } else if (ISC_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER.isSlot(slot)) {
                    guiItem.setSellAllWhenNotEnoughItems(!guiItem.isSellAllWhenNotEnoughItemsEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode, guiItem, guiSlot);
                } else if (ISC_TOGGLE_LOGGING.isSlot(slot)) {
                    guiItem.setLoggingEnabled(!guiItem.isLoggingEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode, guiItem, guiSlot);

                } else if (ISC_EDIT_DISCOUNT_PERCENTAGE_PRICE.isSlot(slot)) {
                    String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getTradePrice()))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((pl) -> {
                                if (response[0] == null) {return;}
                                String text = response[0];
                                // Input ending with % is a percentage, anything else a fixed price
                                if (!(text.endsWith("%"))) {
                                    text = text.replace(",", ".");
                                    double newPrice;
                                    try {
                                        newPrice = Double.parseDouble(text);
                                        if (newPrice < 0) {
                                            Utils.sendPlayerMessage(player, "Errors.negative-price");
                                            player.closeInventory();
                                            return;
                                        }
                                        else if (guiItem.getTradePrice() < newPrice) {
                                            Utils.sendPlayerMessage(player, "Errors.discount-price-higher");
                                            player.closeInventory();
                                            return;
                                        }
                                    } catch (NumberFormatException e) {
                                        Utils.sendPlayerMessage(player, "Errors.invalid-price", "%input%", response[0]);
                                        player.closeInventory();
                                        return;
                                    }
                                    guiItem.setDiscountEnabled(true);
                                    guiItem.setDiscountPrice(newPrice);
                                } else {
                                    // As for tradable items, "15%" becomes "15 " and parses as
                                    // 15.0; negative values are refused.
                                    text = text.replace('%', ' ');
                                    text = text.replace(",", ".");
                                    double newPercentage;
                                    try {
                                        newPercentage = Double.parseDouble(text);
                                        if (newPercentage < 0) {
                                            Utils.sendPlayerMessage(player, "Errors.negative-percentage");
                                            player.closeInventory();
                                            return;
                                        }
                                    } catch (NumberFormatException e) {
                                        Utils.sendPlayerMessage(player, "Errors.invalid-percentage", "%input%", response[0]);
                                        player.closeInventory();
                                        return;
                                    }
                                    guiItem.setDiscountEnabled(true);
                                    guiItem.setDiscountPercentage(newPercentage);
                                }
                                plugin.getGuiListService().saveGUI(shop);
                                editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
                                        guiItem, guiSlot);
                            }).open(player);
                } else if (ISC_EDIT_DISCOUNT_TIME.isSlot(slot)) {
                    String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getDiscountDurationSeconds()))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((pl) -> {
                                if (response[0] == null) {return;}
                                // -1 from Utils.parseTime and a zero duration are both refused,
                                // each closing the inventory.
                                int seconds = Utils.parseTime(response[0]);
                                if (seconds == -1) {
                                    Utils.sendPlayerMessage(player, "Errors.invalid-time-format");
                                    player.closeInventory();
                                    return;
                                } else if (seconds == 0) {
                                    Utils.sendPlayerMessage(player, "Errors.discount-0-seconds");
                                    player.closeInventory();
                                    return;
                                }
                                guiItem.setDiscountEnabled(true);
                                guiItem.calculateEndTime(LocalDateTime.now(), seconds);
                                plugin.getGuiListService().saveGUI(shop);

                                editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode,
                                        guiItem, guiSlot);
                            }).open(player);

                } else if (ISC_EDIT_TRADE_LIMIT.isSlot(slot)) {
                    String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getTradeLimit()))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((pl) -> {
                                if (response[0] == null) {return;}
                                // Invalid or too low input means no limit (-1)
                                int limit = -1;
                                try {
                                    limit = Integer.parseInt(response[0]);
                                    if (limit < -1) {
                                        limit = -1;
                                    }
                                } catch (NumberFormatException ignored) {

                                }
                                guiItem.setTradeLimit(limit);
                                Utils.sendPlayerMessage(player, "Items.trade-limit-changed", "%limit%", String.valueOf(limit));
                                plugin.getGuiListService().saveGUI(shop);
                                editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode,
                                        guiItem, guiSlot);
                            }).open(player);

                } else if (ISC_EDIT_LIMIT_TIME.isSlot(slot)) {
                    String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getLimitResetSeconds()))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((pl) -> {
                                if (response[0] == null) {return;}
                                int seconds = Utils.parseTime(response[0]);
                                if (seconds == -1) {
                                    Utils.sendPlayerMessage(player, "Errors.invalid-time-format");
                                    player.closeInventory();
                                    return;
                                }
                                // Zero is accepted as a reset time; only unreadable input is
                                // refused.
                                guiItem.setLimitResetSeconds(seconds);
                                plugin.getGuiListService().saveGUI(shop);

                                editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode,
                                        guiItem, guiSlot);
                            }).open(player);

                } else if (ISC_EDIT_COMMANDS_RUNMODE_RUN.isSlot(slot)) {
                    // Toggle between buy-and-run and buy-and-keep
                    RunMode currRunMode = guiItem.getRunMode();
                    // BUY_AND_RUN becomes BUY_AND_KEEP and the reverse; the screen is rebuilt so
                    // the other button shows.
                    if (currRunMode == RunMode.BUY_AND_RUN) {
                        guiItem.setRunMode(RunMode.BUY_AND_KEEP);
                    } else if (currRunMode == RunMode.BUY_AND_KEEP) {
                        guiItem.setRunMode(RunMode.BUY_AND_RUN);
                    }
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode, guiItem, guiSlot);

                } else if (ISC_EDIT_COMMANDS_COMMANDS.isSlot(slot)) {
                    // The list of commands this item runs opens at its first page.
                    selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                }
                return true;
            }
        });
    }






    /**
     * ----------------------------------
     * EDIT ITEM SETTINGS
     * ----------------------------------
     */

    /**
     * Edits the setting of a trade item
     */
    private void editItemSettings_trade(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, TradeGUIItem guiItem, int guiSlot) {
        // Create inventory / rows
        int amountRows = 6;
        // Six rows, 54 slots.
        ItemStack[] invContents = new ItemStack[9 * amountRows];

        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);

        ii_addToLore(GENERAL_EDIT_ITEM_TYPE, ChatColor.GRAY + "Current type: " + ChatColor.YELLOW + guiItem.getType(), 0).insert(invContents);
        ii_premium(ii_addToLore(ISTR_EDIT_ITEM_PERMISSION, ChatColor.GRAY + "Current permission: " + ChatColor.YELLOW + guiItem.getPermission(), 0)).insert(invContents);
        ii_updateSelectedIf(ISTR_TOGGLE_BROADCAST_MESSAGE, guiItem.isBroadcastMessageEnabled()).insert(invContents);
        ISTR_EDIT_BROADCAST_MESSAGE.insert(invContents);
        ii_updateSelectedIf(ISTR_TOGGLE_DROP_ON_FULL_INV, guiItem.isDropItemOnFullInventoryEnabled()).insert(invContents);
        ii_updateSelectedIf(ISTR_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER, guiItem.isSellAllWhenNotEnoughItemsEnabled()).insert(invContents);
        ii_premium(ii_updateSelectedIf(ISTR_TOGGLE_LOGGING, guiItem.isLoggingEnabled())).insert(invContents);

        // Obtainable items
        InventoryItem obtainableItems = ii_addToLore(ISTR_EDIT_OBTAINABLE_ITEMS, ChatColor.WHITE + "Current obtainable items: ", 0);
        // A null array adds no names, and empty stacks in it are skipped, so only the header
        // shows.
        if (guiItem.getObtainableItems() != null)
            for (ItemStack is : guiItem.getObtainableItems())
                if (is != null)
                    obtainableItems = ii_addToLore(obtainableItems, ChatColor.GREEN + Utils.getItemName(is), 0);
        // The copy with all the names appended is inserted; the template keeps its own lore.
        obtainableItems.insert(invContents);

        // Needed items
        InventoryItem neededItems = ii_addToLore(ISTR_EDIT_NEEDED_ITEMS, ChatColor.WHITE + "Current needed items: ", 0);
        // The needed stacks are listed the same way.
        if (guiItem.getNeededItems() != null)
            for (ItemStack is : guiItem.getNeededItems())
                if (is != null)
                    neededItems = ii_addToLore(neededItems, ChatColor.GREEN + Utils.getItemName(is), 0);
        neededItems.insert(invContents);

        // The trade item view is a separate screen, using the ETRIV buttons.
        ISTR_EDIT_ITEM_VIEW.insert(invContents);

        // The limit is shown as stored, or "none" when the item reports no limit.
        ii_addToLore(ISTR_EDIT_TRADE_LIMIT, ChatColor.WHITE + "Current trade limit: " + ChatColor.GREEN + (guiItem.hasTradeLimit() ? guiItem.getTradeLimit() : "none"), 0).insert(invContents);
        ii_addToLore(ISTR_EDIT_TRADE_LIMIT_RESET, ChatColor.WHITE + "Current reset time: " + ChatColor.GREEN + (guiItem.hasLimitResetSeconds() ? guiItem.getLimitResetSeconds() + " seconds" : "none"), 0).insert(invContents);

        ii_premium(ISTR_EDIT_COMMANDS_ON_BUY).insert(invContents);

        // Open inventory
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener() {
            @Override
            public void onClose(final ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, final int slot, final boolean clickedInGUI, final ClickMethod clickMethod) {
                // Only handle clicks inside the GUI
                if (!clickedInGUI) {
                    return true;
                }

                if (BACK_ITEM.isSlot(slot)) {
                    // Back returns to the function editor in the same mode.
                    editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode);
                } else if (GENERAL_EDIT_ITEM_TYPE.isSlot(slot)) {
                    editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ISTR_EDIT_ITEM_PERMISSION.isSlot(slot)) {
                    editItemPermission(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ISTR_TOGGLE_BROADCAST_MESSAGE.isSlot(slot)) {
                    guiItem.setBroadcastMessageEnabled(!guiItem.isBroadcastMessageEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ISTR_EDIT_BROADCAST_MESSAGE.isSlot(slot)) {
                    final String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getLimitResetSeconds())).onComplete((pl, text) -> {
                        response[0] = text;
                        return AnvilGUI.Response.close();
                    }).onClose(pl -> {
                        if (response[0] == null) {
                            return;
                        }
                        // Set message to broadcast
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
                    guiItem.setLoggingEnabled(!guiItem.isLoggingEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ISTR_EDIT_OBTAINABLE_ITEMS.isSlot(slot)) {
                    // The obtainable stacks are edited by hand in a 54-slot menu; the mode string
                    // picks the array.
                    editTradeItems(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, "obtainable");
                } else if (ISTR_EDIT_NEEDED_ITEMS.isSlot(slot)) {
                    // The needed stacks use the same editor with the mode "needed".
                    editTradeItems(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, "needed");
                } else if (ISTR_EDIT_TRADE_LIMIT.isSlot(slot)) {
                    final String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getTradeLimit())).onComplete((pl, text) -> {
                        response[0] = text;
                        return AnvilGUI.Response.close();
                    }).onClose(pl -> {
                        if (response[0] == null) {
                            return;
                        }
                        // Set trade limit
                        int limit = -1;
                        try {
                            // Same rule as for tradable items: values below -1 become -1, and
                            // non-numbers leave -1.
                            limit = Integer.parseInt(response[0]);
                            if (limit < -1) {
                                limit = -1;
                            }
                        } catch (NumberFormatException ignore) {
                        }

                        guiItem.setTradeLimit(limit);
                        plugin.getGuiListService().saveGUI(shop);
                        Utils.sendPlayerMessage(player, "Items.trade-limit-changed", "%limit%", String.valueOf(limit));
                        editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    }).open(player);
                } else if (ISTR_EDIT_TRADE_LIMIT_RESET.isSlot(slot)) {
                    final String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getLimitResetSeconds())).onComplete((pl, text) -> {
                        response[0] = text;
                        return AnvilGUI.Response.close();
                    }).onClose(pl -> {
                        if (response[0] == null) {
                            return;
                        }
                        // Check time format
                        int seconds = Utils.parseTime(response[0]);
                        // Only -1 is refused; zero is stored.
                        if (seconds == -1) {
                            Utils.sendPlayerMessage(player, "Errors.invalid-time-format");
                            player.closeInventory();
                            return;
                        }
                        // Set new value for limit reset seconds
                        guiItem.setLimitResetSeconds(seconds);
                        plugin.getGuiListService().saveGUI(shop);
                        Utils.sendPlayerMessage(player, "Items.trade-limit-time-changed", "%limit-time%", String.valueOf(seconds));
                        editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    }).open(player);
                } else if (ISTR_EDIT_COMMANDS_ON_BUY.isSlot(slot)) {
                    editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                }

                return true;
            }
        });
    }



    
    /**
     * Shows the item types the current mode allows, with the current type marked. Choosing another
     * type replaces the item in its slot with a new one of that type, carrying over the main item
     * and description.
     */
    private void editItemType(Player player, TradeGUI shop, TradeGUIPage page,
                              int pageIndex, int shopListPage, int pageListPage, String shopMode,
                              AGUIItem guiItem, int guiSlot) {
        int amountRows = 3;
        ItemStack[] invContents = new ItemStack[amountRows * 9];
        // Back button
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);

        // Static items are offered in every mode.
        ii_updateSelectedIf(TYPE_STATIC, guiItem instanceof StaticGUIItem).insert(invContents);

        // Buy allows tradable and commands items; sell allows tradable only; trade allows trade
        // items only.
        if (shopMode.equals("buy")) {
            ii_updateSelectedIf(TYPE_TRADEABLE, guiItem instanceof TradableGUIItem).insert(invContents);
            ii_updateSelectedIf(ii_premium(TYPE_COMMANDS), guiItem instanceof CommandsGUIItem).insert(invContents);
        } else if (shopMode.equals("sell")) {
            ii_updateSelectedIf(TYPE_TRADEABLE, guiItem instanceof TradableGUIItem).insert(invContents);
        } else {
            // Any mode other than buy and sell is handled as trade.
            ii_updateSelectedIf(TYPE_TRADE, guiItem instanceof TradeGUIItem).insert(invContents);
        }

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item type", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) return true;
                if (BACK_ITEM.isSlot(slot)) {
                    // Back returns to the settings screen that matches the item's current type.
                    if (guiItem instanceof StaticGUIItem) {
                        editItemSettings_static(player, shop, page, pageIndex, shopListPage,
                                                pageListPage, shopMode, (StaticGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradableGUIItem) {
                        editItemSettings_tradable(player, shop, page, pageIndex, shopListPage,
                                                  pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof CommandsGUIItem) {
                        editItemSettings_commands(player, shop, page, pageIndex, shopListPage,
                                                  pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradeGUIItem) {
                        editItemSettings_trade(player, shop, page, pageIndex, shopListPage,
                                               pageListPage, shopMode, (TradeGUIItem) guiItem, guiSlot);
                    }
                    return true;
                } else if (TYPE_STATIC.isSlot(slot)) {
                    // Each type needs its own permission.
                    if (!plugin.getPermissions().hasPermission(player, "inventories.items.static")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    List<String> oldDescription;
                    // The old description, or an empty list when it has none, goes on to the new
                    // item.
                    if(guiItem.getItemDescription() != null)
                        oldDescription = guiItem.getItemDescription();
                    else oldDescription = new ArrayList<>();

                    // Choosing the current type changes nothing and leaves this menu open.
                    if (!(guiItem instanceof StaticGUIItem)) {
                        // Only the main item and description carry over; price, limits and other
                        // settings start as new.
                        StaticGUIItem newItem = StaticGUIItem.createNew(plugin, guiItem.getMainItem());
                        newItem.setDescription(oldDescription);
                        // The new item is written into the slot of the current page's array for
                        // this mode.
                        shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;
                        plugin.getGuiListService().saveGUI(shop);
                        // The type menu reopens with the new item, so the selected marker moves to
                        // the new type.
                        editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
                                newItem, guiSlot);
                    }
                } else if (TYPE_TRADEABLE.isSlot(slot) && !shopMode.equals("trade")) {
                    // This branch is skipped in trade mode, because TYPE_TRADE sits at the same
                    // position there and its own branch below handles the slot.
                    if (!plugin.getPermissions().hasPermission(player, "inventories.items.tradable")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    List<String> oldDescription;
                    if(guiItem.getItemDescription() != null)
                        oldDescription = guiItem.getItemDescription();
                    else oldDescription = new ArrayList<>();

                    if (!(guiItem instanceof TradableGUIItem)) {
                        // A tradable item is made for the current page, from the old main item.
                        TradableGUIItem newItem = TradableGUIItem.createNew(plugin, shop.getPage(pageIndex),
                                guiItem.getMainItem());
                        newItem.setItemDescription(oldDescription);
                        shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;
                        plugin.getGuiListService().saveGUI(shop);
                        editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
                                newItem, guiSlot);
                    }
                } else if (TYPE_COMMANDS.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.items.commands")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    List<String> oldDescription;
                    if(guiItem.getItemDescription() != null)
                        oldDescription = guiItem.getItemDescription();
                    else oldDescription = new ArrayList<>();

                    if (!(guiItem instanceof CommandsGUIItem)) {
                        // A commands item is likewise made for the current page from the old main
                        // item.
                        CommandsGUIItem newItem = CommandsGUIItem.createNew(plugin, shop.getPage(pageIndex),
                                guiItem.getMainItem());
                        newItem.setDescription(oldDescription);
                        shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;
                        plugin.getGuiListService().saveGUI(shop);
                        editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
                                newItem, guiSlot);
                    }
                } else if (TYPE_TRADE.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.items.trade")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    List<String> oldDescription;
                    if(guiItem.getItemDescription() != null)
                        oldDescription = guiItem.getItemDescription();
                    else oldDescription = new ArrayList<>();

                    if (!(guiItem instanceof TradeGUIItem)) {
                        // A trade item is likewise made for the current page from the old main
                        // item.
                        TradeGUIItem newItem = TradeGUIItem.createNew(plugin, shop.getPage(pageIndex), guiItem.getMainItem());
                        newItem.setDescription(oldDescription);
                        shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;
                        plugin.getGuiListService().saveGUI(shop);
                        editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
                                newItem, guiSlot);
                    }
                }
                return true;
            }
        });
    }

    private void editItemName(Player player, TradeGUI shop, TradeGUIPage page,
                              int pageIndex, int shopListPage, int pageListPage, String shopMode,
                              AGUIItem guiItem, int guiSlot) {
        String[] response = new String[1];
        // Any U+FFFD characters in the stored name are replaced by '&' before the name prefills
        // the input.
        plugin.getTextInputService().openTextGUI(player, guiItem.getDisplayName().replace("\ufffd", "&"))
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose(pl -> {
                    if (response[0] == null) return;
                    // Colours are translated on saving, so "&6Apple" is stored as a gold "Apple".
                    guiItem.setDisplayName(ChatColor.translateAlternateColorCodes('&', response[0]));
                    Utils.sendPlayerMessage(player, "Items.item-name-changed", "%name%", response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    // The player returns to the settings screen for the item's type.
                    if (guiItem instanceof StaticGUIItem) {
                        editItemSettings_static(player, shop, page, pageIndex, shopListPage,
                                                pageListPage, shopMode, (StaticGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradableGUIItem) {
                        editItemSettings_tradable(player, shop, page, pageIndex, shopListPage,
                                                  pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof CommandsGUIItem) {
                        editItemSettings_commands(player, shop, page, pageIndex, shopListPage,
                                                  pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradeGUIItem) {
                        editItemSettings_trade(player, shop, page, pageIndex, shopListPage,
                                               pageListPage, shopMode, (TradeGUIItem) guiItem, guiSlot);
                    }
                })
                .open(player);
    }

    /**
     * Lists one item's description lines, 27 per page, as name tags. A left click edits a line and
     * a right click removes it after confirmation; the add button appends a line. Back returns to
     * the static item settings.
     */
    private void selectItemDescription(Player player, TradeGUI shop, TradeGUIPage page,
                                       int pageIndex, int shopListPage, int pageListPage, String shopMode,
                                       AGUIItem guiItem, int guiSlot, int linePageIndex) {
        int amountRows = 4;
        // Three rows of lines: (4 - 1) * 9 = 27.
        int DESC_PER_PAGE = (amountRows - 1) * 9;
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        // Back and page buttons
        InventoryItem PAGE_SELECT_BACK = Utils.generateUtilButton(amountRows, PREVIOUS);
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        InventoryItem PAGE_SELECT_NEXT = Utils.generateUtilButton(amountRows, NEXT);

        BACK_ITEM.insert(invContents);
        SID_ADD_DESCRIPTION.insert(invContents);

        // Add all description lines
        List<String> itemDescription = guiItem.getItemDescription();
        // Maps each filled slot to the line's text; the click handler finds the clicked line
        // through it.
        Map<Integer, String> descriptionInSlots = new HashMap<>();
        boolean lastPageReached = false;
        for (int slot = 0; slot < DESC_PER_PAGE; slot++) {
            // For example, page 1, slot 4 shows line index 1 * 27 + 4 = 31.
            int lineIndex = slot + (linePageIndex * DESC_PER_PAGE);
            if (lineIndex >= itemDescription.size()) {
                lastPageReached = true;
                break;
            }
            String line = itemDescription.get(lineIndex);
            ItemStack is = Utils.createItem(Material.NAME_TAG, lineIndex % 64 + 1, 0, "Line " + (lineIndex % 64 + 1), ChatColor.AQUA + line,
                    "&c&oYou can right click", "&c&oto remove this line");
            // The text is recorded so the confirmation and edit steps can show it.
            descriptionInSlots.put(slot, line);
            invContents[slot] = is;
        }
        boolean lastPage = lastPageReached;
        // Page switching
        if (itemDescription.size() > DESC_PER_PAGE) {
            // Paging follows the other lists: Previous alone on the last page, Next alone on the
            // first, and both in between, only when there are more than 27 lines.
            if (lastPage) {
                PAGE_SELECT_BACK.insert(invContents);
            } else if (linePageIndex == 0) {
                PAGE_SELECT_NEXT.insert(invContents);
            } else {
                PAGE_SELECT_BACK.insert(invContents);
                PAGE_SELECT_NEXT.insert(invContents);
            }
        }

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change description line",
                new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                System.out.println("Clicked in gui?"+clickedInGUI);
                if (!clickedInGUI) return true;
                // Only editItemSettings_static opens this list, so Back returns there with a cast.
                if (BACK_ITEM.isSlot(slot)) {
                    editItemSettings_static(player, shop, page, pageIndex, shopListPage,
                            pageListPage, shopMode, (StaticGUIItem) guiItem, guiSlot);
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    // The first page has no earlier page to open.
                    if (linePageIndex > 0) {
                        selectItemDescription(player, shop, page, pageIndex, shopListPage,
                                pageListPage, shopMode, guiItem, guiSlot, linePageIndex - 1);
                    }
                } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                    if (!lastPage) {
                        selectItemDescription(player, shop, page, pageIndex, shopListPage,
                                pageListPage, shopMode, guiItem, guiSlot, linePageIndex + 1);
                    }
                } else if (SID_ADD_DESCRIPTION.isSlot(slot)) {
                    addDescriptionLine(player, shop, page, pageIndex, shopListPage,
                            pageListPage, shopMode, guiItem, guiSlot,
                            linePageIndex);
                } else {
                    // Null for button slots and empty slots, which are then ignored.
                    String descriptionLine = descriptionInSlots.get(slot);
                    if(descriptionLine == null) return true;

                    // A right click removes the line after confirmation; other clicks edit it.
                    if(clickMethod.equals(ClickMethod.RIGHT)) {
                        // The absolute index of the clicked line, used for the removal: slot 4 on
                        // page 1 is index 31.
                        final int lineIndex = linePageIndex * DESC_PER_PAGE + slot;
                        ItemStack[] invContents = Utils.getConfirmationInventory(5);
                        plugin.getDtlCustomInventoryService().openInventory(player, invContents,
                                "Are you sure?", new DtlCustomInventoryListener() {
                            @Override
                            public void onClose(ItemStack[] contents) {
                            }

                            @Override
                            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                                if (!clickedInGUI) return true;
                                if (YES.isSimilar(item)) {
                                    // Removal is by index, so when lines are duplicated the
                                    // clicked line is the one removed.
                                    guiItem.getItemDescription().remove(lineIndex);
                                    plugin.getGuiListService().saveGUI(shop);

                                    Utils.sendPlayerMessage(player, "Items.description-deleted", "%line%", descriptionLine);

                                    selectItemDescription(player, shop, page, pageIndex, shopListPage,
                                            pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                                } else if (NO.isSimilar(item)) {
                                    selectItemDescription(player, shop, page, pageIndex, shopListPage,
                                            pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                                }

                                return true;
                            }
                        });
                    } else if (slot >= 0 && slot < guiItem.getItemDescription().size()) {
                        // Only the name tag entries are lines.
                        if (!item.getType().equals(Material.NAME_TAG)) return true;

                        String lineDescription = descriptionInSlots.get(slot);
                        if(lineDescription == null)
                            throw new IllegalStateException("Couldn't find line with text '" + ChatColor.AQUA + lineDescription + ChatColor.RED + "' after a player selected it!");

                        player.closeInventory();

                        String[] response = new String[1];
                        plugin.getTextInputService().openTextGUI(player, descriptionLine)
                                .onComplete((pl, text) -> {
                                    response[0] = text;
                                    return AnvilGUI.Response.close();
                                })
                                .onClose(pl -> {
                                    if (response[0] == null) return;

                                    // The edited text replaces the line at its absolute index,
                                    // page * 27 + slot.
                                    guiItem.getItemDescription().set(linePageIndex * DESC_PER_PAGE + slot, response[0]);

                                    Utils.sendPlayerMessage(player, "Items.description-changed", "%line%", response[0]);
                                    plugin.getGuiListService().saveGUI(shop);
                                    player.closeInventory();
                                    selectItemDescription(player, shop, page, pageIndex, shopListPage,
                                            pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                                })
                                .open(player);
                    }
                }

                return true;
            }
        });
    }

    private void addDescriptionLine(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex,
                                    int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot,
                                    int linePageIndex) {
        String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, "new line")
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose(pl -> {
                    // Closing without confirming adds nothing and opens no menu.
                    if (response[0] == null) return;

                    // New lines go to the end of the description.
                    guiItem.getItemDescription().add(response[0]);
                    plugin.getGuiListService().saveGUI(shop);

                    Utils.sendPlayerMessage(player, "Items.description-added", "%line%", response[0]);
                    // The list reopens at the page the player was on, which may not show the new
                    // line if it landed on a later page.
                    selectItemDescription(player, shop, page, pageIndex, shopListPage,
                            pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                })
                .open(player);
    }

    private void editItemDescription(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage,
                                             int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot,
                                             int linePageIndex, String lineToEdit) {
        String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, lineToEdit)
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose(pl -> {
                    if (response[0] == null) return;
                    guiItem.getItemDescription().set(linePageIndex, response[0]);
                    Utils.sendPlayerMessage(player, "Items.description-changed", "%line%", response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    selectItemDescription(player, shop, page, pageIndex, shopListPage,
                            pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                })
                .open(player);
    }




    /**
     * Asks for the item permission with the current one prefilled, then stores it on the tradable,
     * commands or trade item and returns to that type's settings.
     */
    private void editItemPermission(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage, final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot) {
        final String[] response = new String[1];
        // The prefill is read through the item's own type, with trade items as the last case.
        plugin.getTextInputService().openTextGUI(player, (guiItem instanceof TradableGUIItem) ? ((TradableGUIItem) guiItem).getPermission() : (guiItem instanceof CommandsGUIItem) ? ((CommandsGUIItem) guiItem).getPermission() : ((TradeGUIItem) guiItem).getPermission()).onComplete((pl, text) -> {
            response[0] = text;
            return AnvilGUI.Response.close();
        }).onClose((pl) -> {
            // Closing without confirming changes nothing.
            if(response[0] == null) return;
            // Each type has its own permission setter, so each is cast and handled apart.
            if(guiItem instanceof TradableGUIItem) {
                ((TradableGUIItem) guiItem).setPermission(response[0]);
                Utils.sendPlayerMessage(player, "Items.item-permission-changed", "%permission%", response[0]);
                plugin.getGuiListService().saveGUI(shop);
                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem)guiItem, guiSlot);
            } else if (guiItem instanceof CommandsGUIItem) {
                ((CommandsGUIItem) guiItem).setPermission(response[0]);
                Utils.sendPlayerMessage(player, "Items.item-permission-changed", "%permission%", response[0]);
                plugin.getGuiListService().saveGUI(shop);
                editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
            } else if (guiItem instanceof TradeGUIItem) {
                ((TradeGUIItem) guiItem).setPermission(response[0]);
                Utils.sendPlayerMessage(player, "Items.item-permission-changed", "%permission%", response[0]);
                plugin.getGuiListService().saveGUI(shop);
                editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradeGUIItem) guiItem, guiSlot);
            }
        }).open(player);
    }

    /**
     * Asks for a trade price for a tradable or commands item, with the current one prefilled. A
     * negative or unreadable price is refused and the settings reopen; otherwise the price is
     * stored.
     */
    private void editItemPrice(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage, final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot) {
        final String[] response = new String[1];
        // Items that are not tradable are handled as commands items.
        plugin.getTextInputService().openTextGUI(player, (guiItem instanceof TradableGUIItem) ? String.valueOf(((TradableGUIItem) guiItem).getTradePrice()) : String.valueOf(((CommandsGUIItem) guiItem).getTradePrice())).onComplete((pl, text) -> {
            response[0] = text;
            return AnvilGUI.Response.close();
        }).onClose((pl) -> {
            if(response[0] == null) return;
            String text = response[0];
            // Every comma becomes a dot, so "4,99" is read as 4.99.
            text = text.replace(",", ".");
            final double newPrice;
            try {
                newPrice = Double.parseDouble(text);
                // Zero is allowed; only negative prices are refused.
                if (newPrice < 0) {
                    Utils.sendPlayerMessage(player, "Errors.negative-price");
                    if(guiItem instanceof TradableGUIItem) editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
                    else editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
                    return;
                }
            } catch (final NumberFormatException e) {
                // Unreadable input such as "free" is reported and the item's settings reopen.
                Utils.sendPlayerMessage(player, "Errors.invalid-price", "%input%", response[0]);
                if(guiItem instanceof TradableGUIItem) editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
                else editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
                return;
            }

            // The price goes to the item through its own type's setter.
            if(guiItem instanceof TradableGUIItem) {
                ((TradableGUIItem) guiItem).setTradePrice(newPrice);
                plugin.getGuiListService().saveGUI(shop);
                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
            } else {
                ((CommandsGUIItem) guiItem).setTradePrice(newPrice);
                plugin.getGuiListService().saveGUI(shop);
                editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
            }
        }).open(player);
    }

    /**
     * Lists the on buy or sell commands of a tradable or trade item, 27 per page, as name tags.
     * The add button creates a console command; a right click removes one after confirmation, and
     * a left click opens its editor.
     */
    private void editCommandsOnBuyOrSellOrTrade_selectCommand(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage, final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot, final int commandsPageIndex) {
        final int amountRows = 4;

        final int COMMANDS_PER_PAGE = (9 * (amountRows - 1));

        // 27 command slots plus a nine-slot bottom row: 36.
        final ItemStack[] invContents = new ItemStack[COMMANDS_PER_PAGE + 9];

        final InventoryItem PAGE_SELECT_BACK = Utils.generateUtilButton(amountRows, PREVIOUS);
        final InventoryItem BACK_ITEM = Utils.generateUtilButton(4, BACK);
        final InventoryItem PAGE_SELECT_NEXT = Utils.generateUtilButton(4, NEXT);

        BACK_ITEM.insert(invContents);
        SC_EDIT_COMMANDS_COMMANDS_ADD.insert(invContents);

        // The empty list stays for items of other types, so they show no commands.
        List<ItemCommand> itemCommands = new ArrayList<>();

        // For tradable and trade items, the item's own list is used, and changes made through it
        // reach the item.
        if(guiItem instanceof TradableGUIItem) {
            itemCommands = ((TradableGUIItem) guiItem).getOnBuyOrSellCommands();
        } else if(guiItem instanceof TradeGUIItem) {
            itemCommands = ((TradeGUIItem) guiItem).getOnBuyOrSellCommands();
        }

        final Map<Integer, ItemCommand> commandsInSlots = new HashMap<>();

        boolean lastPageReached = false;
        // Unlike the other lists, this loop does not stop at the end. It only marks the last page
        // and leaves the remaining slots empty.
        for(int slot = 0; slot < COMMANDS_PER_PAGE; slot++) {
            final int commandIndex = slot + commandsPageIndex * COMMANDS_PER_PAGE;
            // For example, with 30 commands, page 1 shows commands 27 to 29 and marks itself as
            // the last page.
            if(commandIndex >= itemCommands.size()) {
                lastPageReached = true;
            } else {
                final ItemCommand itemCommand = itemCommands.get(commandIndex);

                final ItemStack is = Utils.createItem(Material.NAME_TAG, (commandIndex % 64) + 1, 0, "Command " + ((commandIndex % 64) + 1), Arrays.asList(ChatColor.AQUA + itemCommand.getCommand(), ChatColor.RED + "You can click right click", ChatColor.RED + "to remove this command"));

                commandsInSlots.put(slot, itemCommand);
                invContents[slot] = is;
            }
        }
        // A final copy for the listener.
        final boolean lastPage = lastPageReached;

        // Paging buttons only appear when there are more than 27 commands, with the same placement
        // rules as the other lists.
        if(itemCommands.size() > COMMANDS_PER_PAGE) {
            if (lastPage) {
                PAGE_SELECT_BACK.insert(invContents);
            } else if (commandsPageIndex == 0) {
                PAGE_SELECT_NEXT.insert(invContents);
            } else {
                PAGE_SELECT_BACK.insert(invContents);
                PAGE_SELECT_NEXT.insert(invContents);
            }
        }

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change commands", new DtlCustomInventoryListener() {

            @Override
            public void onClose(final ItemStack[] contents) {

            }

            @Override
            public boolean onClick(final ItemStack item, final int slot, final boolean clickedInGUI, final ClickMethod clickMethod) {
                if (!clickedInGUI) return true;

                // Back returns to the settings screen of the item's type.
                if (BACK_ITEM.isSlot(slot)) {
                    if (guiItem instanceof TradableGUIItem) {
                        editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradeGUIItem) {
                        editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradeGUIItem) guiItem, guiSlot);
                    }
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    if(commandsPageIndex > 0) editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex - 1);
                } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                    if(!lastPage) editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex + 1);
                } else if (SC_EDIT_COMMANDS_COMMANDS_ADD.isSlot(slot)) {
                    final String[] response = new String[1];
                    // The input is prefilled with "say %player%".
                    plugin.getTextInputService().openTextGUI(player, "say %player%").onComplete((pl, text) -> {
                        response[0] = text;
                        return AnvilGUI.Response.close();
                    }).onClose((pl) -> {
                        if(response[0] == null) return;
                        // New commands run as the console; the executor is changed in the command
                        // editor.
                        final ItemCommand newCommand = new ItemCommand(ItemCommandExecutor.CONSOLE, response[0]);
                        if (guiItem instanceof TradableGUIItem) {
                            ((TradableGUIItem) guiItem).getOnBuyOrSellCommands().add(newCommand);
                        } else if (guiItem instanceof TradeGUIItem) {
                            ((TradeGUIItem) guiItem).getOnBuyOrSellCommands().add(newCommand);
                        }
                        Utils.sendPlayerMessage(player, "Items.command-added", "%command%", response[0]);
                        plugin.getGuiListService().saveGUI(shop);
                        editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                    }).open(player);
                } else {
                    if(item == null) return true;
                    // Tradable and trade items are handled in two parallel branches, each casting
                    // once.
                    if(guiItem instanceof TradableGUIItem) {
                        if (!item.getType().equals(Material.NAME_TAG)) return true;
                        final TradableGUIItem tradableGUIItem = (TradableGUIItem) guiItem;
                        if(slot < 0 || slot >= tradableGUIItem.getOnBuyOrSellCommands().size()) return true;
                        final ItemCommand itemCommand = commandsInSlots.get(slot);
                        if (itemCommand == null) return true;
                        // A right click asks for confirmation before removing.
                        if (clickMethod.equals(ClickMethod.RIGHT)) {
                            final ItemStack[] invContents = Utils.getConfirmationInventory(5);
                            plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Are you sure?", new DtlCustomInventoryListener() {

                                @Override
                                public void onClose(final ItemStack[] contents) {

                                }

                                @Override
                                public boolean onClick(final ItemStack item, final int slot, final boolean clickedInGUI, final ClickMethod clickMethod) {
                                    if (!clickedInGUI) return true;

                                    if (YES.isSimilar(item)) {
                                        // ItemCommand does not override equals, so remove takes
                                        // out this exact object, even when another entry has the
                                        // same text and executor.
                                        tradableGUIItem.getOnBuyOrSellCommands().remove(itemCommand);
                                        plugin.getGuiListService().saveGUI(shop);
                                        Utils.sendPlayerMessage(player, "Items.command-deleted", "%command%", itemCommand.getCommand());
                                        editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                                    } else if (NO.isSimilar(item)) {
                                        editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                                    }
                                    return true;
                                }
                            });
                        } else {
                            final ItemCommand itemCmd = commandsInSlots.get(slot);
                            if(itemCmd == null) throw new IllegalStateException("Couldn't find command with name '" + ChatColor.AQUA + itemCommand.getCommand() + ChatColor.RED + "' after a player selected it!");
                            // Other clicks open the editor for this command, which returns to this
                            // list at the same page.
                            editCommandsOnBuyOrSellOrTrade_editCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex, itemCmd);
                        }
                    } else if(guiItem instanceof TradeGUIItem) {
                        if(item == null) return true;
                        final TradeGUIItem tradeGUIItem = (TradeGUIItem) guiItem;

                        if(!item.getType().equals(Material.NAME_TAG)) return true;
                        if(slot < 0 || slot >= tradeGUIItem.getOnBuyOrSellCommands().size()) return true;
                        final ItemCommand itemCommand = commandsInSlots.get(slot);
                        if(itemCommand == null) return true;
                        if (clickMethod.equals(ClickMethod.RIGHT)) {
                            final ItemStack[] invContents = Utils.getConfirmationInventory(5);
                            plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Are you sure?", new DtlCustomInventoryListener() {

                                @Override
                                public void onClose(final ItemStack[] contents) {

                                }

                                @Override
                                public boolean onClick(final ItemStack item, final int slot, final boolean clickedInGUI, final ClickMethod clickMethod) {
                                    if (!clickedInGUI) return true;

                                    if (YES.isSimilar(item)) {
                                        tradeGUIItem.getOnBuyOrSellCommands().remove(itemCommand);
                                        plugin.getGuiListService().saveGUI(shop);
                                        Utils.sendPlayerMessage(player, "Items.command-deleted", "%command%", itemCommand.getCommand());
                                        editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                                    } else if (NO.isSimilar(item)) {
                                        editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                                    }
                                    return true;
                                }
                            });
                        } else {
                            final ItemCommand itemCmd = commandsInSlots.get(slot);
                            if(itemCmd == null) throw new IllegalStateException("Couldn't find command with name '" + ChatColor.AQUA + itemCommand.getCommand() + ChatColor.RED + "' after a player selected it!");
                            editCommandsOnBuyOrSellOrTrade_editCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex, itemCmd);
                        }
                    }
                }
                return true;
            }
        });
    }















    /**
     * Edits one on buy or sell command: its text, who runs it, or its removal. The changed command
     * stays in the item's list as the same object.
     */
    private void editCommandsOnBuyOrSellOrTrade_editCommand(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int commandsPageIndex, ItemCommand itemCmd) {
        int amountRows = 3;
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        InventoryItem BACK_ITEM = Utils.generateUtilButton(3, BACK);
        BACK_ITEM.insert(invContents);

        (ii_addToLore(EC_EDIT_COMMANDS_COMMAND_EDIT_CMD, ChatColor.YELLOW + itemCmd.getCommand(), 0)).insert(invContents);

        // Only the button for the current executor is inserted; all three share one position.
        if(itemCmd.getExecutor() == ItemCommandExecutor.PLAYER)
            EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER.insert(invContents);
        else if(itemCmd.getExecutor() == ItemCommandExecutor.CONSOLE)
            EC_EDIT_COMMANDS_COMMAND_EXECUTE_CONSOLE.insert(invContents);
        else if (itemCmd.getExecutor() == ItemCommandExecutor.OP)
            EC_EDIT_COMMANDS_COMMAND_EXECUTE_OP.insert(invContents);

        EC_EDIT_COMMANDS_COMMAND_DELETE.insert(invContents);

        this.plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change command", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) { }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI)
                    return true;

                // Back returns to the command list at the page the player came from.
                if (BACK_ITEM.isSlot(slot)) {
                    editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                } else if (EC_EDIT_COMMANDS_COMMAND_EDIT_CMD.isSlot(slot)) {
                    String[] response = new String[1];

                    ShopEditService.this.plugin.getTextInputService().openTextGUI(player, itemCmd.getCommand())
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            })
                            .onClose(pl -> {
                                if (response[0] == null) {
                                    return;
                                }
                                itemCmd.setCommand(response[0]);
                                ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                                Utils.sendPlayerMessage(player, "Items.command-changed",
                                        "%command%", response[0]);
                                editCommandsOnBuyOrSellOrTrade_editCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex, itemCmd);
                            })
                            .open(player);

                } else if (EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER.isSlot(slot)) {
                    // Cycles the executor: player -> console -> op -> player
                    ItemCommandExecutor currExecutor = itemCmd.getExecutor();
                    if (currExecutor == ItemCommandExecutor.PLAYER)
                        itemCmd.setExecutor(ItemCommandExecutor.CONSOLE);
                    else if (currExecutor == ItemCommandExecutor.CONSOLE)
                        itemCmd.setExecutor(ItemCommandExecutor.OP);
                    else if (currExecutor == ItemCommandExecutor.OP)
                        itemCmd.setExecutor(ItemCommandExecutor.PLAYER);

                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);

                    editCommandsOnBuyOrSellOrTrade_editCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem,  guiSlot, commandsPageIndex, itemCmd);
                } else if (EC_EDIT_COMMANDS_COMMAND_DELETE.isSlot(slot)) {
                    // Removed from the item's list without confirmation, by object identity.
                    if (guiItem instanceof TradableGUIItem)
                        ((TradableGUIItem)guiItem).getOnBuyOrSellCommands().remove(itemCmd);
                    else if (guiItem instanceof TradeGUIItem)
                        ((TradeGUIItem)guiItem).getOnBuyOrSellCommands().remove(itemCmd);

                    // Saved, then the list reopens at the same page.
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                }
                return true;
            }
        });
    }

    /**
     * Six-row view screen of a tradable item: name, description, the toggles for what its shop
     * lore shows, and a preview built with the current settings. Each change saves and rebuilds
     * the screen, so the preview updates.
     */
    private void editTradableItemView(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, TradableGUIItem guiItem, int guiSlot) {
        int amountRows = 6;
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        InventoryItem BACK_ITEM = Utils.generateUtilButton(6, BACK);
        BACK_ITEM.insert(invContents);

        (ii_addToLore(ETIV_EDIT_ITEM_NAME, ChatColor.GRAY + "Current name: " +
                ChatColor.YELLOW + guiItem.getDisplayName(), 0)).insert(invContents);

        // The description appears in the button's lore only when the item has lines.
        InventoryItem descriptionItem = ETIV_EDIT_ITEM_DESCRIPTION;
        if (guiItem.getItemDescription() != null && !guiItem.getItemDescription().isEmpty()) {
            descriptionItem = ii_addToLore(descriptionItem, ChatColor.GRAY + "Current descritpion: ", 0);

            for(String s : guiItem.getItemDescription()) {
                descriptionItem = ii_addToLore(descriptionItem, ChatColor.YELLOW + s, 0);
            }
        }
        descriptionItem.insert(invContents);

        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DESCRIPTION, guiItem.isShowDescription())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_PRICE, guiItem.isShowPriceEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_PRICE, guiItem.isShowDiscountPriceEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_START, guiItem.isShowDiscountStartEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_DURATION, guiItem.isShowDiscountDurationEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_END, guiItem.isShowDiscountEndEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LORE, guiItem.isShowLoreEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM, guiItem.isCustomDisplayTextEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_LEFT, guiItem.isShowLimitLeftEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT, guiItem.isShowLimitTimeEnabled())).insert(invContents);


        // The main item is cloned before its type and amount are read for the preview.
        ItemStack mainItemCopy = guiItem.getMainItem().clone();
        // The lore the item gets in the shop for this player, shop and mode.
        List<String> lore = guiItem.getCustomLore(player, shop, shopMode, false);
        // The static preview field is replaced on each opening; clicks on it are not handled.
        ETIV_PREVIEW_ITEM = new InventoryItem(1, 2, Utils.createItem(mainItemCopy.getType(), mainItemCopy.getAmount(), 0, guiItem.getDisplayName(), lore));
        ETIV_PREVIEW_ITEM.insert(invContents);

        this.plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item view", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) { }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI)
                    return true;

                // Back returns to the tradable item's settings.
                if (BACK_ITEM.isSlot(slot)) {
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_EDIT_ITEM_NAME.isSlot(slot)) {
                    String[] response = new String[1];

                    // Any U+FFFD characters in the stored name are turned back into '&' before the
                    // name prefills the text field. The onClose below translates '&' codes again when the
                    // name is saved.
                    ShopEditService.this.plugin.getTextInputService().openTextGUI(player, guiItem.getDisplayName().replace("\ufffd", "&"))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            })
                            .onClose(pl -> {
                                if (response[0] == null) {
                                    return;
                                }
                                guiItem.setDisplayName(ChatColor.translateAlternateColorCodes('&', response[0]));
                                Utils.sendPlayerMessage(player, "Items.item-name-changed", "%name%", response[0]);
                                ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                                editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                            })
                            .open(player);

                } else if (ETIV_EDIT_ITEM_DESCRIPTION.isSlot(slot)) {
                    // Tradable items use the general description list, whose Back returns to this
                    // view.
                    selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                } else if (ETIV_TOGGLE_SHOW_DESCRIPTION.isSlot(slot)) {
                    // Each toggle is flipped, saved, and the view rebuilt so both the marker and
                    // the preview follow.
                    guiItem.setShowDescriptionEnabled(!guiItem.isShowDescription());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_PRICE.isSlot(slot)) {
                    guiItem.setShowPriceEnabled(!guiItem.isShowPriceEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_DISCOUNT_PRICE.isSlot(slot)) {
                    guiItem.setShowDiscountPrice(!guiItem.isShowDiscountPriceEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_DISCOUNT_START.isSlot(slot)) {
                    guiItem.setShowDiscountStart(!guiItem.isShowDiscountStartEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_DISCOUNT_DURATION.isSlot(slot)) {
                    guiItem.setShowDiscountDuration(!guiItem.isShowDiscountDurationEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_DISCOUNT_END.isSlot(slot)) {
                    guiItem.setShowDiscountEnd(!guiItem.isShowDiscountEndEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM.isSlot(slot)) {
                    guiItem.setCustomDisplayTextEnabled(!guiItem.isCustomDisplayTextEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_LIMIT_LEFT.isSlot(slot)) {
                    guiItem.setShowLimitLeft(!guiItem.isShowLimitLeftEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT.isSlot(slot)) {
                    guiItem.setShowLimitTime(!guiItem.isShowLimitTimeEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_LORE.isSlot(slot)) {
                    guiItem.setShowLore(!guiItem.isShowLoreEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }
                return true;
            }
        });
    }
  
  
  
  
  
  /**
   * Lists an item's description lines for the view screens, 27 per page. Back returns to the view
   * of the item's type, and a left click edits a line through editItemDescription_general.
   */
  private void selectItemDescription_general(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int linePageIndex) {
    final int amountRows = 4;
    // 27 lines per page, as in selectItemDescription.
    final int DESC_PER_PAGE = 9 * (amountRows - 1);
    ItemStack[] invContents = new ItemStack[9 * amountRows];
    
    InventoryItem PAGE_SELECT_BACK = Utils
        .generateUtilButton(4, PREVIOUS);
    InventoryItem BACK_ITEM = Utils.generateUtilButton(4, BACK);
    InventoryItem PAGE_SELECT_NEXT = Utils
        .generateUtilButton(4, NEXT);
    
    /* UTILS */
    BACK_ITEM.insert(invContents);
    
    /* ADD LINE */
    SID_ADD_DESCRIPTION.insert(invContents);
    
    // The description list itself, read live by the add, edit and remove steps.
    List<String> itemDescription = guiItem.getItemDescription();
    Map<Integer, String> descriptionInSlots = new HashMap<>();
    boolean pastLastPage = false;
    // For example, page 2, slot 0 shows line index 2 * 27 = 54.
    for (int slot = 0; slot < DESC_PER_PAGE; slot++) {
      int lineIndex = slot + linePageIndex * DESC_PER_PAGE;
      if (lineIndex >= itemDescription.size()) {
        pastLastPage = true;
        break;
      } else {
        String line = itemDescription.get(lineIndex);
        
        ItemStack is = Utils.createItem(Material.NAME_TAG,
            (lineIndex % 64) + 1, 0, "Line " + ((lineIndex % 64) + 1),
            ChatColor.AQUA + line, "&c&oYou can right click",
            "&c&oto remove this line");
        descriptionInSlots.put(slot, line);
        invContents[slot] = is;
      }
    }
    // A final copy for the listener.
    final boolean lastPage = pastLastPage;
    
    if (itemDescription.size() > DESC_PER_PAGE) {
      if (lastPage) {
        PAGE_SELECT_BACK.insert(invContents);
      } else if (linePageIndex == 0) {
        PAGE_SELECT_NEXT.insert(invContents);
      } else {
        PAGE_SELECT_BACK.insert(invContents);
        PAGE_SELECT_NEXT.insert(invContents);
      }
    }
    
    plugin.getDtlCustomInventoryService().openInventory(player,
        invContents, "Change description line",
        new DtlCustomInventoryListener() {
          
          @Override
          public boolean onClick(ItemStack item, int slot,
              boolean clickedInGUI, ClickMethod clickMethod) {
            if (!clickedInGUI) {
              return true;
            }
            // Back returns to the view screen matching the item's type.
            if (BACK_ITEM.isSlot(slot)) {
              if (guiItem instanceof TradableGUIItem) {
                editTradableItemView(player, shop, page, pageIndex,
                    shopListPage, pageListPage, shopMode,
                    (TradableGUIItem) guiItem, guiSlot);
              } else if (guiItem instanceof CommandsGUIItem) {
                editCommandsItemView(player, shop, page, pageIndex,
                    shopListPage, pageListPage, shopMode,
                    (CommandsGUIItem) guiItem, guiSlot);
              } else if (guiItem instanceof TradeGUIItem) {
                editTradeItemView(player, shop, page, pageIndex,
                    shopListPage, pageListPage, shopMode,
                    (TradeGUIItem) guiItem, guiSlot);
              }
            } else if (PAGE_SELECT_BACK.isSlot(slot)) {
              if (linePageIndex > 0) {
                selectItemDescription_general(player, shop, page,
                    pageIndex, shopListPage, pageListPage, shopMode,
                    guiItem, guiSlot, linePageIndex - 1);
              }
            } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
              if (!lastPage) {
                selectItemDescription_general(player, shop, page,
                    pageIndex, shopListPage, pageListPage, shopMode,
                    guiItem, guiSlot, linePageIndex + 1);
              }
            } else if (SID_ADD_DESCRIPTION.isSlot(slot)) {
              addDescriptionLine_general(player, shop, page, pageIndex,
                  shopListPage, pageListPage, shopMode, guiItem,
                  guiSlot, linePageIndex);
            } else {
              // Empty slots are ignored.
              if (item == null) {
                return true;
              }
              // Only the name tag entries are lines; buttons use other materials.
              if (!item.getType().equals(Material.NAME_TAG)) {
                return true;
              }
              // The text of the clicked line, or null if the slot shows none.
              String descriptionLine = descriptionInSlots.get(slot);
              if (descriptionLine != null) {
                if (clickMethod.equals(ClickMethod.RIGHT)) {
                  // The absolute index used for removal: slot 3 on page 1 is index 30.
                  final int lineIndex = linePageIndex * DESC_PER_PAGE + slot;
                  ItemStack[] invContents = Utils
                      .getConfirmationInventory(5);
                  plugin.getDtlCustomInventoryService()
                      .openInventory(player, invContents,
                          "Are you sure?",
                          new DtlCustomInventoryListener() {
                            
                            @Override
                            public boolean onClick(
                                ItemStack item, int slot,
                                boolean clickedInGUI,
                                ClickMethod clickMethod) {
                              if (!clickedInGUI) {
                                return true;
                              }
                              if (YES.isSimilar(item)) {
                                // Removal is by index, so if the description holds duplicate lines,
                                // the clicked line is removed.
                                guiItem.getItemDescription()
                                    .remove(lineIndex);
                                plugin.getGuiListService().saveGUI(
                                    shop);
                                Utils.sendPlayerMessage(
                                    player,
                                    "Items.description-deleted",
                                    "%line%", descriptionLine);
                                selectItemDescription_general(
                                    player, shop, page,
                                    pageIndex, shopListPage,
                                    pageListPage, shopMode,
                                    guiItem, guiSlot,
                                    linePageIndex);
                              } else if (NO.isSimilar(item)) {
                                selectItemDescription_general(
                                    player, shop, page,
                                    pageIndex, shopListPage,
                                    pageListPage, shopMode,
                                    guiItem, guiSlot,
                                    linePageIndex);
                              }
                              return true;
                            }
                            
                            @Override
                            public void onClose(
                                ItemStack[] contents) {}
                          });
                } else {
                  if (slot < 0 || slot >= guiItem.getItemDescription().size()) {
                    return true;
                  }
                  
                  String lineDescription = descriptionInSlots.get(slot);
                  if (lineDescription != null) {
                    // The line's absolute index is passed on, so the edit replaces the right line
                    // on any page.
                    editItemDescription_general(player, shop, page, pageIndex,
                        shopListPage, pageListPage, shopMode, guiItem,
                        guiSlot, linePageIndex * DESC_PER_PAGE + slot,
                        lineDescription);
                  } else {
                    throw new IllegalStateException(
                        "Couldn't find line with text '"
                            + ChatColor.AQUA + lineDescription
                            + ChatColor.RED
                            + "' after a player selected it!");
                  }
                }
              }
            }
            return true;
          }
          
          @Override
          public void onClose(ItemStack[] contents) {}
        });
  }
  
  /**
   * Asks for a new line, prefilled with "new line", appends it to the item's description, saves,
   * and reopens the general list at the same page.
   */
  private void addDescriptionLine_general(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int linePageIndex) {
    final String[] response = new String[1];
    plugin.getTextInputService().openTextGUI(player, "new line")
        .onComplete((pl, text) -> {
          response[0] = text;
          return AnvilGUI.Response.close();
        }).onClose(pl -> {
          if (response[0] == null) {
            return;
          }
          
          // New lines go to the end.
          guiItem.getItemDescription().add(response[0]);
          plugin.getGuiListService().saveGUI(shop);
          Utils.sendPlayerMessage(player,
              "Items.description-added", "%line%", response[0]);
          // The list reopens at the page the player was on.
          selectItemDescription_general(player, shop, page, pageIndex,
              shopListPage, pageListPage, shopMode, guiItem, guiSlot,
              linePageIndex);
        }).open(player);
    
  }
  
  // lineIndex is the absolute index of the line being edited
  private void editItemDescription_general(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int lineIndex, String lineToEdit) {
    final String[] response = new String[1];
    
    plugin.getTextInputService()
        .openTextGUI(player, lineToEdit).onComplete((pl, text) -> {
          response[0] = text;
          return AnvilGUI.Response.close();
        }).onClose(pl -> {
          if (response[0] == null) {
            return;
          }
          
          // Replaces the line at its absolute index.
          guiItem.getItemDescription().set(lineIndex, response[0]);
          plugin.getGuiListService().saveGUI(shop);
          Utils.sendPlayerMessage(player,
              "Items.description-changed", "%line%", response[0]);
          selectItemDescription_general(player, shop, page, pageIndex,
              shopListPage, pageListPage, shopMode, guiItem, guiSlot,
              lineIndex / 27);
        }).open(player);
  }
  
  /**
   * Lists the commands a commands item runs, 27 per page. It adds console commands, removes after
   * confirmation on right click, and opens editCommand on left click.
   */
  private void selectCommand(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, CommandsGUIItem guiItem, int guiSlot, int commandsPageIndex) {
    final int amountRows = 4;
    final int COMMANDS_PER_PAGE = 9 * (amountRows - 1);
    ItemStack[] invContents = new ItemStack[9 * amountRows];
    
    InventoryItem PAGE_SELECT_BACK = Utils
        .generateUtilButton(4, PREVIOUS);
    InventoryItem BACK_ITEM = Utils.generateUtilButton(4, BACK);
    InventoryItem PAGE_SELECT_NEXT = Utils
        .generateUtilButton(4, NEXT);
    
    /* UTILS */
    BACK_ITEM.insert(invContents);
    
    /* ADD COMMAND */
    SC_EDIT_COMMANDS_COMMANDS_ADD.insert(invContents);
    
    // The item's own list, so additions and removals made through it reach the item.
    List<ItemCommand> itemCommands = guiItem.getCommands();
    Map<Integer, ItemCommand> commandsInSlots = new HashMap<>();
    boolean pastLastPage = false;
    for (int slot = 0; slot < COMMANDS_PER_PAGE; slot++) {
      // For example, page 1, slot 2 shows command 1 * 27 + 2 = 29.
      int commandIndex = slot + commandsPageIndex * COMMANDS_PER_PAGE;
      if (commandIndex >= itemCommands.size()) {
        pastLastPage = true;
        break;
      } else {
        ItemCommand itemCommand = itemCommands.get(commandIndex);
        ItemStack is = Utils.createItem(Material.NAME_TAG,
            (commandIndex % 64) + 1, 0,
            "Command " + ((commandIndex % 64) + 1),
            Arrays.asList(ChatColor.AQUA + itemCommand.getCommand(),
                ChatColor.RED + "You can click right click",
                ChatColor.RED + "to remove this command"));
        commandsInSlots.put(slot, itemCommand);
        invContents[slot] = is;
      }
    }
    final boolean lastPage = pastLastPage;
    
    // Paging buttons appear only when there are more commands than
    // fit on one page.
    if (itemCommands.size() > COMMANDS_PER_PAGE) {
      if (lastPage) {
        PAGE_SELECT_BACK.insert(invContents);
      } else if (commandsPageIndex == 0) {
        PAGE_SELECT_NEXT.insert(invContents);
      } else {
        PAGE_SELECT_BACK.insert(invContents);
        PAGE_SELECT_NEXT.insert(invContents);
      }
    }
    
    plugin.getDtlCustomInventoryService().openInventory(player,
        invContents, "Change commands", new DtlCustomInventoryListener() {
          
          @Override
          public boolean onClick(ItemStack item, int slot,
              boolean clickedInGUI, ClickMethod clickMethod) {
            if (!clickedInGUI) {
              return true;
            }
            if (BACK_ITEM.isSlot(slot)) {
              editItemSettings_commands(player, shop, page, pageIndex,
                  shopListPage, pageListPage, shopMode, guiItem, guiSlot);
            } else if (PAGE_SELECT_BACK.isSlot(slot)) {
              if (commandsPageIndex > 0) {
                selectCommand(player, shop, page, pageIndex,
                    shopListPage, pageListPage, shopMode, guiItem, guiSlot,
                    commandsPageIndex - 1);
              }
            } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
              if (!lastPage) {
                selectCommand(player, shop, page, pageIndex,
                    shopListPage, pageListPage, shopMode, guiItem, guiSlot,
                    commandsPageIndex + 1);
              }
            } else if (SC_EDIT_COMMANDS_COMMANDS_ADD.isSlot(slot)) {
              final String[] response = new String[1];
              plugin.getTextInputService()
                  .openTextGUI(player, "say %player%")
                  .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                  }).onClose(pl -> {
                    if (response[0] == null) {
                      return;
                    }
                    
                    // New commands start with the console as executor.
                    ItemCommand newCommand = new ItemCommand(
                        ItemCommandExecutor.CONSOLE, response[0]);
                    // Appended at the end, then saved.
                    guiItem.getCommands().add(newCommand);
                    Utils.sendPlayerMessage(player,
                        "Items.command-added", "%command%",
                        response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    selectCommand(player, shop, page, pageIndex,
                        shopListPage, pageListPage, shopMode, guiItem,
                        guiSlot, commandsPageIndex);
                  }).open(player);
            } else {
              if (item == null) {
                return true;
              }
              if (!item.getType().equals(Material.NAME_TAG)) {
                return true;
              }
              if (slot < 0 || slot >= guiItem.getCommands().size()) {
                return true;
              }
              
              // The command shown in the clicked slot, or null if none.
              ItemCommand itemCommand = commandsInSlots.get(slot);
              if (itemCommand != null) {
                if (clickMethod.equals(ClickMethod.RIGHT)) {
                  ItemStack[] invContents = Utils
                      .getConfirmationInventory(5);
                  plugin.getDtlCustomInventoryService()
                      .openInventory(player, invContents,
                          "Are you sure?",
                          new DtlCustomInventoryListener() {
                            
                            @Override
                            public boolean onClick(
                                ItemStack item, int slot,
                                boolean clickedInGUI,
                                ClickMethod clickMethod) {
                              if (!clickedInGUI) {
                                return true;
                              }
                              // ItemCommand has no equals of its own, so the removal below takes
                              // out this exact object.
                              if (YES.isSimilar(item)) {
                                guiItem.getCommands()
                                    .remove(itemCommand);
                                plugin.getGuiListService().saveGUI(
                                    shop);
                                Utils.sendPlayerMessage(
                                    player,
                                    "Items.command-deleted",
                                    "%command%",
                                    itemCommand.getCommand());
                                selectCommand(player, shop, page,
                                    pageIndex, shopListPage,
                                    pageListPage, shopMode, guiItem,
                                    guiSlot, commandsPageIndex);
                              } else if (NO.isSimilar(item)) {
                                selectCommand(player, shop, page,
                                    pageIndex, shopListPage,
                                    pageListPage, shopMode, guiItem,
                                    guiSlot, commandsPageIndex);
                              }
                              return true;
                            }
                            
                            @Override
                            public void onClose(
                                ItemStack[] contents) {}
                          });
                } else {
                  ItemCommand itemCmd = commandsInSlots.get(slot);
                  if (itemCmd == null) {
                    throw new IllegalStateException(
                        "Couldn't find command with name '"
                            + ChatColor.AQUA
                            + itemCommand.getCommand()
                            + ChatColor.RED
                            + "' after a player selected it!");
                  }
                  // Left clicks open the editor, which returns to this list at the same page.
                  editCommand(player, shop, page, pageIndex, shopListPage,
                      pageListPage, shopMode, guiItem, guiSlot,
                      commandsPageIndex, itemCmd);
                }
              }
            }
            return true;
          }
          
          @Override
          public void onClose(ItemStack[] contents) {}
        });
  }
  

    
    // ##############################################
    // ##################    Edit commands inv
    // ##############################################




    // ##############################################
    // ##################    Edit item settings
    // ##############################################






    

    private void editCommand(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, CommandsGUIItem guiItem,
            int guiSlot, int commandsPageIndex, ItemCommand itemCmd) {

        // Edits one command of a commands item, in a three-row menu: its text, its executor, or
        // its removal.
        int amountRows = 3;

        ItemStack[] invContents = new ItemStack[amountRows * 9];
        InventoryItem BACK_ITEM = Utils.generateUtilButton(3, BACK);
        BACK_ITEM.insert(invContents);

        // The current command text is appended under "Current command:".
        ii_addToLore(EC_EDIT_COMMANDS_COMMAND_EDIT_CMD, ChatColor.YELLOW + itemCmd.getCommand(), 0).insert(invContents);
        // Only the current executor's button is shown; all three share one position.
        if (itemCmd.getExecutor() == ItemCommandExecutor.PLAYER) {
            EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER.insert(invContents);
        } else if (itemCmd.getExecutor() == ItemCommandExecutor.CONSOLE) {
            EC_EDIT_COMMANDS_COMMAND_EXECUTE_CONSOLE.insert(invContents);
        } else if (itemCmd.getExecutor() == ItemCommandExecutor.OP) {
            EC_EDIT_COMMANDS_COMMAND_EXECUTE_OP.insert(invContents);
        }
        EC_EDIT_COMMANDS_COMMAND_DELETE.insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change command", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // ignore clicks outside the GUI
                if (!clickedInGUI) {
                    return true;
                }

                if (BACK_ITEM.isSlot(slot)) {
                    // Back returns to the command list at the same page.
                    selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                } else
                // CHANGE COMMAND
                if (EC_EDIT_COMMANDS_COMMAND_EDIT_CMD.isSlot(slot)) {
                    final String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, itemCmd.getCommand())
                            .onComplete((Player pl, String text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            })
                            .onClose((pl) -> {
                                if (response[0] == null) {
                                    return;
                                }

                                // The new text replaces the command's text in the item's list.
                                itemCmd.setCommand(response[0]);

                                plugin.getGuiListService().saveGUI(shop);
                                Utils.sendPlayerMessage(player, "Items.command-changed", "%command%", response[0]);
                                editCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex, itemCmd);
                            })
                            .open(player);
                }

                else
                // CYCLE EXECUTOR: PLAYER / CONSOLE / OP
                if (EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER.isSlot(slot)) {
                    // Player becomes console, console becomes op, and op becomes player; then
                    // saved and the menu rebuilt.
                    ItemCommandExecutor currExecutor = itemCmd.getExecutor();
                    if (currExecutor == ItemCommandExecutor.PLAYER) {
                        itemCmd.setExecutor(ItemCommandExecutor.CONSOLE);
                    } else if (currExecutor == ItemCommandExecutor.CONSOLE) {
                        itemCmd.setExecutor(ItemCommandExecutor.OP);
                    } else if (currExecutor == ItemCommandExecutor.OP) {
                        itemCmd.setExecutor(ItemCommandExecutor.PLAYER);
                    }
                    plugin.getGuiListService().saveGUI(shop);
                    editCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex, itemCmd);
                }

                else
                // DELETE COMMAND
                if (EC_EDIT_COMMANDS_COMMAND_DELETE.isSlot(slot)) {

                    // Removed without confirmation, by object identity.
                    guiItem.getCommands().remove(itemCmd);
                    plugin.getGuiListService().saveGUI(shop);

                    // The list reopens at the same page, now without this command.
                    selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                }
                return true;
            }
        });

    }

    /**
     * View screen of a commands item, with the same buttons and toggles as the tradable view and a
     * preview built from the item's current shop lore.
     */
    private void editCommandsItemView(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, CommandsGUIItem guiItem,
            int guiSlot) {

        int amountRows = 6;

        ItemStack[] invContents = new ItemStack[amountRows * 9];
        InventoryItem BACK_ITEM = Utils.generateUtilButton(6, BACK);
        BACK_ITEM.insert(invContents);

        ii_addToLore(ETIV_EDIT_ITEM_NAME, ChatColor.GRAY + "Current name: " + ChatColor.YELLOW + guiItem.getDisplayName(), 0).insert(invContents);
        InventoryItem descriptionItem = ETIV_EDIT_ITEM_DESCRIPTION;
        if (!(guiItem.getItemDescription() == null || guiItem.getItemDescription().isEmpty())) {
            descriptionItem = ii_addToLore(descriptionItem, ChatColor.GRAY + "Current descritpion: ", 0);
            for (String s : guiItem.getItemDescription()) {
                descriptionItem = ii_addToLore(descriptionItem, ChatColor.YELLOW + s, 0);
            }
        }
        descriptionItem.insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DESCRIPTION, guiItem.isShowDescription()).insert(invContents);

        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_PRICE, guiItem.isShowPriceEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_PRICE, guiItem.isShowDiscountPriceEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_START, guiItem.isShowDiscountStartEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_DURATION, guiItem.isShowDiscountDurationEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_END, guiItem.isShowDiscountEndEnabled()).insert(invContents);

        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM, guiItem.isCustomDisplayTextEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LORE, guiItem.isShowLoreEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_LEFT, guiItem.isShowLimitLeftEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT, guiItem.isShowLimitTimeEnabled()).insert(invContents);

        // The main item is cloned before its type and amount are read for the preview.
        ItemStack mainItemCopy = guiItem.getMainItem().clone();
        List<String> lore = guiItem.getCustomLore(player, shop, shopMode, false);
        // The static preview field is replaced with this item's preview.
        ETIV_PREVIEW_ITEM = new InventoryItem(1, 2, Utils.createItem(mainItemCopy.getType(), mainItemCopy.getAmount(), 0,
                guiItem.getDisplayName(), lore));
        ETIV_PREVIEW_ITEM.insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item view", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // ignore clicks outside the GUI
                if (!clickedInGUI) {
                    return true;
                }
                if (BACK_ITEM.isSlot(slot)) {
                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                }

                else
                // CHANGE ITEM NAME
                if (ETIV_EDIT_ITEM_NAME.isSlot(slot)) {
                    final String[] response = new String[1];
                    // U+FFFD characters go back to '&' for the prefill, as in the tradable view.
                    plugin.getTextInputService().openTextGUI(player, guiItem.getDisplayName().replace("\uFFFD", "&"))
                            .onComplete((Player pl, String text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            })
                            .onClose((pl) -> {
                                if (response[0] == null) {
                                    return;
                                }

                                guiItem.setDisplayName(ChatColor.translateAlternateColorCodes('&', response[0]));
                                Utils.sendPlayerMessage(player, "Items.item-name-changed", "%name%", response[0]);
                                plugin.getGuiListService().saveGUI(shop);
                                editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                            })
                            .open(player);
                }

                else
                // CHANGE ITEM DESCRIPTION
                if (ETIV_EDIT_ITEM_DESCRIPTION.isSlot(slot)) {
                    // The general description list, whose Back returns here for commands items.
                    selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                }

                else
                // TOGGLE SHOW ITEM DESCRIPTION
                if (ETIV_TOGGLE_SHOW_DESCRIPTION.isSlot(slot)) {
                    guiItem.setShowDescriptionEnabled(!guiItem.isShowDescription());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW ITEM PRICE
                if (ETIV_TOGGLE_SHOW_PRICE.isSlot(slot)) {
                    guiItem.setShowPriceEnabled(!guiItem.isShowPriceEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW ITEM DISCOUNT PRICE
                if (ETIV_TOGGLE_SHOW_DISCOUNT_PRICE.isSlot(slot)) {

                    guiItem.setShowDiscountPrice(!guiItem.isShowDiscountPriceEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW ITEM DISCOUNT START
                if (ETIV_TOGGLE_SHOW_DISCOUNT_START.isSlot(slot)) {
                    guiItem.setShowDiscountStart(!guiItem.isShowDiscountStartEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW ITEM DISCOUNT DURATION
                if (ETIV_TOGGLE_SHOW_DISCOUNT_DURATION.isSlot(slot)) {
                    guiItem.setShowDiscountDuration(!guiItem.isShowDiscountDurationEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW ITEM DISCOUNT END
                if (ETIV_TOGGLE_SHOW_DISCOUNT_END.isSlot(slot)) {
                    guiItem.setShowDiscountEnd(!guiItem.isShowDiscountEndEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW CUSTOM DISPLAY TEXT
                if (ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM.isSlot(slot)) {
                    guiItem.setCustomDisplayTextEnabled(!guiItem.isCustomDisplayTextEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else if (ETIV_TOGGLE_SHOW_LIMIT_LEFT.isSlot(slot)) {
                    guiItem.setShowLimitLeft(!guiItem.isShowLimitLeftEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else if (ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT.isSlot(slot)) {
                    guiItem.setShowLimitTime(!guiItem.isShowLimitTimeEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW LORE
                if (ETIV_TOGGLE_SHOW_LORE.isSlot(slot)) {
                    guiItem.setShowLoreEnabled(!guiItem.isShowLoreEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                return true;
            }
        });
    }
    


    /**
     * View screen of a trade item, with the ETRIV buttons and a preview from the trade item's own
     * lore.
     */
    private void editTradeItemView(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, TradeGUIItem guiItem, int guiSlot) {
        int amountRows = 6;
        ItemStack[] invContents = new ItemStack[54];
        InventoryItem BACK_ITEM = Utils.generateUtilButton(6, BACK);

        BACK_ITEM.insert(invContents);

        ii_addToLore(ETRIV_EDIT_ITEM_NAME, ChatColor.GRAY + "Current name: " + ChatColor.YELLOW + (guiItem.getDisplayName()), 0).insert(invContents);
        InventoryItem descriptionItem = ETRIV_EDIT_ITEM_DESCRIPTION;
        if (guiItem.getItemDescription() != null && !guiItem.getItemDescription().isEmpty()) {
            descriptionItem = ii_addToLore(descriptionItem, ChatColor.GRAY + "Current descritpion: ", 0);
            for (String s : guiItem.getItemDescription()) {
                descriptionItem = ii_addToLore(descriptionItem, ChatColor.YELLOW + s, 0);
            }
        }
        descriptionItem.insert(invContents);

        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_DESCRIPTION, guiItem.isShowDescription()).insert(invContents);

        ItemStack mainItemCopy = guiItem.getMainItem().clone();
        // Trade items build their lore from the player alone, without shop or mode.
        List<String> lore = guiItem.getCustomLore(player, false);
        // The same static preview field as the other view screens.
        ETIV_PREVIEW_ITEM = new InventoryItem(1, 2, Utils.createItem(mainItemCopy.getType(), mainItemCopy.getAmount(), 0, guiItem.getDisplayName(), lore));
        ETIV_PREVIEW_ITEM.insert(invContents);

        // Marked selected while the obtainable items show in the lore.
        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_OBTAINABLE_ITEMS, guiItem.isShowObtainableItemsEnabled()).insert(invContents);

        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_NEEDED_ITEMS, guiItem.isShowNeededItemsEnabled()).insert(invContents);

        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_LORE, guiItem.isShowLoreEnabled()).insert(invContents);

        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM, guiItem.isCustomDisplayTextEnabled()).insert(invContents);

        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_LIMIT_LEFT, guiItem.isShowLimitLeftEnabled()).insert(invContents);

        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_LIMIT_TIME_LEFT, guiItem.isShowLimitTimeEnabled()).insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item view", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) return true;
                if (BACK_ITEM.isSlot(slot)) {
                    // Back returns to the trade item's settings.
                    editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_EDIT_ITEM_NAME.isSlot(slot)) {
                    String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, guiItem.getDisplayName().replace("\ufffd", "&"))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose(pl -> {
                        if (response[0] == null) return;

                        guiItem.setDisplayName(ChatColor.translateAlternateColorCodes('&', response[0]));
                        Utils.sendPlayerMessage(player, "Items.item-name-changed", "%name%", response[0]);
                        plugin.getGuiListService().saveGUI(shop);
                        editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    }).open(player);
                } else if (ETRIV_EDIT_ITEM_DESCRIPTION.isSlot(slot)) {
                    // The general description list; its Back returns to this view for trade items.
                    selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                } else if (ETRIV_TOGGLE_SHOW_DESCRIPTION.isSlot(slot)) {
                    // Each toggle is flipped, saved, and the view rebuilt so the preview follows.
                    guiItem.setShowDescriptionEnabled(!guiItem.isShowDescription());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_TOGGLE_SHOW_OBTAINABLE_ITEMS.isSlot(slot)) {
                    guiItem.setShowObtainableItems(!guiItem.isShowObtainableItemsEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_TOGGLE_SHOW_NEEDED_ITEMS.isSlot(slot)) {
                    guiItem.setShowNeededItems(!guiItem.isShowNeededItemsEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_TOGGLE_SHOW_LORE.isSlot(slot)) {
                    guiItem.setShowLoreEnabled(!guiItem.isShowLoreEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_TOGGLE_SHOW_LIMIT_LEFT.isSlot(slot)) {
                    guiItem.setShowLimitLeftEnabled(!guiItem.isShowLimitLeftEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_TOGGLE_SHOW_LIMIT_TIME_LEFT.isSlot(slot)) {
                    guiItem.setShowLimitTimeEnabled(!guiItem.isShowLimitTimeEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM.isSlot(slot)) {
                    guiItem.setCustomDisplayTextEnabled(!guiItem.isCustomDisplayTextEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                return true;
            }
        });
    }

    /**
     * Lets the player arrange a trade item's obtainable or needed stacks by hand in a 54-slot menu
     * with an exit selector. The stacks are written back when the menu closes.
     */
    private void editTradeItems(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, TradeGUIItem guiItem, int guiSlot, String mode) {
        // The mode "obtainable" picks the obtainable array; any other mode picks the needed one.
        ItemStack[] invContents = generateTradeItemInventory(mode.equals("obtainable") ? guiItem.getObtainableItems() : guiItem.getNeededItems());
        // The exit selector is read from the page-selectors.exit section of the plugin config.
        Selector exitSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("page-selectors.exit"));

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change " + mode + " items", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
                // The stored array is fetched again when the menu closes and updated in place.
                ItemStack[] items = mode.equalsIgnoreCase("obtainable") ? guiItem.getObtainableItems() : guiItem.getNeededItems();
                // Compares each menu slot with the stored stack at the same index.
                for (int i = 0; i < contents.length; i++) {

                    // The exit selector's slot holds the button, not a stack, so it is skipped.
                    if (!exitSelector.isInSlot(contents.length, i)) {
                        // A stack taken out leaves its slot empty in the stored array.
                        if (contents[i] == null && items[i] != null) {
                            items[i] = null;
                        } else if (contents[i] != null && items[i] == null) {
                            items[i] = contents[i];
                        } else if (contents[i] != null && items[i] != null) {
                            // When a different stack now fills the slot it replaces the stored
                            // one; when only the amount changed, the stored stack takes the new
                            // amount.
                            ItemStack is = items[i];
                            ItemStack contentsItem = contents[i];
                            if (!is.isSimilar(contentsItem)) {
                                items[i] = contents[i];
                            } else if (is.getAmount() != contentsItem.getAmount()) {
                                // For example, a stack of 16 raised to 32 in the menu becomes 32
                                // in the stored stack.
                                is.setAmount(contentsItem.getAmount());
                            }
                        }
                    }
                }
                // The updated array is stored for the mode that was edited, then the shop is
                // saved.
                if (mode.equals("obtainable")) {
                    guiItem.setObtainableItems(items);
                } else guiItem.setNeededItems(items);

                plugin.getGuiListService().saveGUI(shop);
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Clicks outside the menu return false, as do the free slots below.
                if (!clickedInGUI) return false;
                // Exit goes back to the trade item's settings.
                if (exitSelector.isInSlot(invContents.length, slot)) {
                    editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    return true;
                }
                // Slots other than the exit return false; these are the slots whose stacks onClose
                // reads back.
                return false;
            }
        });
    }

    /**
     * Lays the given stacks out as 54 menu slots with the exit selector placed, and returns the
     * slot array.
     */
    private ItemStack[] generateTradeItemInventory(ItemStack[] items) {
        // A Bukkit inventory is created only as a layout helper; its contents array is what gets
        // returned.
        Inventory inv = Bukkit.createInventory(null, 54, "");

        Selector exitSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("page-selectors.exit"));

        // The selector is placed first, and the stacks are set after it.
        exitSelector.insert(inv, true);

        // A null array throws instead of opening an empty editor.
        if (items == null) {
            throw new IllegalStateException("Items were null when opening the edit obtainable/needed items. Report this!");
        }
        // Stacks keep their array index as their slot, and null entries leave slots empty.
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                inv.setItem(slot, items[slot]);
            }
        }
        // The returned array has 54 entries.
        return inv.getContents();
    }



    // Premium Item
    private InventoryItem ii_premium(InventoryItem item) {
        // Hands back the same button unchanged, so every button wrapped in ii_premium is shown and
        // handled like any other.
        return item;
    }

    /**
     * Returns a copy of a button with one lore line added: after the existing lore for BOTTOM (0),
     * before it for TOP (1). The static template is never changed, so each screen can add the
     * current value again.
     */
    private InventoryItem ii_addToLore(InventoryItem item, String loreToAdd, int position) {
        // The copy keeps the template's slot, which is why click handlers can test the template's
        // isSlot against the inserted copy.
        int slot = item.slot;

        // The template's stack is cloned before its meta is changed.
        ItemStack is = item.item.clone();
        // The meta is edited and set back with setItemMeta, as Bukkit meta changes only take
        // effect that way.
        ItemMeta im = is.getItemMeta();

        List<String> lore = new ArrayList<>();
        // Position only matters when there is existing lore; other position values then throw
        // IllegalArgumentException.
        if (im.hasLore()) {
            if (position == BOTTOM) {
                lore.addAll(im.getLore());
                lore.add(loreToAdd);
            } else if (position == TOP) {
                lore.add(loreToAdd);
                lore.addAll(im.getLore());
            } else throw new IllegalArgumentException("Invalid position!");
        } else lore.add(loreToAdd);
        // With no lore before, the new line is the only one, whatever the position.
        im.setLore(lore);
        is.setItemMeta(im);
        // For example, adding "Current name: X" at BOTTOM to ISS_EDIT_ITEM_NAME gives its two gold
        // lines followed by the current-name line.
        return new InventoryItem(slot, is);
    }

    /**
     * Returns a marked copy when the condition holds, or else the template itself.
     */
    private InventoryItem ii_updateSelectedIf(InventoryItem item, boolean condition) {
        int slot = item.slot;
        // When false, the template goes back as it is and the button shows unmarked.
        if (condition) {
            ItemStack is = item.item.clone();
            ItemMeta im = is.getItemMeta();

            // The name gets a grey bold SELECTED tag in dark grey brackets after it.
            im.setDisplayName(im.getDisplayName() + ChatColor.DARK_GRAY + " [" + ChatColor.GRAY + ChatColor.BOLD.toString() + "SELECTED" + ChatColor.DARK_GRAY + "]");
            // A level 1 enchantment is added with the level limit ignored (the third argument of
            // addEnchant), which gives the button the enchantment glint.
            im.addEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, 1, true);

            is.setItemMeta(im);
            return new InventoryItem(slot, is);
        }
        // Unselected buttons are the shared templates themselves; callers only insert them and
        // never change them.
        return item;
    }

}
