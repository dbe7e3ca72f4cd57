package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Holds the shared GUI buttons as static items, built once when the class is first loaded. A
 * failing Utils.createItem call here stops the class from loading, so no screen that uses it can
 * open.
 */
public class ShopEditService {

    //Constants
    private final static int BOTTOM = 0;
    private final static int TOP = 1;

    //Other
    private static final List<String> NEED_PREMIUM_LORE = Arrays.asList(ChatColor.RED + "Unlock this feature", ChatColor.RED + "with dtlTradersPlus!");
    private static final String NEED_PREMIUM_MESSAGE = Utils.PREFIX + ChatColor.RED + "Unlock this feature with dtlTradersPlus!";

    //Global Buttons
    private static final InventoryItem PREVIOUS = new InventoryItem(3, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Previous page", new ArrayList<String>()));
    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<String>()));
    private static final InventoryItem NEXT = new InventoryItem(5, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Next page", new ArrayList<String>()));

    //Global buttons
    private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Yes", new ArrayList<String>());
    private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "No", new ArrayList<String>());

    //SS = ShopService
    private static final InventoryItem SS_CREATE_SHOP = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD, 1, 0, ChatColor.GREEN + "Create Shop", Arrays.asList(ChatColor.GRAY + "Create a new shop")));

    //ESS = EditShopService
    private static final InventoryItem ESS_CHANGE_SHOP_NAME = new InventoryItem(1, 0, Utils.createItem(Material.ANVIL, 1, 0, "&bChange shop title", "&6Change the title of the shop", "&6through an anvil GUI."));
    /**
     * The edit-shop layout repeats first coordinates 1, 3, 5 and 7 at second coordinates 0 and 4.
     * At second coordinate 2, only 3, 5 and 7 are filled in this class.
     */
    private static final InventoryItem ESS_CHANGE_SHOP_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange permission", Arrays.asList(ChatColor.GOLD + "Change the permission to open the shop.", ChatColor.GOLD + "'none' for no permission!")));
    private static final InventoryItem ESS_CHANGE_SHOP_COMMAND = new InventoryItem(5, 0, Utils.createItem(Material.NAME_TAG, 1, 0, "&bChange command", Arrays.asList(ChatColor.GOLD + "Change the command to open the shop.", ChatColor.GOLD + "'none' for no command!")));
    private static final InventoryItem ESS_EDIT_SHOP_PAGES = new InventoryItem(7, 0, Utils.createItem(Material.BOOK, 1, 0, "&bEdit shop pages", Arrays.asList(ChatColor.GOLD + "Change the settings of", ChatColor.GOLD + "the pages.", ChatColor.GOLD + "Manage your items here!")));
    /**
     * Neither final nor set here. It stays null until something assigns it, and any read before
     * that gets null.
     */
    private static InventoryItem ESS_EDIT_DEFAULT_SHOP;
    private static final InventoryItem ESS_EDIT_SHOP_STATUS = new InventoryItem(3, 2, Utils.createItem(Material.BEDROCK, 1, 0, "&bToggle shop options", Arrays.asList(ChatColor.GOLD + "disable/enable the shops")));
    private static final InventoryItem ESS_EDIT_SHOP_DISCOUNT = new InventoryItem(5, 2, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bEdit shop ******** options", Arrays.asList(ChatColor.GOLD + "Change the ******** settings", ChatColor.GOLD + "from the shop", ChatColor.GOLD + "COMING SOON!")));
    private static final InventoryItem ESS_CLONE_SHOP = new InventoryItem(7, 2, Utils.createItem(Material.GLASS, 1, 0, "&bClone shop", Arrays.asList(ChatColor.GOLD + "Clone this whole shop", ChatColor.GOLD + "to a new shop")));
    private static final InventoryItem ESS_TOGGLE_LOGGING = new InventoryItem(1, 4, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item")));
    private static final InventoryItem ESS_TOGGLE_CLOSE_AFTER_PURCHASE = new InventoryItem(3, 4, Utils.createItem(Material.BOOK, 1, 0, "&bChange close after purchase", Arrays.asList(ChatColor.GOLD + "When active this will", ChatColor.GOLD + "close the shop", ChatColor.GOLD + "after a purchase/sell/trade")));
    private static final InventoryItem ESS_TOGGLE_CONFIRMATION_WINDOW = new InventoryItem(5, 4, Utils.createItem(Material.BOOK, 1, 0, "&bChange confirmation window", Arrays.asList(ChatColor.GOLD + "When active this will", ChatColor.GOLD + "give you a", ChatColor.GOLD + "confirmation window", ChatColor.GOLD + "before a purchase/sell/trade")));
    private static final InventoryItem ESS_REMOVE_SHOP = new InventoryItem(7, 4, Utils.createItem(Material.BARRIER, 1, 0, ChatColor.RED + "&bDelete shop", Arrays.asList(ChatColor.RED + "WARNING!" + ChatColor.GOLD + " This will delete", ChatColor.GOLD + "the page without question.")));

    //TSS = ToggleShopService
    private static InventoryItem TSS_TOGGLE_BUY_SHOP;
    /**
     * Like TSS_TOGGLE_BUY_SHOP just above, these are neither final nor set here. They stay null
     * until assigned.
     */
    private static InventoryItem TSS_TOGGLE_SELL_SHOP;
    private static InventoryItem TSS_TOGGLE_TRADE_SHOP;

    //EPS = EditPageService
    private static final InventoryItem EPS_EDIT_PAGE_NAME = new InventoryItem(1, 1, Utils.createItem(Material.ANVIL, 1, 0, "&bChange title", Arrays.asList(ChatColor.GOLD + "Change the title of the page", ChatColor.GOLD + "through an anvil GUI.")));
    /**
     * Uses the String overload of Utils.createItem. The compiler does not check the name, so a
     * name the running server does not know only shows up when this class loads.
     */
    private static final InventoryItem EPS_EDIT_PAGE_CONTENTS = new InventoryItem(3, 1, Utils.createItem("WOOD_AXE", 1, 0, "&bChange contents", Arrays.asList(ChatColor.GOLD + "Change the contents of the GUI.", ChatColor.GOLD + "Add your items ", ChatColor.GOLD + "to the shop here!")));
    private static final InventoryItem EPS_EDIT_PAGE_CONTENT_FUNCTIONS = new InventoryItem(5, 1, Utils.createItem(Material.IRON_INGOT, 1, 0, "&bChange content functions", Arrays.asList(ChatColor.GOLD + "Change the functions of each item.")));
    /**
     * Material given by name as a String, just like WOOD_AXE above.
     */
    private static final InventoryItem EPS_EDIT_PAGE_SIZE = new InventoryItem(7, 1, Utils.createItem("BOOK_AND_QUILL", 1, 0, "&bChange page size", Arrays.asList(ChatColor.GOLD + "Change the amount of rows", ChatColor.GOLD + "in the page.")));
    private static final InventoryItem EPS_EDIT_PAGE_PERMISSION = new InventoryItem(2, 3, Utils.createItem(Material.PAPER, 1, 0, "&bChange page permission", Arrays.asList(ChatColor.GOLD + "Change the page permission")));
    private static final InventoryItem EPS_MIRROR_PAGE = new InventoryItem(4, 3, Utils.createItem(Material.GLASS, 1, 0, "&bMirror shop", Arrays.asList(ChatColor.GOLD + "Copy content of the shop")));
    private static final InventoryItem EPS_DELETE_PAGE = new InventoryItem(6, 3, Utils.createItem(Material.BARRIER, 1, 0, ChatColor.AQUA + "Delete page", Arrays.asList(ChatColor.RED + "WARNING!" + ChatColor.GOLD + " This will delete", ChatColor.GOLD + "the page without question.")));

    //SP = SelectPage
    private static final InventoryItem SP_CREATE_PAGE = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD, 1, 0, ChatColor.GREEN + "Create page", Arrays.asList(ChatColor.translateAlternateColorCodes('&', "&7&oCreate a new page"))));

    //Item types
    private static final InventoryItem TYPE_STATIC = new InventoryItem(1, 1, Utils.createItem(Material.BEDROCK, 1, 0, "Static item", Arrays.asList(ChatColor.GRAY + "An item that is purely for", ChatColor.GRAY + "aesthetic purposes.")));
    private static final InventoryItem TYPE_TRADEABLE = new InventoryItem(3, 1, Utils.createItem(Material.GOLD_INGOT, 1, 0, "Tradable item", Arrays.asList(ChatColor.GRAY + "An item people can buy/sell for", ChatColor.GRAY + "a certain price.")));
    private static final InventoryItem TYPE_COMMANDS = new InventoryItem(5, 1, Utils.createItem(Material.REDSTONE, 1, 0, "Command(s) item", Arrays.asList(ChatColor.GRAY + "A series of commands people", ChatColor.GRAY + "can buy/sell, either executed", ChatColor.GRAY + "instantly or when the player", ChatColor.GRAY + "wants to.")));
    /**
     * Shares coordinates (3, 1) with TYPE_TRADEABLE, so putting both on one screen puts them in
     * the same place.
     */
    private static final InventoryItem TYPE_TRADE = new InventoryItem(3, 1, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "Trade item", Arrays.asList(ChatColor.GRAY + "An item people can get by", ChatColor.GRAY + "trading in other items")));

    /**
     * Same coordinates as TYPE_STATIC, and it sits one row below GENERAL_EDIT_ITEM_TYPE, which has
     * the same name and lore.
     */
    private static final InventoryItem IIS_EDIT_ITEM_TYPE = new InventoryItem(1, 1, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(ChatColor.GOLD + "Change the item type")));

    //ISS = ItemShopService
    private static final InventoryItem ISS_EDIT_ITEM_NAME = new InventoryItem(3, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop.")));
    private static final InventoryItem ISS_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description", Arrays.asList(ChatColor.GOLD + "Change the description")));
    private static final InventoryItem ISS_SHOW_ITEM_DESCRIPTION = new InventoryItem(7, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description", Arrays.asList(ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore.")));

    //BASIC
    private static final InventoryItem GENERAL_EDIT_ITEM_TYPE = new InventoryItem(1, 0, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(ChatColor.GOLD + "Change the item type")));

    //IST - ITEM_SHOP_TRADEABLE
    private static final InventoryItem IST_EDIT_ITEM_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange item permission", Arrays.asList(ChatColor.GOLD + "Change the item permission")));
    /**
     * At second coordinate 0, the tradeable-item buttons are spaced two apart:
     * GENERAL_EDIT_ITEM_TYPE at 1, then permission at 3, broadcast toggle at 5 and broadcast
     * message at 7.
     */
    private static final InventoryItem IST_TOGGLE_BROADCAST_MESSAGE = new InventoryItem(5, 0, Utils.createItem(Material.BOOK, 1, 0, "&bBroadcast message toggle", Arrays.asList(ChatColor.GOLD + "Enable/disable broadcast ", ChatColor.GOLD + "of a message on buy/sell")));
    private static final InventoryItem IST_EDIT_BROADCAST_MESSAGE = new InventoryItem(7, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange broadcast message", Arrays.asList(ChatColor.GOLD + "Change the broadcast message")));
    /**
     * Starts the second coordinate 2 group. It uses first coordinates 0, 2, 4, 5, 6, 7 and 8,
     * leaving 1 and 3 empty.
     */
    private static final InventoryItem IST_EDIT_ITEM_VIEW = new InventoryItem(0, 2, Utils.createItem("ender_eye", 1, 0, "&bChange item view", Arrays.asList(ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD + "that will be shown", ChatColor.GOLD + "in the shop!")));
    private static final InventoryItem IST_EDIT_TRADE_PRICE = new InventoryItem(2, 2, Utils.createItem(Material.GOLD_BLOCK, 1, 0, "&bChange trade price", Arrays.asList(ChatColor.GOLD + "Change the trade price of the item.")));
    private static final InventoryItem IST_TOGGLE_CUSTOM_INPUT = new InventoryItem(4, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange allow input amount", Arrays.asList(ChatColor.GOLD + "When active the",
            ChatColor.GOLD + "player can choose a custom amount")));
    private static final InventoryItem IST_TOGGLE_STACK_SALE = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange allow stack sale", Arrays.asList(ChatColor.GOLD + "When active the player can", ChatColor.GOLD + "stack buy/sell this item",
            ChatColor.GOLD + "using shift+right click")));
    private static final InventoryItem IST_TOGGLE_DROP_ON_FULL_INV = new InventoryItem(6, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange drop on full inventory", Arrays.asList(ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "is not enough space",
            ChatColor.GOLD + "the item will drop")));
    private static final InventoryItem IST_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange sell all when to much items", Arrays.asList(ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "are too little items ",
            ChatColor.GOLD + "to sell, it'll sell", ChatColor.GOLD + "all available items")));
    private static final InventoryItem IST_TOGGLE_LOGGING = new InventoryItem(8, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction",
            ChatColor.GOLD + "of this item")));
    /**
     * At second coordinate 4, the buttons form groups: discount at 0 to 2, limit at 4 and 5,
     * commands and closing at 7 and 8. First coordinates 3 and 6 are left empty between the
     * groups.
     */
    private static final InventoryItem IST_TOGGLE_DISCOUNT = new InventoryItem(0, 4, Utils.createItem(Material.BOOK, 1, 0, "&bDiscount toggle", Arrays.asList(ChatColor.GOLD + "Enable/disable discount!")));
    private static final InventoryItem IST_EDIT_DISCOUNT_PERCENTAGE_PRICE = new InventoryItem(1, 4, Utils.createItem(Material.NAME_TAG, 1, 0, "&bDiscount price/percentage", Arrays.asList(ChatColor.GOLD + "Set the new price", ChatColor.GOLD + "or", ChatColor.GOLD + "set the discount percentage (end with %)")));
    /**
     * CLOCK is a String name, like WOOD_AXE above, and is checked only when the class loads.
     */
    private static final InventoryItem IST_EDIT_DISCOUNT_TIME = new InventoryItem(2, 4, Utils.createItem("CLOCK", 1, 0, "&bDuration", Arrays.asList(ChatColor.GOLD + "How long does this discount go for")));
    private static final InventoryItem IST_EDIT_TRADE_LIMIT = new InventoryItem(4, 4, Utils.createItem(Material.MELON_SEEDS, 1, 0, "&bTrade limit", Arrays.asList(ChatColor.GOLD + "Change how many times a player", ChatColor.GOLD + "can trade this item.")));
    private static final InventoryItem IST_EDIT_LIMIT_TIME = new InventoryItem(5, 4, Utils.createItem("CLOCK", 1, 0, "&bLimit reset time", Arrays.asList(ChatColor.GOLD + "After how many time this limit gets reset.")));
    /**
     * COMMAND_BLOCK is a String name as well, so it is not checked at compile time.
     */
    private static final InventoryItem IST_EDIT_COMMANDS_ON_BUY = new InventoryItem(7, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bChange commands on buy/sell", Arrays.asList(ChatColor.GOLD + "Change which commands", ChatColor.GOLD + "to execute on buy/sell")));
    private static final InventoryItem IST_TOGGLE_CLOSE_AFTER_PURCHASE = new InventoryItem(8, 4, Utils.createItem(Material.BOOK, 1, 0, "&bChange close after purchase", Arrays.asList(ChatColor.GOLD + "When active this will", ChatColor.GOLD + "close the shop",
            ChatColor.GOLD + "after a purchase/sell/trade")));

    /**
     * The ISC constants repeat the IST buttons for second coordinates 0 and 2 with the same names,
     * lore and coordinates. ISC has nothing at second coordinate 4.
     */
    private static final InventoryItem ISC_EDIT_ITEM_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange item permission", Arrays.asList(ChatColor.GOLD + "Change the item permission")));
    private static final InventoryItem ISC_TOGGLE_BROADCAST_MESSAGE = new InventoryItem(5, 0, Utils.createItem(Material.BOOK, 1, 0, "&bBroadcast message toggle", Arrays.asList(ChatColor.GOLD + "Enable/disable broadcast ", ChatColor.GOLD + "of a message on buy/sell")));
    private static final InventoryItem ISC_EDIT_BROADCAST_MESSAGE = new InventoryItem(7, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange broadcast message", Arrays.asList(ChatColor.GOLD + "Change the broadcast message")));
    private static final InventoryItem ISC_EDIT_ITEM_VIEW = new InventoryItem(0, 2, Utils.createItem("ender_eye", 1, 0, "&bChange item view", Arrays.asList(ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD + "that will be shown", ChatColor.GOLD + "in the shop!")));
    private static final InventoryItem ISC_EDIT_TRADE_PRICE = new InventoryItem(2, 2, Utils.createItem(Material.GOLD_BLOCK, 1, 0, "&bChange trade price", Arrays.asList(ChatColor.GOLD + "Change the trade price of the item.")));
    private static final InventoryItem ISC_TOGGLE_CUSTOM_INPUT = new InventoryItem(4, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange allow input amount", Arrays.asList(ChatColor.GOLD + "When active the", ChatColor.GOLD + "player can choose a custom amount")));
    private static final InventoryItem ISC_TOGGLE_STACK_SALE = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange allow stack sale", Arrays.asList(ChatColor.GOLD + "When active the player can", ChatColor.GOLD + "stack buy/sell this item", ChatColor.GOLD + "using shift+right click")));
    private static final InventoryItem ISC_TOGGLE_DROP_ON_FULL_INV = new InventoryItem(6, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange drop on full inventory", Arrays.asList(ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "is not enough space", ChatColor.GOLD + "the item will drop")));
    private static final InventoryItem ISC_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange sell all when to much items", Arrays.asList(ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "are too little items ", ChatColor.GOLD + "to sell, it'll sell", ChatColor.GOLD + "all available items")));
    private static final InventoryItem ISC_TOGGLE_LOGGING = new InventoryItem(8, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item")));

}
