package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import java.util.Arrays;
import org.bukkit.ChatColor;
import org.bukkit.Material;

/**
 * Holds the fixed buttons for the shop editing pages. Every button is a static constant built once
 * when this class is initialised and shared by all instances. The only per-instance state is the
 * plugin reference.
 */
public class ShopEditService {
    private final Main plugin;

    /**
     * Each button pairs two leading int arguments with an item from Utils.createItem. These
     * initialisers all run during class initialisation. If any createItem call throws, the whole
     * class fails with ExceptionInInitializerError, and every later use gets NoClassDefFoundError.
     */
    private final static InventoryItem ISC_TOGGLE_DISCOUNT = new InventoryItem(0, 4, Utils.createItem(Material.BOOK,1,0, "&bDiscount toggle", Arrays.asList(ChatColor.GOLD + "Enable/disable discount!")));
    private final static InventoryItem ISC_EDIT_DISCOUNT_PERCENTAGE_PRICE = new InventoryItem(1, 4, Utils.createItem(Material.NAME_TAG, 1, 0, "&bDiscount price/percentage", Arrays.asList(ChatColor.GOLD + "Set the new price", ChatColor.GOLD + "or", ChatColor.GOLD + "set the discount percentage (end with %)")));
    /**
     * The material is passed by name rather than as a Material constant. Reading a Material
     * constant that the running server's API lacks throws NoSuchFieldError during class
     * initialisation. A string is only looked up inside Utils.createItem when the item is built.
     */
    private final static InventoryItem ISC_EDIT_DISCOUNT_TIME = new InventoryItem(2, 4, Utils.createItem("CLOCK", 1, 0, "&bDuration", Arrays.asList(ChatColor.GOLD + "How long does this discount go for")));
    private final static InventoryItem ISC_EDIT_TRADE_LIMIT = new InventoryItem(4, 4, Utils.createItem(Material.MELON_SEEDS, 1, 0, "&bTrade limit", Arrays.asList(ChatColor.GOLD + "Change how many times a player", ChatColor.GOLD + "can trade this item.")));
    private final static InventoryItem ISC_EDIT_LIMIT_TIME = new InventoryItem(5, 4, Utils.createItem("CLOCK", 1, 0, "&bLimit reset time", Arrays.asList(ChatColor.GOLD + "After how many time this limit gets reset.")));
    /**
     * The two run-mode buttons take the same first two arguments (7, 4). Keep them equal when
     * changing either, so both stay in step.
     */
    private final static InventoryItem ISC_EDIT_COMMANDS_RUNMODE_RUN = new InventoryItem(7, 4, Utils.createItem(Material.REDSTONE, 1, 0, "&bBuy and run", Arrays.asList(ChatColor.GOLD + "Don't give the item, but", ChatColor.GRAY + "run the commands instantly.")));
    private final static InventoryItem ISC_EDIT_COMMANDS_RUNMODE_KEEP = new InventoryItem(7, 4, Utils.createItem(Material.TRIPWIRE_HOOK, 1, 0, "&bBuy and keep", Arrays.asList(ChatColor.GOLD + "Give the player the item, so they", ChatColor.GRAY + "can execute the commands upon", ChatColor.GRAY + "right clicking with the item")));
    private final static InventoryItem ISC_EDIT_COMMANDS_COMMANDS = new InventoryItem(8, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bCommands", Arrays.asList(ChatColor.GOLD + "The list of commands to run,", ChatColor.GRAY + "either as the player or as console.")));
    private final static InventoryItem ISC_TOGGLE_CLOSE_INVENTORY = new InventoryItem(7, 5, Utils.createItem(Material.BOOK, 1, 0, "&bChange close inventory", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "close the inventory", ChatColor.GOLD + "before executing")));
    
    
    // Shop Edit
    private final static InventoryItem SC_EDIT_COMMANDS_COMMANDS_ADD = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bAdd command", Arrays.asList(ChatColor.GOLD + "Adds a command.")));
    
    
    // Edit Command Page
    private final static InventoryItem EC_EDIT_COMMANDS_COMMAND_EDIT_CMD = new InventoryItem(1, 1, Utils.createItem(Material.ANVIL, 1, 0, "&bEdit command", Arrays.asList(ChatColor.GOLD + "Edit the command.", ChatColor.GOLD + "Current command:")));
    /**
     * The three execute-mode buttons share the first two arguments (3, 1). Change all three
     * together so they stay aligned.
     */
    private final static InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER = new InventoryItem(3, 1, Utils.createItem("SKULL_ITEM", 1, 0, "&bExecute as player", Arrays.asList(ChatColor.GOLD + "This will execute the command", ChatColor.GOLD + "as a player.")));
    private final static InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_CONSOLE = new InventoryItem(3, 1, Utils.createItem(Material.ENDER_PEARL, 1, 0, "&bExecute as console", Arrays.asList(ChatColor.GOLD + "This will execute the command", ChatColor.GOLD + "as the console.")));
    private final static InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_OP = new InventoryItem(3, 1, Utils.createItem(Material.GOLD_BLOCK, 1, 0, "&bExecute as OP", Arrays.asList(ChatColor.GOLD + "This will execute the command", ChatColor.GOLD + "as an OP player.")));
    private final static InventoryItem EC_EDIT_COMMANDS_COMMAND_DELETE = new InventoryItem(5, 1, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, "&bDelete command", Arrays.asList(ChatColor.GOLD + "Warning! This deletes the command", ChatColor.GOLD + "without question.")));
    
    
    // Item Shop Item Edit
    private final static InventoryItem ISTR_EDIT_ITEM_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange item permission", Arrays.asList(ChatColor.GOLD + "Change the item permission")));
    private final static InventoryItem ISTR_TOGGLE_BROADCAST_MESSAGE = new InventoryItem(5, 0, Utils.createItem(Material.BOOK, 1, 0, "&bBroadcast message toggle", Arrays.asList(ChatColor.GOLD + "Enable/disable broadcast ", ChatColor.GOLD + "of a message on buy/sell")));
    private final static InventoryItem ISTR_EDIT_BROADCAST_MESSAGE = new InventoryItem(7, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange broadcast message", Arrays.asList(ChatColor.GOLD + "Change the broadcast message")));
    private final static InventoryItem ISTR_EDIT_ITEM_VIEW = new InventoryItem(1, 2, Utils.createItem("ender_eye", 1, 0, "&bChange item view", Arrays.asList(ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD + "that will be shown", ChatColor.GOLD + "in the shop!")));
    private final static InventoryItem ISTR_TOGGLE_DROP_ON_FULL_INV = new InventoryItem(3, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange drop on full inventory", Arrays.asList(ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "is not enough space", ChatColor.GOLD + "the item will drop")));
    private final static InventoryItem ISTR_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange sell all when to much items", Arrays.asList(ChatColor.GOLD + "When active if there ", ChatColor.GOLD + "are too little items ", ChatColor.GOLD + "to sell, it'll sell", ChatColor.GOLD + "all available items")));
    private final static InventoryItem ISTR_TOGGLE_LOGGING = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item")));
    private final static InventoryItem ISTR_EDIT_TRADE_PRICE = new InventoryItem(0, 4, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bChange trade price", Arrays.asList(ChatColor.GOLD + "Change the price of this trade")));
    private final static InventoryItem ISTR_EDIT_OBTAINABLE_ITEMS = new InventoryItem(1, 4, Utils.createItem(Material.GOLD_BLOCK, 1, 0,"&bChange obtainable items", Arrays.asList(ChatColor.GOLD + "Change the obtainable items of the item.")));
    private final static InventoryItem ISTR_EDIT_NEEDED_ITEMS = new InventoryItem(2, 4, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "&bChange needed items", Arrays.asList(ChatColor.GOLD + "Change the needed items of the item.")));
    private final static InventoryItem ISTR_EDIT_TRADE_LIMIT = new InventoryItem(4, 4, Utils.createItem(Material.MELON_SEEDS, 1, 0, "&bTrade limit", Arrays.asList(ChatColor.GOLD + "Change how many times a player", ChatColor.GRAY + "can trade this item.")));
    private final static InventoryItem ISTR_EDIT_TRADE_LIMIT_RESET = new InventoryItem(5, 4, Utils.createItem("CLOCK", 1, 0, "&bLimit reset time", Arrays.asList(ChatColor.GOLD + "After how many time this limit gets reset.")));
    private final static InventoryItem ISTR_EDIT_COMMANDS_ON_BUY = new InventoryItem(7, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bChange commands on buy/sell", Arrays.asList(ChatColor.GOLD + "Change which commands", ChatColor.GOLD + "to execute on buy/sell")));
    private final static InventoryItem ISTR_TOGGLE_CLOSE_AFTER_PURCHASE = new InventoryItem(8, 4, Utils.createItem(Material.BOOK, 1, 0, "&bChange close after purchase", Arrays.asList(ChatColor.GOLD + "When active this will", ChatColor.GOLD + "close the shop", ChatColor.GOLD + "after a purchase/sell/trade")));
    
    /**
     * This lore is translated here instead of using ChatColor constants. For example,
     * "&7&oAdds..." becomes the gray code followed by the italic code and then the text. The name
     * uses ChatColor.GREEN directly. This button takes the same first two arguments (8, 3) as the
     * two "Add command" buttons.
     */
    private final static InventoryItem SID_ADD_DESCRIPTION = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Add line", Arrays.asList(ChatColor.translateAlternateColorCodes('&',"&7&oAdds a line to the description."))));
    
    //Edit toggle item view
    private static InventoryItem ETIV_PREVIEW_ITEM;
    /**
     * The ETIV group repeats several labels from the ETRIV group below, but with different first
     * two arguments. The two groups are separate objects, so editing a label or position in one
     * leaves the other unchanged.
     */
    private final static InventoryItem ETIV_EDIT_ITEM_NAME = new InventoryItem(4, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop.")));
    private final static InventoryItem ETIV_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description", Arrays.asList(ChatColor.GOLD + "Change the description")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_DESCRIPTION = new InventoryItem(6, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description", Arrays.asList(ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_PRICE = new InventoryItem(3, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show price", Arrays.asList(ChatColor.GOLD + "When this is active the price/reward", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_PRICE = new InventoryItem(4, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount price", Arrays.asList(ChatColor.GOLD + "When this is active the discount price", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_START = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount start", Arrays.asList(ChatColor.GOLD + "When this is active the discount start", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_DURATION = new InventoryItem(6, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount duration", Arrays.asList(ChatColor.GOLD + "When this is active the discount duration", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_END = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount end", Arrays.asList(ChatColor.GOLD + "When this is active the discount end", ChatColor.GOLD + "will show in the item's lore.")));
    /**
     * The show-lore, show-limit and show-limit-time toggles share row argument 3 and take
     * consecutive first arguments 4, 5 and 6. Keep that sequence when inserting another toggle
     * into the row.
     */
    private final static InventoryItem ETIV_TOGGLE_SHOW_LORE = new InventoryItem(4, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show item lore", Arrays.asList(ChatColor.GOLD + "When this is active the item lore", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_LIMIT_LEFT = new InventoryItem(5, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show trade limit", Arrays.asList(ChatColor.GOLD + "When this is active the trade limit", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT = new InventoryItem(6, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show limit seconds", Arrays.asList(ChatColor.GOLD + "When this is active the limit seconds", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM = new InventoryItem(0, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show custom display item", Arrays.asList(ChatColor.GOLD + "When this is active the display item lore", ChatColor.GOLD + "will use the custom one.")));

    /**
     * The ETRIV group puts its buttons at first arguments 3, 5 and 7 on row arguments 1 to 3.
     * Column 0 on row argument 2 holds the custom display toggle, as in the ETIV group.
     */
    private final static InventoryItem ETRIV_EDIT_ITEM_NAME = new InventoryItem(3, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop.")));
    private final static InventoryItem ETRIV_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description", Arrays.asList(ChatColor.GOLD + "Change the description")));
    private final static InventoryItem ETRIV_TOGGLE_SHOW_DESCRIPTION = new InventoryItem(7, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description", Arrays.asList(ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETRIV_TOGGLE_SHOW_LORE = new InventoryItem(3,2,Utils.createItem(Material.BOOK, 1, 0, "&bChange show item lore", Arrays.asList(ChatColor.GOLD + "When this is active the item lore", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETRIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM = new InventoryItem(0,2,Utils.createItem(Material.BOOK, 1, 0, "&bChange show custom display item", Arrays.asList(ChatColor.GOLD + "When this is active the display item lore", ChatColor.GOLD + "will use the custom one.")));
    private final static InventoryItem ETRIV_TOGGLE_SHOW_LIMIT_LEFT = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show trade limit", Arrays.asList(ChatColor.GOLD + "When this is active the trade limit", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETRIV_TOGGLE_SHOW_LIMIT_TIME_LEFT = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show limit seconds", Arrays.asList(ChatColor.GOLD + "When this is active the limit seconds", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETRIV_TOGGLE_SHOW_OBTAINABLE_ITEMS = new InventoryItem(3, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show obtainable items", Arrays.asList(ChatColor.GOLD + "When this is active the obtainable items", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETRIV_TOGGLE_SHOW_NEEDED_ITEMS = new InventoryItem(7, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show needed items", Arrays.asList(ChatColor.GOLD + "When this is active the needed items", ChatColor.GOLD + "will show in the item's lore.")));
    
    // Mirror copy and paste
    private final static InventoryItem MPCP_MIRROR_COPY_BUY_PAGE = new InventoryItem(2, 2, Utils.createItem(Material.STONE,1, 0, "&bCopy buy shop", Arrays.asList(ChatColor.GOLD + "Copy this buy shop", ChatColor.GOLD + "to mirror it to an", ChatColor.GOLD + "other type of shop")));
    /**
     * Each shop type uses the same material on its copy and paste buttons: STONE for buy, BEDROCK
     * for sell and DIAMOND_BLOCK for trade. They also take the same first two arguments: (2, 2),
     * (4, 2) and (6, 2).
     */
    private final static InventoryItem MPCP_MIRROR_COPY_SELL_PAGE = new InventoryItem(4, 2, Utils.createItem(Material.BEDROCK,1, 0, "&bCopy sell shop", Arrays.asList(ChatColor.GOLD + "Copy this sell shop", ChatColor.GOLD + "to mirror it to an", ChatColor.GOLD + "other type of shop")));
    private final static InventoryItem MPCP_MIRROR_COPY_TRADE_PAGE = new InventoryItem(6, 2, Utils.createItem(Material.DIAMOND_BLOCK,1, 0, "&bCopy trade shop", Arrays.asList(ChatColor.GOLD + "Copy this trade shop", ChatColor.GOLD + "to mirror it to an", ChatColor.GOLD + "other type of shop")));

    /**
     * Matches the copy buttons above in material and first two arguments, type by type. Changing
     * one side without the other breaks that correspondence.
     */
    private final static InventoryItem MPPP_MIRROR_PASTE_BUY_PAGE = new InventoryItem(2, 2, Utils.createItem(Material.STONE,1,0, "&bPaste to buy shop", Arrays.asList(ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this buy shop")));
    private final static InventoryItem MPPP_MIRROR_PASTE_SELL_PAGE = new InventoryItem(4, 2, Utils.createItem(Material.BEDROCK,1,0, "&bPaste to sell shop", Arrays.asList(ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this sell shop")));
    private final static InventoryItem MPPP_MIRROR_PASTE_TRADE_PAGE = new InventoryItem(6, 2, Utils.createItem(Material.DIAMOND_BLOCK,1,0, "&bPaste to trade shop", Arrays.asList(ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this trade shop")));

    /**
     * Same arguments as SC_EDIT_COMMANDS_COMMANDS_ADD, but built as a separate object. Editing one
     * leaves the other as it is.
     */
    private final static InventoryItem EOBSTC_CREATE_COMMAND = new InventoryItem(8,3,Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bAdd command", Arrays.asList(ChatColor.GOLD + "Adds a command.")));


    /**
     * The plugin reference is stored as given, with no null check. It is final and never
     * reassigned after construction.
     */
    public ShopEditService(Main plugin) {
        this.plugin = plugin;
    }

}
