package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/*
 * Handles the shop editing menus. The static menu items, button icons and lore
 * texts below are used to build the editing screens for shops, pages, and item types.
 */
public class ShopEditService {

	// Static properties
	private static final int BOTTOM = 0, TOP = 1;
	// Premium properties
	private static final List<String> NEED_PREMIUM_LORE = Arrays.asList(ChatColor.RED + "Unlock this feature", ChatColor.RED + "with dtlTradersPlus!");
	/**
	 * This message is concatenated once, when the class initialises, so it keeps whatever value
	 * Utils.PREFIX had at that moment.
	 */
	private static final String NEED_PREMIUM_MESSAGE = (Utils.PREFIX + ChatColor.RED + "Unlock this feature with dtlTradersPlus!");
	// Buttons
	private static final InventoryItem PREVIOUS = new InventoryItem(3, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Previous page", new ArrayList<>()));
	/**
	 * The paging buttons sit at columns 3, 4 and 5 of row 3, so Back is centred between Previous
	 * and Next. A screen showing all three should keep other items off those positions.
	 */
	private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<>()));
	private static final InventoryItem NEXT = new InventoryItem(5, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Next page", new ArrayList<>()));
	/**
	 * YES and NO are plain ItemStacks with no position. The screen that shows them decides where
	 * they go. Bukkit ItemStacks are mutable, and this single instance is shared by every
	 * confirmation screen and every player, so copy it before changing its amount, name or lore.
	 */
	private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Yes", new ArrayList<>());
	private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "No", new ArrayList<>());
	// Select Shop ----------------------------------------------------------
	private static final InventoryItem SS_CREATE_SHOP = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD, 1, 0, ChatColor.GREEN + "Create Shop", Arrays.asList(ChatColor.GRAY + "Create a new shop")));
	// End Select Shop ----------------------------------------------------------
	// Edit Shop Settings ---------------------------------------------------
	private static final InventoryItem ESS_CHANGE_SHOP_NAME = new InventoryItem(1, 0, Utils.createItem(Material.ANVIL, 1, 0, "&bChange shop name", "&6Change the title of the shop", "&6through an anvil GUI."));
	/**
	 * The shop settings buttons use the odd columns 1, 3, 5 and 7 of rows 0, 2 and 4, leaving an
	 * empty slot between neighbours. The lore tells users that entering 'none' clears the
	 * permission, so this text has to stay in step with the code that parses that input.
	 */
	private static final InventoryItem ESS_CHANGE_SHOP_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange permission", Arrays.asList(ChatColor.GOLD + "Change the permission to open the shop.", ChatColor.GOLD + "'none' for no permission!")));
	/**
	 * As with the permission button, the lore promises that 'none' removes the command.
	 */
	private static final InventoryItem ESS_CHANGE_SHOP_COMMAND = new InventoryItem(5, 0, Utils.createItem(Material.NAME_TAG, 1, 0, "&bChange command", Arrays.asList(ChatColor.GOLD + "Change the command to open the shop.", ChatColor.GOLD + "'none' for no command!")));
	private static final InventoryItem ESS_EDIT_SHOP_PAGES = new InventoryItem(7, 0, Utils.createItem(Material.BOOK, 1, 0, "&bEdit shop pages", Arrays.asList(ChatColor.GOLD + "Change the settings of", ChatColor.GOLD + "the pages.")));
	/**
	 * This field is neither final nor initialised here. It stays null until something assigns it,
	 * so any reader has to cope with null.
	 */
	private static InventoryItem ESS_EDIT_DEFAULT_SHOP;
	private static final InventoryItem ESS_EDIT_SHOP_STATUS = new InventoryItem(3, 2, Utils.createItem(Material.BEDROCK, 1, 0, "&bToggle shop options", Arrays.asList(ChatColor.GOLD + "disable/enable the shops")));
	private static final InventoryItem ESS_EDIT_SHOP_DISCOUNT = new InventoryItem(5, 2, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bEdit shop ******** options", Arrays.asList(ChatColor.GOLD + "Change the ******** settings", ChatColor.GOLD + "from the shop", ChatColor.GOLD + "COMING SOON!")));
	private static final InventoryItem ESS_CLONE_SHOP = new InventoryItem(7, 2, Utils.createItem(Material.GLASS, 1, 0, "&bClone shop", Arrays.asList(ChatColor.GOLD + "Clone this whole shop", ChatColor.GOLD + "to a new shop")));
	private static final InventoryItem ESS_TOGGLE_LOGGING = new InventoryItem(1, 4, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item")));
	private static final InventoryItem ESS_REMOVE_SHOP = new InventoryItem(3, 4, Utils.createItem(Material.BARRIER, 1, 0, ChatColor.RED + "&bDelete page", Arrays.asList(ChatColor.RED + "WARNING!" + ChatColor.GOLD + " This will delete", ChatColor.GOLD + "the page without question.")));
	/**
	 * The three shop-type toggles are also non-final and unassigned at declaration, so each is
	 * null until set.
	 */
	private static InventoryItem TSS_TOGGLE_BUY_SHOP;
	private static InventoryItem TSS_TOGGLE_SELL_SHOP;
	private static InventoryItem TSS_TOGGLE_TRADE_SHOP;
	// End Edit Shop Settings ----------------------------------------------------------
	// Edit page settings ---------------------------------------------------
	private static final InventoryItem EPS_EDIT_PAGE_NAME = new InventoryItem(1, 1, Utils.createItem(Material.ANVIL, 1, 0, "&bChange title", Arrays.asList(ChatColor.GOLD + "Change the title of the page", ChatColor.GOLD + "through an anvil GUI.")));
	/**
	 * The material is given by name rather than by a Material constant, so this class does not
	 * reference an enum constant that Bukkit has renamed between releases. How the name is
	 * resolved, including letter case, is left to Utils.createItem.
	 */
	private static final InventoryItem EPS_EDIT_PAGE_CONTENTS = new InventoryItem(3, 1, Utils.createItem("WOOD_AXE", 1, 0, "&bChange contents", Arrays.asList(ChatColor.GOLD + "Change the contents of the GUI.")));
	private static final InventoryItem EPS_EDIT_PAGE_CONTENT_FUNCTIONS = new InventoryItem(5, 1, Utils.createItem(Material.IRON_INGOT, 1, 0, "&bChange content functions", Arrays.asList(ChatColor.GOLD + "Change the functions of each item.")));
	/**
	 * This button is looked up by name for the same reason as the axe above.
	 */
	private static final InventoryItem EPS_EDIT_PAGE_SIZE = new InventoryItem(7, 1, Utils.createItem("BOOK_AND_QUILL", 1, 0, "&bChange page size", Arrays.asList(ChatColor.GOLD + "Change the amount of rows", ChatColor.GOLD + "in the page.")));
	/**
	 * Row 3 holds permission, mirror and delete at the even columns 2, 4 and 6, offset from the
	 * odd columns used in row 1.
	 */
	private static final InventoryItem EPS_EDIT_PAGE_PERMISSION = new InventoryItem(2, 3, Utils.createItem(Material.PAPER, 1, 0, "&bChange page permission", Arrays.asList(ChatColor.GOLD + "Change the page permission")));
	private static final InventoryItem EPS_MIRROR_PAGE = new InventoryItem(4, 3, Utils.createItem(Material.GLASS, 1, 0, "&bMirror shop", Arrays.asList(ChatColor.GOLD + "Copy content of the shop")));
	/**
	 * Deletion is placed after permission and mirror in the same row, at the far right of the page
	 * actions.
	 */
	private static final InventoryItem EPS_DELETE_PAGE = new InventoryItem(6, 3, Utils.createItem(Material.BARRIER, 1, 0, ChatColor.RED + "Delete page", Arrays.asList(ChatColor.RED + "WARNING!" + ChatColor.GOLD + " This will delete", ChatColor.GOLD + "the page without question.")));
	/**
	 * This lore line is the only one here run through translateAlternateColorCodes. The other lore
	 * uses ChatColor, while the names keep raw '&' codes and depend on Utils.createItem to handle
	 * them.
	 */
	private static final InventoryItem SP_CREATE_PAGE = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD, 1, 0, ChatColor.GREEN + "Create page", Arrays.asList(ChatColor.translateAlternateColorCodes('&', "&7&oCreate a new page"))));
	// End Edit page settings ----------------------------------------------------------
	// Types ---------------------------------------------------
	private static final InventoryItem TYPE_STATIC = new InventoryItem(1, 1, Utils.createItem(Material.BEDROCK, 1, 0, "Static item", Arrays.asList(ChatColor.GRAY + "An item that is purely for", ChatColor.GRAY + "aesthetic purposes.")));
	private static final InventoryItem TYPE_TRADEABLE = new InventoryItem(3, 1, Utils.createItem(Material.GOLD_INGOT, 1, 0, "Tradable item", Arrays.asList(ChatColor.GRAY + "An item people can buy/sell for", ChatColor.GRAY + "a certain price.")));
	private static final InventoryItem TYPE_COMMANDS = new InventoryItem(5, 1, Utils.createItem(Material.REDSTONE, 1, 0, "Command(s) item", Arrays.asList(ChatColor.GRAY + "A series of commands people", ChatColor.GRAY + "can buy/sell, either executed", ChatColor.GRAY + "instantly or when the player", ChatColor.GRAY + "wants to.")));
	private static final InventoryItem TYPE_TRADE = new InventoryItem(3, 1, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "Trade item", Arrays.asList(ChatColor.GRAY + "An item people can get by", ChatColor.GRAY + "trading in other items")));
	// End Types ------------------------------------------
	// Item type settings ----------------------------------------------------------
	private static final InventoryItem IIS_EDIT_ITEM_TYPE = new InventoryItem(1, 1, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(ChatColor.GOLD + "Change the item type")));
	private static final InventoryItem ISS_EDIT_ITEM_NAME = new InventoryItem(3, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop.")));
	private static final InventoryItem ISS_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description", Arrays.asList(ChatColor.GOLD + "Change the description")));
	private static final InventoryItem ISS_SHOW_ITEM_DESCRIPTION = new InventoryItem(7, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description", Arrays.asList(ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore.")));
	// End item type settings ----------------------------------------------------------
	// Static Item ----------------------------------------------------------
	private static final InventoryItem GENERAL_EDIT_ITEM_TYPE = new InventoryItem(1, 0, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(ChatColor.GOLD + "Change the item type")));
	// End Static Item ----------------------------------------------------------
	// Item shop trade settings ----------------------------------------------------------
	private static final InventoryItem IST_EDIT_ITEM_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange item permission", Arrays.asList(ChatColor.GOLD + "Change the item permission")));
	private static final InventoryItem IST_TOGGLE_BROADCAST_MESSAGE = new InventoryItem(5, 0, Utils.createItem(Material.BOOK, 1, 0, "&bBroadcast message toggle", Arrays.asList(ChatColor.GOLD + "Enable/disable broadcast ", ChatColor.GOLD + "of a message on buy/sell")));
	/**
	 * Broadcast toggle and message occupy columns 5 and 7 of row 0, next to permission at column
	 * 3. Column 1 of row 0 is taken by GENERAL_EDIT_ITEM_TYPE.
	 */
	private static final InventoryItem IST_EDIT_BROADCAST_MESSAGE = new InventoryItem(7, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange broadcast message", Arrays.asList(ChatColor.GOLD + "Change the broadcast message")));
	// Views --------------------------------------------------
	private static final InventoryItem IST_EDIT_ITEM_VIEW = new InventoryItem(0, 2, Utils.createItem("ender_eye", 1, 0, "&bChange item view", Arrays.asList(ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD + "that will be shown", ChatColor.GOLD + "in the shop!")));
	// End views ----------------------------------------------------------
	private static final InventoryItem IST_EDIT_TRADE_PRICE = new InventoryItem(2, 2, Utils.createItem(Material.GOLD_BLOCK, 1, 0, "&bChange trade price", Arrays.asList(ChatColor.GOLD + "Change the trade price of the item.")));
	/**
	 * Row 2 runs without gaps from column 4 to column 8, so any new toggle in this row needs a
	 * different row or a column below 4.
	 */
	private static final InventoryItem IST_TOGGLE_CUSTOM_INPUT = new InventoryItem(4, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange allow input amount", Arrays.asList(ChatColor.GOLD + "When active the", ChatColor.GOLD + "player can choose a custom amount")));
	/**
	 * The lore names shift+right click. Keep it matching the click handling that performs the
	 * stack trade.
	 */
	private static final InventoryItem IST_TOGGLE_STACK_SALE = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange allow stack sale", Arrays.asList(ChatColor.GOLD + "When active the player can", ChatColor.GOLD + "stack buy/sell this item", ChatColor.GOLD + "using shift+right click")));
	private static final InventoryItem IST_TOGGLE_DROP_ON_FULL_INV = new InventoryItem(6, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange drop on full inventory", Arrays.asList(ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "is not enough space", ChatColor.GOLD + "the item will drop")));
	private static final InventoryItem IST_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange sell all when to much items", Arrays.asList(ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "are too little items ", ChatColor.GOLD + "to sell, it'll sell", ChatColor.GOLD + "all available items")));
	private static final InventoryItem IST_TOGGLE_LOGGING = new InventoryItem(8, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item")));
	// Discount --------------------------------
	private static final InventoryItem IST_EDIT_DISCOUNT_PERCENTAGE_PRICE = new InventoryItem(1, 4, Utils.createItem(Material.NAME_TAG, 1, 0, "&bDiscount price/percentage", Arrays.asList(ChatColor.GOLD + "Set the new price", ChatColor.GOLD + "or", ChatColor.GOLD + "set the discount percentage (end with %)")));
	/**
	 * The clock is resolved by name, like the other string-based materials.
	 */
	private static final InventoryItem IST_EDIT_DISCOUNT_TIME = new InventoryItem(2, 4, Utils.createItem("CLOCK", 1, 0, "&bDuration", Arrays.asList(ChatColor.GOLD + "How long does this discount go for")));
	// End discount --------------------------------
	private static final InventoryItem IST_EDIT_TRADE_LIMIT = new InventoryItem(4, 4, Utils.createItem(Material.MELON_SEEDS, 1, 0, "&bTrade limit", Arrays.asList(ChatColor.GOLD + "Change how many times a player", ChatColor.GOLD + "can trade this item.")));
	private static final InventoryItem IST_EDIT_LIMIT_TIME = new InventoryItem(5, 4, Utils.createItem("CLOCK", 1, 0, "&bLimit reset time", Arrays.asList(ChatColor.GOLD + "After how many time this limit gets reset.")));
	/**
	 * The command block is resolved by name. In the ISC set, position (7, 4) is used by
	 * ISC_EDIT_COMMANDS_RUNMODE_RUN instead.
	 */
	private static final InventoryItem IST_EDIT_COMMANDS_ON_BUY = new InventoryItem(7, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bChange commands on buy/sell", Arrays.asList(ChatColor.GOLD + "Change which commands", ChatColor.GOLD + "to execute on buy/sell")));
	// End the item shop trade settings ----------------------------------------------------------
	// ITEM SHOP COMMAND
	// ---------------------------------------------------
	private static final InventoryItem ISC_EDIT_ITEM_PERMISSION = new InventoryItem(3,
			BOTTOM, Utils.createItem(Material.PAPER, 1, 0,
					"&bChange item permission", Arrays.asList(ChatColor.GOLD
							+ "Change the item permission")));
	/**
	 * BOTTOM is 0, so this button lands in row 0 exactly like IST_TOGGLE_BROADCAST_MESSAGE. TOP is
	 * not used by any item here.
	 */
	private static final InventoryItem ISC_TOGGLE_BROADCAST_MESSAGE = new InventoryItem(5,
			BOTTOM, Utils.createItem(Material.BOOK, 1, 0,
					"&bBroadcast message toggle", Arrays.asList(ChatColor.GOLD
							+ "Enable/disable broadcast ", ChatColor.GOLD
							+ "of a message on buy/sell")));
	/**
	 * From here on, every ISC button repeats the IST button with the same position, material and
	 * text. They are separate instances, so changing one layout leaves the other untouched.
	 */
	private static final InventoryItem ISC_EDIT_BROADCAST_MESSAGE = new InventoryItem(7,
			BOTTOM, Utils.createItem(Material.PAPER, 1, 0,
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
	/**
	 * Column 8 is the last one used in row 2, mirroring IST_TOGGLE_LOGGING.
	 */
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
	private static final InventoryItem ISC_EDIT_LIMIT_TIME = new InventoryItem(5, 4,
			Utils.createItem("CLOCK", 1, 0,
					"&bLimit reset time", Arrays.asList(ChatColor.GOLD
							+ "After how many time this limit gets reset.")));
	/**
	 * This button takes slot (7, 4), where the item-trade screen shows its command editor. Its
	 * first lore line is gold and its second is gray.
	 */
	private static final InventoryItem ISC_EDIT_COMMANDS_RUNMODE_RUN = new InventoryItem(7, 4,
			Utils.createItem(Material.REDSTONE, 1, 0,
					"&bBuy and run", Arrays.asList(ChatColor.GOLD
							+ "Don't give the item, but",
							ChatColor.GRAY + "run the commands instantly.")));
	// END ITEM SHOP COMMAND
	// ----------------------------------------------------------
}
