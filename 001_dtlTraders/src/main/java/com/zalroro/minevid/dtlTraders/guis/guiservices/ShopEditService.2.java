package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import java.util.Arrays;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Service class containing the interactions for editing shops. */
public class ShopEditService {

	// Callback that receives the selection made in a GUI.
	public interface GUICallback {
		/**
		 * Receives the selection as a string together with the GUI to go back to. It returns
		 * nothing, so the code that made the selection cannot learn whether the callback handled
		 * it.
		 */
		void callback(String selectedItem, AGUI backGUI);
	}

	/**
	 * All of these buttons are static finals built once, when the class is first loaded, and
	 * shared by every GUI that places them. An exception thrown by Utils.createItem in any one of
	 * these lines fails initialization of the whole class, not just that button.
	 */
	private static final InventoryItem ISC_EDIT_COMMANDS_RUNMODE_KEEP = new InventoryItem(7, 4, Utils.createItem(Material.TRIPWIRE_HOOK, 1, 0,
			"&bBuy and keep", Arrays.asList(new String[] { ChatColor.GOLD + "Give the player the item, so they", ChatColor.GRAY + "can execute the commands upon",
					ChatColor.GRAY + "right clicking with the item" })));
	/**
	 * The material is passed by name rather than as a Material constant, so the compiler does not
	 * check it. Whether the running server knows the name, and what happens if it does not, is
	 * decided inside Utils.createItem.
	 */
	private static final InventoryItem ISC_EDIT_COMMANDS_COMMANDS = new InventoryItem(8, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bCommands",
			Arrays.asList(new String[] { ChatColor.GOLD + "The list of commands to run,", ChatColor.GRAY + "either as the player or as console." })));
	/**
	 * Uses the same position arguments (8, 3) as SID_ADD_DESCRIPTION and EOBSTC_CREATE_COMMAND,
	 * and looks the same as EOBSTC_CREATE_COMMAND. Keep these three in separate GUIs.
	 */
	private static final InventoryItem SC_EDIT_COMMANDS_COMMANDS_ADD = new InventoryItem(8, 3,
			Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bAdd command", Arrays.asList(new String[] { ChatColor.GOLD + "Adds a command." })));
	private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_EDIT_CMD = new InventoryItem(1, 1, Utils.createItem(Material.ANVIL, 1, 0, "&bEdit command",
			Arrays.asList(new String[] { ChatColor.GOLD + "Edit the command.", ChatColor.GOLD + "Current command:" })));
	/**
	 * The execute-as-player, execute-as-console and execute-as-OP buttons all carry the same
	 * position arguments (3, 1). Placing more than one of them in the same GUI puts them on the
	 * same spot, so only one should be placed at a time.
	 */
	private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER = new InventoryItem(3, 1, Utils.createItem("SKULL_ITEM", 1, 0,
			"&bExecute as player", Arrays.asList(new String[] { ChatColor.GOLD + "This will execute the command", ChatColor.GOLD + "as a player." })));
	private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_CONSOLE = new InventoryItem(3, 1,
			Utils.createItem(Material.ENDER_PEARL, 1, 0, "&bExecute as console",
					Arrays.asList(new String[] { ChatColor.GOLD + "This will execute the command", ChatColor.GOLD + "as the console." })));
	private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_OP = new InventoryItem(3, 1, Utils.createItem(Material.GOLD_BLOCK, 1, 0,
			"&bExecute as OP", Arrays.asList(new String[] { ChatColor.GOLD + "This will execute the command", ChatColor.GOLD + "as an OP player." })));
	private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_DELETE = new InventoryItem(5, 1, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0,
			"&bDelete command", Arrays.asList(new String[] { ChatColor.GOLD + "Warning! This deletes the command", ChatColor.GOLD + "without question." })));
	private static final InventoryItem ISTR_EDIT_ITEM_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange item permission",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the item permission" })));
	private static final InventoryItem ISTR_TOGGLE_BROADCAST_MESSAGE = new InventoryItem(5, 0, Utils.createItem(Material.BOOK, 1, 0,
			"&bBroadcast message toggle", Arrays.asList(new String[] { ChatColor.GOLD + "Enable/disable broadcast ", ChatColor.GOLD + "of a message on buy/sell" })));
	private static final InventoryItem ISTR_EDIT_BROADCAST_MESSAGE = new InventoryItem(7, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange broadcast message",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the broadcast message" })));
	/**
	 * Passed by name in lower case, unlike the other names. Any case handling is left to
	 * Utils.createItem.
	 */
	private static final InventoryItem ISTR_EDIT_ITEM_VIEW = new InventoryItem(1, 2, Utils.createItem("ender_eye", 1, 0, "&bChange item view",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD + "that will be shown", ChatColor.GOLD + "in the shop!" })));
	private static final InventoryItem ISTR_TOGGLE_DROP_ON_FULL_INV = new InventoryItem(3, 2, Utils.createItem(Material.BOOK, 1, 0,
			"&bChange drop on full inventory", Arrays.asList(new String[] { ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "is not enough space", ChatColor.GOLD + "the item will drop" })));
	private static final InventoryItem ISTR_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0,
			"&bChange sell all when to much items", Arrays.asList(new String[] { ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "are too little items ",
					ChatColor.GOLD + "to sell, it'll sell", ChatColor.GOLD + "all available items" })));
	private static final InventoryItem ISTR_TOGGLE_LOGGING = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging",
			Arrays.asList(new String[] { ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item" })));
	private static final InventoryItem ISTR_EDIT_OBTAINABLE_ITEMS = new InventoryItem(1, 4, Utils.createItem(Material.GOLD_BLOCK, 1, 0, "&bChange obtainable items",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the obtainable items of the item." })));
	private static final InventoryItem ISTR_EDIT_NEEDED_ITEMS = new InventoryItem(2, 4, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "&bChange needed items",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change the needed items of the item." })));
	private static final InventoryItem ISTR_EDIT_TRADE_LIMIT = new InventoryItem(4, 4, Utils.createItem(Material.MELON_SEEDS, 1, 0, "&bTrade limit",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change how many times a player", ChatColor.GRAY + "can trade this item." })));
	private static final InventoryItem ISTR_EDIT_TRADE_LIMIT_RESET = new InventoryItem(5, 4, Utils.createItem("CLOCK", 1, 0, "&bLimit reset time",
			Arrays.asList(new String[] { ChatColor.GOLD + "After how many time this limit gets reset." })));
	/**
	 * Uses the same position arguments (7, 4) as ISC_EDIT_COMMANDS_RUNMODE_KEEP. The two must not
	 * be placed in the same GUI.
	 */
	private static final InventoryItem ISTR_EDIT_COMMANDS_ON_BUY = new InventoryItem(7, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bChange commands on buy/sell",
			Arrays.asList(new String[] { ChatColor.GOLD + "Change which commands", ChatColor.GOLD + "to execute on buy/sell" })));
	/**
	 * Unlike the other buttons, the lore here has its '&' codes converted before it is passed in,
	 * and the name is coloured with ChatColor. The other buttons hand raw "&b" names to
	 * Utils.createItem.
	 */
	private static final InventoryItem SID_ADD_DESCRIPTION = new InventoryItem(8, 3,
			Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Add line", Arrays.asList(new String[] { ChatColor.translateAlternateColorCodes('&', "&7&oAdds a line to the description.") })));

	/**
	 * Static and not final, so it starts as null and stays null until something assigns it; any
	 * value put here is shared by every ShopEditService and every player.
	 */
	private static InventoryItem ETIV_PREVIEW_ITEM;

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
	 * Same labels and lore as the matching ETIV_ buttons, but several sit at different positions.
	 * A position change in one set does not carry over to the other. Within each set no two
	 * buttons share a position; keep it that way.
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
	private static final InventoryItem ETRIV_TOGGLE_SHOW_OBTAINABLE_ITEMS = new InventoryItem(3, 3, Utils.createItem(Material.BOOK, 1, 0,
			"&bChange show obtainable items", Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the obtainable items", ChatColor.GOLD + "will show in the item's lore." })));
	private static final InventoryItem ETRIV_TOGGLE_SHOW_NEEDED_ITEMS = new InventoryItem(7, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show needed items",
			Arrays.asList(new String[] { ChatColor.GOLD + "When this is active the needed items", ChatColor.GOLD + "will show in the item's lore." })));

	/**
	 * Each copy button has the same position and material as the paste button for the same shop
	 * type. The copy and paste pages therefore line up, with buy at 2, sell at 4 and trade at 6 in
	 * the same row.
	 */
	private static final InventoryItem MPCP_MIRROR_COPY_BUY_PAGE = new InventoryItem(2, 2, Utils.createItem(Material.STONE, 1, 0, "&bCopy buy shop",
			Arrays.asList(new String[] { ChatColor.GOLD + "Copy this buy shop", ChatColor.GOLD + "to mirror it to an", ChatColor.GOLD + "other type of shop" })));
	private static final InventoryItem MPCP_MIRROR_COPY_SELL_PAGE = new InventoryItem(4, 2, Utils.createItem(Material.BEDROCK, 1, 0, "&bCopy sell shop",
			Arrays.asList(new String[] { ChatColor.GOLD + "Copy this sell shop", ChatColor.GOLD + "to mirror it to an", ChatColor.GOLD + "other type of shop" })));
	private static final InventoryItem MPCP_MIRROR_COPY_TRADE_PAGE = new InventoryItem(6, 2, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "&bCopy trade shop",
			Arrays.asList(new String[] { ChatColor.GOLD + "Copy this trade shop", ChatColor.GOLD + "to mirror it to an", ChatColor.GOLD + "other type of shop" })));
	private static final InventoryItem MPPP_MIRROR_PASTE_BUY_PAGE = new InventoryItem(2, 2,
			Utils.createItem(Material.STONE, 1, 0, "&bPaste to buy shop", Arrays.asList(new String[] { ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this buy shop" })));
	private static final InventoryItem MPPP_MIRROR_PASTE_SELL_PAGE = new InventoryItem(4, 2,
			Utils.createItem(Material.BEDROCK, 1, 0, "&bPaste to sell shop", Arrays.asList(new String[] { ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this sell shop" })));
	private static final InventoryItem MPPP_MIRROR_PASTE_TRADE_PAGE = new InventoryItem(6, 2, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "&bPaste to trade shop",
			Arrays.asList(new String[] { ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this trade shop" })));

	private static final InventoryItem EOBSTC_CREATE_COMMAND = new InventoryItem(8, 3,
			Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bAdd command", Arrays.asList(new String[] { ChatColor.GOLD + "Adds a command." })));
	/**
	 * This is the only source of the permission checks in this class. It is stored without a null
	 * check, so a null plugin only fails at the first selectShop call.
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
		// Checked before anything opens, so a player without this node gets only the no-permission
		// message and the callback is never called.
		if (!plugin.getPermissions().hasPermission(player, "inventories.shop.select-shop")) {
			Utils.sendPlayerMessage(player, "General.no-permission");
			return;
		}
		// The page comes before the callback here, the reverse of this method's order, and that is
		// what makes this call go to the other overload; passing them in this method's own order
		// would call this method again and recurse until the stack overflows.
		selectShop(player, shopListPage, callback, typeWhitelist);
	}
}
