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
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.RunMode;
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
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import static com.zalroro.minevid.dtlTraders.utils.Utils.generateUtilButton;
import static com.zalroro.minevid.dtlTraders.utils.Utils.sendPlayerMessage;
import static org.bukkit.ChatColor.RED;

/**
 * The only instance state is the plugin reference. Every button is a static field, so all
 * instances and all players share them. The final ones are fixed templates that the ii_ helpers
 * copy before changing anything. The few non-final ones are replaced each time the menu that shows
 * them opens, and handlers read shop state from the shop itself rather than from those shared
 * buttons.
 */
public class ShopEditService {

    //Constants
    private final static int BOTTOM = 0;
    /**
     * Position codes for ii_addToLore: BOTTOM appends the new line after the existing lore and TOP
     * puts it in front. Any other value throws IllegalArgumentException, but only when the item
     * already has lore. On an item without lore the position is never looked at and the line
     * simply becomes the whole lore.
     */
    private final static int TOP = 1;

    //Other
    private static final List<String> NEED_PREMIUM_LORE = Arrays.asList(ChatColor.RED + "Unlock this feature", ChatColor.RED + "with dtlTradersPlus!");
    /**
     * Chat text for locked features. Its companion NEED_PREMIUM_LORE above is what ii_premium puts
     * on a button in place of its own lore, so a locked button shows only those two red lines
     * under its struck-through grey name, whatever lore the template had.
     */
    private static final String NEED_PREMIUM_MESSAGE = Utils.PREFIX + ChatColor.RED + "Unlock this feature with dtlTradersPlus!";

    //Global Buttons
    private static final InventoryItem PREVIOUS = new InventoryItem(3, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Previous page", new ArrayList<String>()));
    /**
     * PREVIOUS, BACK and NEXT are templates that are never inserted as they are. Each paginated or
     * settings menu passes them with its own row count to Utils.generateUtilButton, then inserts
     * and slot-tests the returned copy, so one template serves menus of three to six rows.
     * Listeners must test the copy, never the template.
     */
    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<String>()));
    private static final InventoryItem NEXT = new InventoryItem(5, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Next page", new ArrayList<String>()));

    //Global buttons
    private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Yes", new ArrayList<String>());
    /**
     * YES and NO are not placed anywhere by this class. Confirmation menus come from
     * Utils.getConfirmationInventory, and the handlers compare the clicked stack to these with
     * isSimilar, so a click counts only when it lands on a stack similar to one of them. A click
     * on anything else in a confirmation menu does nothing and leaves that menu open.
     */
    private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "No", new ArrayList<String>());

    //SS = ShopService
    private static final InventoryItem SS_CREATE_SHOP = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD, 1, 0, ChatColor.GREEN + "Create Shop", Arrays.asList(ChatColor.GRAY + "Create a new shop")));

    //ESS = EditShopService
    private static final InventoryItem ESS_CHANGE_SHOP_NAME = new InventoryItem(1, 0, Utils.createItem(Material.ANVIL, 1, 0, "&bChange shop title", "&6Change the title of the shop", "&6through an anvil GUI."));
    /**
     * The ESS_ buttons form the six-row shop settings menu built in editShopSettings. Some are
     * inserted through ii_premium, which greys the name and swaps the lore. The click handler
     * still finds every one by slot through these unchanged templates, which works because the ii_
     * helpers always keep the template's slot.
     */
    private static final InventoryItem ESS_CHANGE_SHOP_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange permission", Arrays.asList(ChatColor.GOLD + "Change the permission to open the shop.", ChatColor.GOLD + "'none' for no permission!")));
    private static final InventoryItem ESS_CHANGE_SHOP_COMMAND = new InventoryItem(5, 0, Utils.createItem(Material.NAME_TAG, 1, 0, "&bChange command", Arrays.asList(ChatColor.GOLD + "Change the command to open the shop.", ChatColor.GOLD + "'none' for no command!")));
    private static final InventoryItem ESS_EDIT_SHOP_PAGES = new InventoryItem(7, 0, Utils.createItem(Material.BOOK, 1, 0, "&bEdit shop pages", Arrays.asList(ChatColor.GOLD + "Change the settings of", ChatColor.GOLD + "the pages.", ChatColor.GOLD + "Manage your items here!")));
    /**
     * Not final: editShopSettings and editDefaultShop replace it with a copy whose lore names the
     * current default shop of the shop being edited. Because the field is static, the last build
     * wins for every player at once. For that reason editDefaultShop reads the current default
     * from the shop and never from this button's lore.
     */
    private static InventoryItem ESS_EDIT_DEFAULT_SHOP;
    private static final InventoryItem ESS_EDIT_SHOP_STATUS = new InventoryItem(3, 2, Utils.createItem(Material.BEDROCK, 1, 0, "&bToggle shop options", Arrays.asList(ChatColor.GOLD + "disable/enable the shops")));
    /**
     * Its click handler only sends a coming-soon text. No shop setting is read or changed through
     * this button.
     */
    private static final InventoryItem ESS_EDIT_SHOP_DISCOUNT = new InventoryItem(5, 2, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bEdit shop ******** options", Arrays.asList(ChatColor.GOLD + "Change the ******** settings", ChatColor.GOLD + "from the shop", ChatColor.GOLD + "COMING SOON!")));
    private static final InventoryItem ESS_CLONE_SHOP = new InventoryItem(7, 2, Utils.createItem(Material.GLASS, 1, 0, "&bClone shop", Arrays.asList(ChatColor.GOLD + "Clone this whole shop", ChatColor.GOLD + "to a new shop")));
    private static final InventoryItem ESS_TOGGLE_LOGGING = new InventoryItem(1, 4, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item")));
    private static final InventoryItem ESS_TOGGLE_CLOSE_AFTER_PURCHASE = new InventoryItem(3, 4, Utils.createItem(Material.BOOK, 1, 0, "&bChange close after purchase", Arrays.asList(ChatColor.GOLD + "When active this will", ChatColor.GOLD + "close the shop", ChatColor.GOLD + "after a purchase/sell/trade")));
    private static final InventoryItem ESS_TOGGLE_CONFIRMATION_WINDOW = new InventoryItem(5, 4, Utils.createItem(Material.BOOK, 1, 0, "&bChange confirmation window", Arrays.asList(ChatColor.GOLD + "When active this will", ChatColor.GOLD + "give you a", ChatColor.GOLD + "confirmation window", ChatColor.GOLD + "before a purchase/sell/trade")));
    private static final InventoryItem ESS_REMOVE_SHOP = new InventoryItem(7, 4, Utils.createItem(Material.BARRIER, 1, 0, ChatColor.RED + "&bDelete shop", Arrays.asList(ChatColor.RED + "WARNING!" + ChatColor.GOLD + " This will delete", ChatColor.GOLD + "the page without question.")));

    //TSS = ToggleShopService
    private static InventoryItem TSS_TOGGLE_BUY_SHOP;
    /**
     * TSS_TOGGLE_BUY_SHOP, this one and TSS_TOGGLE_TRADE_SHOP stay null until toggleShopStatus
     * first runs. That method creates all three again on every open, with lore stating whether the
     * mode is enabled, before any click can test them. Code outside that menu must not rely on
     * them.
     */
    private static InventoryItem TSS_TOGGLE_SELL_SHOP;
    private static InventoryItem TSS_TOGGLE_TRADE_SHOP;

    //EPS = EditPageService
    private static final InventoryItem EPS_EDIT_PAGE_NAME = new InventoryItem(1, 1, Utils.createItem(Material.ANVIL, 1, 0, "&bChange title", Arrays.asList(ChatColor.GOLD + "Change the title of the page", ChatColor.GOLD + "through an anvil GUI.")));
    /**
     * Passes the material as a name string to the String overload of Utils.createItem, where most
     * buttons pass a Material constant. Several other buttons below do the same with other names.
     */
    private static final InventoryItem EPS_EDIT_PAGE_CONTENTS = new InventoryItem(3, 1, Utils.createItem("WOOD_AXE", 1, 0, "&bChange contents", Arrays.asList(ChatColor.GOLD + "Change the contents of the GUI.", ChatColor.GOLD + "Add your items ", ChatColor.GOLD + "to the shop here!")));
    private static final InventoryItem EPS_EDIT_PAGE_CONTENT_FUNCTIONS = new InventoryItem(5, 1, Utils.createItem(Material.IRON_INGOT, 1, 0, "&bChange content functions", Arrays.asList(ChatColor.GOLD + "Change the functions of each item.")));
    private static final InventoryItem EPS_EDIT_PAGE_SIZE = new InventoryItem(7, 1, Utils.createItem("BOOK_AND_QUILL", 1, 0, "&bChange page size", Arrays.asList(ChatColor.GOLD + "Change the amount of rows", ChatColor.GOLD + "in the page.")));
    private static final InventoryItem EPS_EDIT_PAGE_PERMISSION = new InventoryItem(2, 3, Utils.createItem(Material.PAPER, 1, 0, "&bChange page permission", Arrays.asList(ChatColor.GOLD + "Change the page permission")));
    /**
     * Shown locked in editPageSettings, whose handler only sends NEED_PREMIUM_MESSAGE for it. The
     * mirror copy and paste menus themselves live in mirrorPage_copyPage and mirrorPage_pastePage.
     */
    private static final InventoryItem EPS_MIRROR_PAGE = new InventoryItem(4, 3, Utils.createItem(Material.GLASS, 1, 0, "&bMirror shop", Arrays.asList(ChatColor.GOLD + "Copy content of the shop")));
    private static final InventoryItem EPS_DELETE_PAGE = new InventoryItem(6, 3, Utils.createItem(Material.BARRIER, 1, 0, ChatColor.AQUA + "Delete page", Arrays.asList(ChatColor.RED + "WARNING!" + ChatColor.GOLD + " This will delete", ChatColor.GOLD + "the page without question.")));

    //SP = SelectPage
    private static final InventoryItem SP_CREATE_PAGE = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD, 1, 0, ChatColor.GREEN + "Create page", Arrays.asList(ChatColor.translateAlternateColorCodes('&', "&7&oCreate a new page"))));

    //Item types
    private static final InventoryItem TYPE_STATIC = new InventoryItem(1, 1, Utils.createItem(Material.BEDROCK, 1, 0, "Static item", Arrays.asList(ChatColor.GRAY + "An item that is purely for", ChatColor.GRAY + "aesthetic purposes.")));
    /**
     * TYPE_TRADEABLE and TYPE_TRADE have the same position. editItemType inserts only one of them:
     * TYPE_TRADEABLE in buy and sell mode and TYPE_TRADE in any other mode. Its handler tests
     * TYPE_TRADEABLE only when the mode is not trade, so a click on the shared slot reaches the
     * branch that matches the button on screen.
     */
    private static final InventoryItem TYPE_TRADEABLE = new InventoryItem(3, 1, Utils.createItem(Material.GOLD_INGOT, 1, 0, "Tradable item", Arrays.asList(ChatColor.GRAY + "An item people can buy/sell for", ChatColor.GRAY + "a certain price.")));
    private static final InventoryItem TYPE_COMMANDS = new InventoryItem(5, 1, Utils.createItem(Material.REDSTONE, 1, 0, "Command(s) item", Arrays.asList(ChatColor.GRAY + "A series of commands people", ChatColor.GRAY + "can buy/sell, either executed", ChatColor.GRAY + "instantly or when the player", ChatColor.GRAY + "wants to.")));
    private static final InventoryItem TYPE_TRADE = new InventoryItem(3, 1, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "Trade item", Arrays.asList(ChatColor.GRAY + "An item people can get by", ChatColor.GRAY + "trading in other items")));

    /**
     * Used only by the static item menu, one row lower than GENERAL_EDIT_ITEM_TYPE, which the
     * tradable, commands and trade item menus use. The two are separate fields, so moving one does
     * not move the other.
     */
    private static final InventoryItem IIS_EDIT_ITEM_TYPE = new InventoryItem(1, 1, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(ChatColor.GOLD + "Change the item type")));

    //ISS = ItemShopService
    private static final InventoryItem ISS_EDIT_ITEM_NAME = new InventoryItem(3, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop.")));
    /**
     * ISS_EDIT_ITEM_NAME, this button and ISS_SHOW_ITEM_DESCRIPTION complete the five-row static
     * item menu. There this button gets a header line and the current description lines appended
     * to a copy of its lore.
     */
    private static final InventoryItem ISS_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description", Arrays.asList(ChatColor.GOLD + "Change the description")));
    private static final InventoryItem ISS_SHOW_ITEM_DESCRIPTION = new InventoryItem(7, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description", Arrays.asList(ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore.")));

    //BASIC
    private static final InventoryItem GENERAL_EDIT_ITEM_TYPE = new InventoryItem(1, 0, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(ChatColor.GOLD + "Change the item type")));

    //IST - ITEM_SHOP_TRADEABLE
    private static final InventoryItem IST_EDIT_ITEM_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange item permission", Arrays.asList(ChatColor.GOLD + "Change the item permission")));
    /**
     * The IST_ buttons lay out the tradable item menu in editItemSettings_tradable. The ISC_ group
     * below repeats the same positions for commands items, and the ISTR_ group uses its own layout
     * for trade items. Changing a position here changes only the tradable menu.
     */
    private static final InventoryItem IST_TOGGLE_BROADCAST_MESSAGE = new InventoryItem(5, 0, Utils.createItem(Material.BOOK, 1, 0, "&bBroadcast message toggle", Arrays.asList(ChatColor.GOLD + "Enable/disable broadcast ", ChatColor.GOLD + "of a message on buy/sell")));
    private static final InventoryItem IST_EDIT_BROADCAST_MESSAGE = new InventoryItem(7, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange broadcast message", Arrays.asList(ChatColor.GOLD + "Change the broadcast message")));
    private static final InventoryItem IST_EDIT_ITEM_VIEW = new InventoryItem(0, 2, Utils.createItem("ender_eye", 1, 0, "&bChange item view", Arrays.asList(ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD + "that will be shown", ChatColor.GOLD + "in the shop!")));
    private static final InventoryItem IST_EDIT_TRADE_PRICE = new InventoryItem(2, 2, Utils.createItem(Material.GOLD_BLOCK, 1, 0, "&bChange trade price", Arrays.asList(ChatColor.GOLD + "Change the trade price of the item.")));
    /**
     * Toggle buttons like this one are drawn through ii_updateSelectedIf, which adds a SELECTED
     * suffix and an enchantment glow to a copy while the setting is on. The template itself always
     * stays unmarked.
     */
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
     * Also inserted by editItemSettings_commands, whose handler tests ISC_TOGGLE_DISCOUNT instead.
     * Both templates have the same position, so a click on the drawn button still lands on the
     * commands branch.
     */
    private static final InventoryItem IST_TOGGLE_DISCOUNT = new InventoryItem(0, 4, Utils.createItem(Material.BOOK, 1, 0, "&bDiscount toggle", Arrays.asList(ChatColor.GOLD + "Enable/disable discount!")));
    private static final InventoryItem IST_EDIT_DISCOUNT_PERCENTAGE_PRICE = new InventoryItem(1, 4, Utils.createItem(Material.NAME_TAG, 1, 0, "&bDiscount price/percentage", Arrays.asList(ChatColor.GOLD + "Set the new price", ChatColor.GOLD + "or", ChatColor.GOLD + "set the discount percentage (end with %)")));
    private static final InventoryItem IST_EDIT_DISCOUNT_TIME = new InventoryItem(2, 4, Utils.createItem("CLOCK", 1, 0, "&bDuration", Arrays.asList(ChatColor.GOLD + "How long does this discount go for")));
    /**
     * The item menus append the current limit to a copy of this lore, or the word none when the
     * item has no trade limit.
     */
    private static final InventoryItem IST_EDIT_TRADE_LIMIT = new InventoryItem(4, 4, Utils.createItem(Material.MELON_SEEDS, 1, 0, "&bTrade limit", Arrays.asList(ChatColor.GOLD + "Change how many times a player", ChatColor.GOLD + "can trade this item.")));
    private static final InventoryItem IST_EDIT_LIMIT_TIME = new InventoryItem(5, 4, Utils.createItem("CLOCK", 1, 0, "&bLimit reset time", Arrays.asList(ChatColor.GOLD + "After how many time this limit gets reset.")));
    private static final InventoryItem IST_EDIT_COMMANDS_ON_BUY = new InventoryItem(7, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bChange commands on buy/sell", Arrays.asList(ChatColor.GOLD + "Change which commands", ChatColor.GOLD + "to execute on buy/sell")));
    private static final InventoryItem IST_TOGGLE_CLOSE_AFTER_PURCHASE = new InventoryItem(8, 4, Utils.createItem(Material.BOOK, 1, 0, "&bChange close after purchase", Arrays.asList(ChatColor.GOLD + "When active this will", ChatColor.GOLD + "close the shop",
            ChatColor.GOLD + "after a purchase/sell/trade")));

    /**
     * The ISC_ buttons lay out the commands item menu in editItemSettings_commands, at the same
     * positions as their IST_ twins, plus the run mode, command list and close-inventory buttons
     * further down.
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

    /**
     * Set once by the constructor. Every service this class uses (permissions, custom inventories,
     * text input, the GUI list, trait editing), the config and the scheduler's plugin argument
     * come from it.
     */
    private final Main plugin;

    private final static InventoryItem ISC_TOGGLE_DISCOUNT = new InventoryItem(0, 4, Utils.createItem(Material.BOOK,1,0, "&bDiscount toggle", Arrays.asList(ChatColor.GOLD + "Enable/disable discount!")));
    private final static InventoryItem ISC_EDIT_DISCOUNT_PERCENTAGE_PRICE = new InventoryItem(1, 4, Utils.createItem(Material.NAME_TAG, 1, 0, "&bDiscount price/percentage", Arrays.asList(ChatColor.GOLD + "Set the new price", ChatColor.GOLD + "or", ChatColor.GOLD + "set the discount percentage (end with %)")));
    private final static InventoryItem ISC_EDIT_DISCOUNT_TIME = new InventoryItem(2, 4, Utils.createItem("CLOCK", 1, 0, "&bDuration", Arrays.asList(ChatColor.GOLD + "How long does this discount go for")));
    private final static InventoryItem ISC_EDIT_TRADE_LIMIT = new InventoryItem(4, 4, Utils.createItem(Material.MELON_SEEDS, 1, 0, "&bTrade limit", Arrays.asList(ChatColor.GOLD + "Change how many times a player", ChatColor.GOLD + "can trade this item.")));
    private final static InventoryItem ISC_EDIT_LIMIT_TIME = new InventoryItem(5, 4, Utils.createItem("CLOCK", 1, 0, "&bLimit reset time", Arrays.asList(ChatColor.GOLD + "After how many time this limit gets reset.")));
    /**
     * RUNMODE_RUN and RUNMODE_KEEP share one position. editItemSettings_commands inserts the one
     * matching the item's RunMode, and only in buy mode. Its handler tests only RUNMODE_RUN, and
     * since the slot is the same, a click on either button flips the item between BUY_AND_RUN and
     * BUY_AND_KEEP.
     */
    private final static InventoryItem ISC_EDIT_COMMANDS_RUNMODE_RUN = new InventoryItem(7, 4, Utils.createItem(Material.REDSTONE, 1, 0, "&bBuy and run", Arrays.asList(ChatColor.GOLD + "Don't give the item, but", ChatColor.GRAY + "run the commands instantly.")));
    private final static InventoryItem ISC_EDIT_COMMANDS_RUNMODE_KEEP = new InventoryItem(7, 4, Utils.createItem(Material.TRIPWIRE_HOOK, 1, 0, "&bBuy and keep", Arrays.asList(ChatColor.GOLD + "Give the player the item, so they", ChatColor.GRAY + "can execute the commands upon", ChatColor.GRAY + "right clicking with the item")));
    private final static InventoryItem ISC_EDIT_COMMANDS_COMMANDS = new InventoryItem(8, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bCommands", Arrays.asList(ChatColor.GOLD + "The list of commands to run,", ChatColor.GRAY + "either as the player or as console.")));
    /**
     * Shown only while the commands item runs in BUY_AND_RUN mode. Its click flips a flag on the
     * item, saves the shop and redraws the menu.
     */
    private final static InventoryItem ISC_TOGGLE_CLOSE_INVENTORY = new InventoryItem(7, 5, Utils.createItem(Material.BOOK, 1, 0, "&bChange close inventory", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "close the inventory", ChatColor.GOLD + "before executing")));
    
    
    // Shop Edit
    private final static InventoryItem SC_EDIT_COMMANDS_COMMANDS_ADD = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bAdd command", Arrays.asList(ChatColor.GOLD + "Adds a command.")));
    
    
    // Edit Command Page
    private final static InventoryItem EC_EDIT_COMMANDS_COMMAND_EDIT_CMD = new InventoryItem(1, 1, Utils.createItem(Material.ANVIL, 1, 0, "&bEdit command", Arrays.asList(ChatColor.GOLD + "Edit the command.", ChatColor.GOLD + "Current command:")));
    /**
     * EXECUTE_PLAYER, EXECUTE_CONSOLE and EXECUTE_OP share one position, so a menu can show only
     * one of them at a time. Inserting a second into the same array would overwrite the first.
     */
    private final static InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER = new InventoryItem(3, 1, Utils.createItem("SKULL_ITEM", 1, 0, "&bExecute as player", Arrays.asList(ChatColor.GOLD + "This will execute the command", ChatColor.GOLD + "as a player.")));
    private final static InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_CONSOLE = new InventoryItem(3, 1, Utils.createItem(Material.ENDER_PEARL, 1, 0, "&bExecute as console", Arrays.asList(ChatColor.GOLD + "This will execute the command", ChatColor.GOLD + "as the console.")));
    private final static InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_OP = new InventoryItem(3, 1, Utils.createItem(Material.GOLD_BLOCK, 1, 0, "&bExecute as OP", Arrays.asList(ChatColor.GOLD + "This will execute the command", ChatColor.GOLD + "as an OP player.")));
    private final static InventoryItem EC_EDIT_COMMANDS_COMMAND_DELETE = new InventoryItem(5, 1, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, "&bDelete command", Arrays.asList(ChatColor.GOLD + "Warning! This deletes the command", ChatColor.GOLD + "without question.")));
    
    
    // Item Shop Item Edit
    private final static InventoryItem ISTR_EDIT_ITEM_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange item permission", Arrays.asList(ChatColor.GOLD + "Change the item permission")));
    /**
     * The ISTR_ buttons lay out the trade item menu in editItemSettings_trade. There the
     * obtainable and needed item buttons get the names of the stored stacks appended to copies of
     * their lore.
     */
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
     * Add-line button shared by both description list menus, selectItemDescription and
     * selectItemDescription_general. Each handler sends it to its own add-line method.
     */
    private final static InventoryItem SID_ADD_DESCRIPTION = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Add line", Arrays.asList(ChatColor.translateAlternateColorCodes('&',"&7&oAdds a line to the description."))));
    
    //Edit toggle item view
    private static InventoryItem ETIV_PREVIEW_ITEM;
    /**
     * ETIV_PREVIEW_ITEM above is not final. Every item view menu builds it anew from the item's
     * main stack, display name and custom lore. The ETIV_ buttons here serve both the tradable and
     * the commands item view menus, so moving one moves it in both.
     */
    private final static InventoryItem ETIV_EDIT_ITEM_NAME = new InventoryItem(4, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop.")));
    private final static InventoryItem ETIV_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description", Arrays.asList(ChatColor.GOLD + "Change the description")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_DESCRIPTION = new InventoryItem(6, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description", Arrays.asList(ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_PRICE = new InventoryItem(3, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show price", Arrays.asList(ChatColor.GOLD + "When this is active the price/reward", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_PRICE = new InventoryItem(4, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount price", Arrays.asList(ChatColor.GOLD + "When this is active the discount price", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_START = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount start", Arrays.asList(ChatColor.GOLD + "When this is active the discount start", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_DURATION = new InventoryItem(6, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount duration", Arrays.asList(ChatColor.GOLD + "When this is active the discount duration", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_END = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount end", Arrays.asList(ChatColor.GOLD + "When this is active the discount end", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_LORE = new InventoryItem(4, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show item lore", Arrays.asList(ChatColor.GOLD + "When this is active the item lore", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_LIMIT_LEFT = new InventoryItem(5, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show trade limit", Arrays.asList(ChatColor.GOLD + "When this is active the trade limit", ChatColor.GOLD + "will show in the item's lore.")));
    private final static InventoryItem ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT = new InventoryItem(6, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show limit seconds", Arrays.asList(ChatColor.GOLD + "When this is active the limit seconds", ChatColor.GOLD + "will show in the item's lore.")));
    /**
     * Placed just left of the preview item, which the view menus put at the next position of the
     * same row.
     */
    private final static InventoryItem ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM = new InventoryItem(0, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show custom display item", Arrays.asList(ChatColor.GOLD + "When this is active the display item lore", ChatColor.GOLD + "will use the custom one.")));

    /**
     * The ETRIV_ buttons lay out the trade item view menu in editTradeItemView. That menu also
     * builds ETIV_PREVIEW_ITEM at its usual position.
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
     * Copy buttons of mirrorPage_copyPage. Each one picks which mode's item array of the current
     * page is copied and carried to the paste step.
     */
    private final static InventoryItem MPCP_MIRROR_COPY_SELL_PAGE = new InventoryItem(4, 2, Utils.createItem(Material.BEDROCK,1, 0, "&bCopy sell shop", Arrays.asList(ChatColor.GOLD + "Copy this sell shop", ChatColor.GOLD + "to mirror it to an", ChatColor.GOLD + "other type of shop")));
    private final static InventoryItem MPCP_MIRROR_COPY_TRADE_PAGE = new InventoryItem(6, 2, Utils.createItem(Material.DIAMOND_BLOCK,1, 0, "&bCopy trade shop", Arrays.asList(ChatColor.GOLD + "Copy this trade shop", ChatColor.GOLD + "to mirror it to an", ChatColor.GOLD + "other type of shop")));

    /**
     * Paste buttons of mirrorPage_pastePage, at the same positions as the copy buttons. Each one
     * picks which mode of the selected target page receives the copied items.
     */
    private final static InventoryItem MPPP_MIRROR_PASTE_BUY_PAGE = new InventoryItem(2, 2, Utils.createItem(Material.STONE,1,0, "&bPaste to buy shop", Arrays.asList(ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this buy shop")));
    private final static InventoryItem MPPP_MIRROR_PASTE_SELL_PAGE = new InventoryItem(4, 2, Utils.createItem(Material.BEDROCK,1,0, "&bPaste to sell shop", Arrays.asList(ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this sell shop")));
    private final static InventoryItem MPPP_MIRROR_PASTE_TRADE_PAGE = new InventoryItem(6, 2, Utils.createItem(Material.DIAMOND_BLOCK,1,0, "&bPaste to trade shop", Arrays.asList(ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this trade shop")));

    private final static InventoryItem EOBSTC_CREATE_COMMAND = new InventoryItem(8,3,Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bAdd command", Arrays.asList(ChatColor.GOLD + "Adds a command.")));


    /**
     * Only keeps the plugin. Buttons are built statically when the class loads, and menus are
     * built on demand by the methods below.
     */
    public ShopEditService(Main plugin) {
        this.plugin = plugin;
    }






    /**
     * Overload with the callback before the page index. It checks the select-shop permission and
     * delegates to the other overload, which makes the same check again before building the menu.
     */
    public void selectShop(Player player, GUICallback callback, int shopListPage, Class<?>...typeWhitelist) {
        if (!plugin.getPermissions().hasPermission(player, "inventories.shop.select-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
        } else {
            selectShop(player, shopListPage, callback, typeWhitelist);
        }
    }

    /**
     * Lists the saved GUIs by name in a four-row menu, 27 per menu page. A right click on a shop
     * asks for confirmation and deletes it. Any other click closes the menu and hands the name and
     * GUI to callback. The bottom row holds back, page navigation and create-shop buttons.
     */
    public void selectShop(Player player, int shopListPage, GUICallback callback,
                           Class<?>... typeWhitelist) {
        if (!this.plugin.getPermissions().hasPermission(player, "inventories.shop.select-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        // Three rows list shops and the fourth holds the buttons: SHOPS_PER_PAGE = (4 - 1) * 9 =
        // 27, and the array has 27 + 9 = 36 slots.
        int amountRows = 4;
        int SHOPS_PER_PAGE = (amountRows - 1) * 9;

        ItemStack[] invContents = new ItemStack[SHOPS_PER_PAGE + 9];

        // Copies of the shared templates placed for a four-row menu. The listener below tests
        // these copies, not the templates.
        InventoryItem PAGE_SELECT_BACK = Utils.generateUtilButton(amountRows, PREVIOUS);
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        InventoryItem PAGE_SELECT_NEXT = Utils.generateUtilButton(amountRows, NEXT);

        // The back and create buttons are always present. The page buttons are added further down
        // only when the list needs more than one menu page.
        BACK_ITEM.insert(invContents);
        ShopEditService.SS_CREATE_SHOP.insert(invContents);

        // Remembers which GUI name each shop slot shows, so a click is resolved by slot rather
        // than by reading the text of the clicked stack.
        Map<Integer, String> guisInSlots = new HashMap<>();

        // Names are sorted so that a given menu page number shows the same shops each time it is
        // opened, as long as no shop is added or removed in between.
        Map<String, AGUI> guis = this.plugin.getGuiListService().getGUIsWithNames();
        List<String> guiNamesSorted = new ArrayList<>(guis.keySet());
        Collections.sort(guiNamesSorted);
        boolean lastPageReached = false;
        // Slot s on menu page p shows the name at index s + p * 27. For example, page 2, slot 5
        // shows index 59. The first index past the end stops the loop and marks this as the last
        // menu page.
        for (int slot = 0; slot < SHOPS_PER_PAGE; slot++) {
            int guiIndex = slot + (shopListPage * SHOPS_PER_PAGE);
            if (guiIndex >= guiNamesSorted.size()) {
                lastPageReached = true;
                break;
            }
            String guiName = guiNamesSorted.get(guiIndex);
            AGUI gui = guis.get(guiName);
            // Each entry is cast to TradeGUI to read the shop details that go into the lore below.
            TradeGUI tradeGUI = (TradeGUI) gui;

            // With a non-empty whitelist, only GUIs whose exact class is listed are shown;
            // subclasses do not match. A skipped GUI leaves its slot empty but still uses up its
            // index, so each menu page keeps a fixed range of sorted names.
            if (typeWhitelist.length > 0) {
                boolean contains = false;
                for (int j = 0; j < typeWhitelist.length; j++) {
                    if (typeWhitelist[j] == gui.getClass()) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    continue;
                }
            }

            // The stack size numbers the maps from 1 to 64 and then wraps: index 0 shows 1, index
            // 63 shows 64, and index 64 shows 1 again.
            ItemStack item = Utils.createItem(Material.MAP, guiIndex % 64 + 1, 0, ChatColor.WHITE + guiName,
                    "&b&nShop info:", "&7Shop title: &6" + tradeGUI.getShopTitle(),"&7Shop permission: &6" + tradeGUI.getShopPermission(),
                    "&7Shop command: &6" + tradeGUI.getShopCommand(),
                    "&7Default shop: &6" + tradeGUI.getDefaultShop(),
                    "&7Buy shop: " + (tradeGUI.isBuyShopEnabled() ? "&aEnabled" : "&cDisabled"),
                    "&7Sell shop: &6" + (tradeGUI.isSellShopEnabled() ? "&aEnabled" : "&cDisabled"),
                    "&7Trade shop: &6" + (tradeGUI.isTradeShopEnabled() ? "&aEnabled" : "&cDisabled"),
                    "&7Amount pages: &6" + tradeGUI.getPages().size(),
                    "&c&oYou can right click",
                    "&c&oto remove this page"
            );
            // The slot-to-name entry and the stack are only recorded for shops that passed the
            // whitelist, so skipped slots stay empty and unclickable.
            guisInSlots.put(slot, guiName);
            invContents[slot] = item;
        }

        // Captured in a local variable for use inside the anonymous listener.
        boolean lastPage = lastPageReached;
        // Navigation is shown only when there are more than 27 names: PREVIOUS alone on the last
        // page, NEXT alone on page 0, and both in between. With 60 names, page 0 gets NEXT, page 1
        // gets both, and page 2, which holds indexes 54 to 59, gets only PREVIOUS.
        if (guiNamesSorted.size() > SHOPS_PER_PAGE) {
            if (lastPage) {
                PAGE_SELECT_BACK.insert(invContents);
            } else if (shopListPage == 0) {
                PAGE_SELECT_NEXT.insert(invContents);
            } else {
                PAGE_SELECT_BACK.insert(invContents);
                PAGE_SELECT_NEXT.insert(invContents);
            }
        }

        // The listener's onClose is empty, so closing this list leaves every shop as it was.
        plugin.getDtlCustomInventoryService().openInventory(player, invContents,
                "Please select a GUI", new DtlCustomInventoryListener() {
                    @Override
                    public void onClose(ItemStack[] itemStacks) {
                    }

                    @Override
                    public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                        // Clicks in the player's own inventory end here without any action.
                        if (!clickedInGUI) {
                            return true;
                        }
                        // When the plugin has no trait edit service, the back button only closes
                        // the menu. Otherwise it opens the trait editor.
                        if (BACK_ITEM.isSlot(slot)) {
                            if (plugin.getTraitEditService() == null) { player.closeInventory(); return true; }
                            plugin.getTraitEditService().openTraitEditGUI(player);
                        } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                            // A navigation slot with no button in it, as on a single-page list, is
                            // ignored.
                            if (invContents[slot] == null) {
                                return true;
                            }
                            // The bounds checks keep the page index from going below 0 or past the
                            // last page, even though the button is only drawn where it applies.
                            if (shopListPage > 0) {
                                selectShop(player, shopListPage - 1, callback, typeWhitelist);
                            }
                        } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                            if (invContents[slot] == null) {
                                return true;
                            }
                            if (!lastPage) {
                                selectShop(player, shopListPage + 1, callback, typeWhitelist);
                            }
                        } else if (SS_CREATE_SHOP.isSlot(slot)) {
                            // Creating a shop needs its own permission on top of the one needed to
                            // open this list.
                            if (!plugin.getPermissions().hasPermission(player, "inventories.shop.create-shop")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            // Single-element array so the anvil lambdas can pass the text from
                            // onComplete to onClose. It stays null when the anvil is closed
                            // without completing.
                            final String[] response = new String[1];
                            plugin.getTextInputService().openTextGUI(player, "shopname")
                                    .onComplete((pl, text) -> {
                                        response[0] = text;
                                        return AnvilGUI.Response.close();
                                    })
                                    .onClose(pl -> {
                                        // Closed without a name: the list is reopened one tick
                                        // later through the scheduler, not directly from inside
                                        // the close callback.
                                        if (response[0] == null) {
                                            Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                                                @Override
                                                public void run() {
                                                    selectShop(pl, shopListPage, callback, typeWhitelist);
                                                }
                                            }, 1L);
                                            return;
                                        }
                                        // A name already in use is refused. The list is then
                                        // reopened with a callback that edits the chosen shop, not
                                        // with the caller's callback.
                                        if (plugin.getGuiListService().getGUI(response[0]) != null) {
                                            Utils.sendPlayerMessage(pl, "Shop.shop-already-created", "%input%", response[0]);
                                            selectShop(pl, shopListPage, new GUICallback() {
                                                @Override
                                                public void callback(String guiName, AGUI gui) {
                                                    TradeGUI tradeGUI = (TradeGUI) gui;
                                                    plugin.getShopEditService().editShop(pl, shopListPage, tradeGUI);
                                                }
                                            });
                                        } else {
                                            // Create the new shop and open its settings
                                            TradeGUI newShop = TradeGUI.createNew(plugin);
                                            // The title gets its & colour codes translated, while
                                            // the raw input becomes the shop name and the key the
                                            // shop is saved under.
                                            newShop.setShopTitle(ChatColor.translateAlternateColorCodes('&', response[0]));
                                            newShop.setShopName(response[0]);
                                            plugin.getGuiListService().saveGUI(response[0], newShop);
                                            // The caller's callback is told about the new shop
                                            // first, and then the shop settings menu for it opens.
                                            callback.callback(response[0], newShop);
                                            editShopSettings(pl, newShop, shopListPage);
                                        }
                                    }).open(player);
                        } else {
                            // Only slots that received a shop stack have a name; empty or button
                            // slots fall through to the final return.
                            String guiName = guisInSlots.get(slot);
                            if (guiName != null) {
                                // The listed stacks are MAP stacks. On a server whose version
                                // string contains 1_13, the check expects FILLED_MAP instead. A
                                // click on a stack of any other type is ignored.
                                if (Utils.VERSION.contains("1_13")) {
                                    if (!item.getType().equals(Material.FILLED_MAP)) return true;
                                } else {
                                    if (!item.getType().equals(Material.MAP)) return true;
                                }
                                // A right click deletes the shop after a five-row confirmation
                                // menu and needs the remove-shop permission.
                                if (clickMethod.equals(ClickMethod.RIGHT)) { // Delete a Shop
                                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.remove-shop")) {
                                        Utils.sendPlayerMessage(player, "General.no-permission");
                                        return true;
                                    }
                                    ItemStack[] confirmContents = Utils.getConfirmationInventory(5);

                                    plugin.getDtlCustomInventoryService().openInventory(player, confirmContents,
                                            "Are you sure?", new DtlCustomInventoryListener() {
                                                @Override
                                                public void onClose(ItemStack[] itemStacks) {
                                                }

                                                @Override
                                                public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                                                    if (!clickedInGUI) {
                                                        return true;
                                                    }
                                                    if (YES.isSimilar(item)) {
                                                        // Saving null under the name is how the shop is
                                                        // removed. The list is then rebuilt at the same menu
                                                        // page, so the deleted entry disappears.
                                                        plugin.getGuiListService().saveGUI(guiName, null);
                                                        Utils.sendPlayerMessage(player, "Shop.shop-deleted", "%shop%", guiName);
                                                        selectShop(player, shopListPage, callback, typeWhitelist);
                                                    } else if (ShopEditService.NO.isSimilar(item)) {
                                                        // Cancelling returns to the same page of the list
                                                        // with the original callback and whitelist.
                                                        selectShop(player, shopListPage, callback, typeWhitelist);
                                                    }
                                                    return true;
                                                }
                                            });
                                } else {
                                    // Any click other than a right click opens the shop for
                                    // editing, which needs the edit-shop permission.
                                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop")) {
                                        Utils.sendPlayerMessage(player, "General.no-permission");
                                        return true;
                                    }
                                    // The list is closed before the shop is looked up; the
                                    // callback then decides what opens next.
                                    player.closeInventory();

                                    // Fetched again by name instead of taken from the map used to
                                    // build the menu, so a shop removed in the meantime is caught
                                    // here and only reported to the console.
                                    AGUI gui = plugin.getGuiListService().getGUI(guiName);
                                    if (gui == null) {
                                        Utils.sendConsoleMessage(ChatColor.RED
                                                + "Couldn't edit that gui! Please report this!");
                                        return true;
                                    }
                                    callback.callback(guiName, gui);
                                }
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * Public entry point with the shop list page before the shop. It makes the same edit-shop
     * check that editShopSettings makes again.
     */
    public void editShop(Player player, int shopListPage, TradeGUI shop) {
        if (!this.plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        editShopSettings(player, shop, shopListPage);
    }

    /**
     * Builds and opens the six-row settings menu of one shop. Each button either opens a
     * sub-editor, which later returns here with the same shopListPage, or flips a setting and
     * reopens this menu. For locked features the button only sends NEED_PREMIUM_MESSAGE.
     */
    public void editShopSettings(Player player, TradeGUI shop, int shopListPage) {
        if (!this.plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        int amountRows = 6;

        // Six rows of nine slots, 54 in all.
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);

        BACK_ITEM.insert(invContents);
        ShopEditService.ESS_CHANGE_SHOP_NAME.insert(invContents);
        ShopEditService.ESS_CHANGE_SHOP_PERMISSION.insert(invContents);
        // Command, clone, logging, confirmation window and remove are inserted locked. Their
        // handlers below only send NEED_PREMIUM_MESSAGE.
        ii_premium(ShopEditService.ESS_CHANGE_SHOP_COMMAND).insert(invContents);
        ShopEditService.ESS_EDIT_SHOP_PAGES.insert(invContents);
        // Rebuilt here so its lore shows this shop's default shop in upper case. See the field
        // comment for why the button is shared by all players.
        ESS_EDIT_DEFAULT_SHOP = new InventoryItem(1,2,Utils.createItem(Material.STONE, 1, 0, "&bChange default shop", Arrays.asList(new String[]{ChatColor.GOLD + "Change the default shop to open.", ChatColor.GOLD + "'buy' is default.", ChatColor.GOLD + "Current value: " + ChatColor.RED + shop.getDefaultShop().toUpperCase()})));
        ESS_EDIT_DEFAULT_SHOP.insert(invContents);
        ShopEditService.ESS_EDIT_SHOP_STATUS.insert(invContents);
        ShopEditService.ESS_EDIT_SHOP_DISCOUNT.insert(invContents);
        ii_premium(ShopEditService.ESS_CLONE_SHOP).insert(invContents);
        // ii_updateSelectedIf runs first and adds the SELECTED suffix and glow when logging is on.
        // ii_premium then strikes through that whole name and replaces the lore, and the glow
        // stays.
        ii_premium(ii_updateSelectedIf(ShopEditService.ESS_TOGGLE_LOGGING, shop.isLoggingEnabled())).insert(invContents);
        // Close after purchase is the one toggle in this menu that is not locked.
        ii_updateSelectedIf(ShopEditService.ESS_TOGGLE_CLOSE_AFTER_PURCHASE, shop.isCloseAfterPurchaseEnabled()).insert(invContents);
        ii_premium(ii_updateSelectedIf(ShopEditService.ESS_TOGGLE_CONFIRMATION_WINDOW, shop.isConfirmationWindowEnabled())).insert(invContents);
        ii_premium(ShopEditService.ESS_REMOVE_SHOP).insert(invContents);
        // RESET after the shop title keeps the title's colour codes from running into the closing
        // bracket.
        plugin.getDtlCustomInventoryService().openInventory(player, invContents,
                "Shop settings (" + shop.getShopTitle() + ChatColor.RESET + ")",
                new DtlCustomInventoryListener() {
                    @Override
                    public void onClose(ItemStack[] itemStacks) {
                    }

                    @Override
                    public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                        if (!clickedInGUI) {
                            return true;
                        }
                        if (BACK_ITEM.isSlot(slot)) {
                            // Back reopens the shop list at the same page, limited to TradeGUI,
                            // with a callback that returns to this menu for whichever shop is
                            // chosen.
                            selectShop(player, shopListPage, new GUICallback() {
                                @Override
                                public void callback(String guiName, AGUI gui) {
                                    TradeGUI tradeGUI = (TradeGUI) gui;
                                    plugin.getShopEditService().editShopSettings(player, tradeGUI, shopListPage);
                                }
                            }, TradeGUI.class);
                        } else if (ShopEditService.ESS_CHANGE_SHOP_NAME.isSlot(slot)) {
                            // Each sub-editor has its own permission on top of edit-shop, checked
                            // at click time.
                            if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-name")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            editShopName(player, shop, shopListPage);
                        } else if (ShopEditService.ESS_CHANGE_SHOP_PERMISSION.isSlot(slot)) {
                            if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-permission")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            editShopPermission(player, shop, shopListPage);
                        } else if (ShopEditService.ESS_CHANGE_SHOP_COMMAND.isSlot(slot)) {
                            player.sendMessage(ShopEditService.NEED_PREMIUM_MESSAGE);
                        } else if (ShopEditService.ESS_EDIT_SHOP_PAGES.isSlot(slot)) {
                            if (!plugin.getPermissions().hasPermission(player, "inventories.page.select-page")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            // Edit pages goes straight to the settings of the shop's first page,
                            // with index 0 and menu page 0, not through the page list.
                            TradeGUIPage page = shop.getPage(0);
                            editPageSettings(player, shop, page, 0, shopListPage, 0);
                        } else if (ShopEditService.ESS_EDIT_DEFAULT_SHOP.isSlot(slot)) {
                            if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-default")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            // The click method is passed on because left and right clicks cycle
                            // the default shop in opposite directions.
                            editDefaultShop(player, shop, shopListPage, clickMethod);
                        } else if (ShopEditService.ESS_EDIT_SHOP_STATUS.isSlot(slot)) {
                            if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-status")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            toggleShopStatus(player, shop, shopListPage);
                        } else if (ShopEditService.ESS_EDIT_SHOP_DISCOUNT.isSlot(slot)) {
                            // The & in this text is sent as it is, without
                            // translateAlternateColorCodes.
                            player.sendMessage("&b" + plugin.getVersionName() + "> Coming soon!");
                        } else if (ShopEditService.ESS_CLONE_SHOP.isSlot(slot)) {
                            player.sendMessage(ShopEditService.NEED_PREMIUM_MESSAGE);
                        } else if (ShopEditService.ESS_TOGGLE_LOGGING.isSlot(slot)) {
                            player.sendMessage(ShopEditService.NEED_PREMIUM_MESSAGE);
                        } else if (ShopEditService.ESS_TOGGLE_CLOSE_AFTER_PURCHASE.isSlot(slot)) {
                            // Flip, save, reopen: the menu is redrawn so the SELECTED mark follows
                            // the new value.
                            shop.setCloseAfterPurchase(!shop.isCloseAfterPurchaseEnabled());
                            plugin.getGuiListService().saveGUI(shop);
                            editShopSettings(player, shop, shopListPage);
                        } else if (ShopEditService.ESS_TOGGLE_CONFIRMATION_WINDOW.isSlot(slot)) {
                            player.sendMessage(ShopEditService.NEED_PREMIUM_MESSAGE);
                        } else if (ShopEditService.ESS_REMOVE_SHOP.isSlot(slot)) {
                            player.sendMessage(ShopEditService.NEED_PREMIUM_MESSAGE);
                        }
                        return true;
                    }
                });
    }

    /**
     * Asks for a new shop title in an anvil seeded with the current title. Closing without
     * completing returns to the settings one tick later.
     */
    private void editShopName(Player player, TradeGUI shop, int shopListPage) {
        final String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, shop.getShopTitle())
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose(pl -> {
                    if (response[0] == null) {
                        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                            @Override
                            public void run() {
                                editShopSettings(player, shop, shopListPage);
                            }
                        }, 1L);
                        return;
                    }
                    // Every U+FFFD character in the input is read as '&', and '&' codes become
                    // colours. The chat message below still shows the input as typed.
                    shop.setShopTitle(ChatColor.translateAlternateColorCodes('&', response[0].replace("\ufffd", "&")));
                    plugin.getGuiListService().saveGUI(shop);
                    Utils.sendPlayerMessage(player, "Shop.shop-name-changed", "%shop-name%", response[0]);
                    editShopSettings(player, shop, shopListPage);
                }).open(player);
    }

    /**
     * Receives the chosen GUI's name and object from selectShop after the list has been closed.
     * Callers in this class cast the GUI to TradeGUI.
     */
    public interface GUICallback {
        void callback(String guiName, AGUI gui);
    }


    /* Custom callback for pages */
    public interface PageCallback {
        /**
         * Receives the index of the chosen page in the shop's page list, found by name in
         * selectPage.
         */
        void callback(int selectedPage);
    }



    // Edit the shop permission through a text input
    private void editShopPermission(Player player, TradeGUI shop, int shopListPage){
        // Anvil seeded with the current permission. It is handled like editShopName, with an extra
        // check for spaces.
        final String[] response = new String[1];

        plugin.getTextInputService().openTextGUI(player, shop.getShopPermission())
                .onComplete((p, result) -> {
                    response[0] = result;
                    return AnvilGUI.Response.close();
                }).onClose(p -> {
                    if (response[0] == null) {
                        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                            @Override
                            public void run() {
                                editShopSettings(player, shop, shopListPage);
                            }
                        }, 1L);
                        return;
                    }
                    // A permission containing a space is refused with a message, and in that case
                    // no menu is reopened.
                    if (response[0].contains(" ")) {
                        Utils.sendPlayerMessage(player, "Error.contains-space");
                        return;
                    }
                    // The text is stored as typed, with no colour translation.
                    shop.setShopPermission(response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    Utils.sendPlayerMessage(player, "Shop.shop-permission-changed", "%shop-permission%", response[0]);
                    editShopSettings(player, shop, shopListPage);
                }).open(player);
    }


    // Shop command
    private void editShopCommand(Player player, TradeGUI shop, int shopListPage) {
        // Only sends NEED_PREMIUM_MESSAGE; the settings handler sends the same message directly.
        player.sendMessage(NEED_PREMIUM_MESSAGE);
    }

    /**
     * @param player         player that clicked
     * @param shop           shop being edited
     * @param shopListPage   page in the shop list
     * @param pageListPage   page in the separate select page menu
     * @param callback       called with the index of the selected page
     */
    public void selectPage(final Player player, final TradeGUI shop, int shopListPage, int pageListPage, final PageCallback callback) {
        // The select-page permission guards the whole list. Deleting, creating and opening a page
        // each need a further permission, checked at click time.
        if (!plugin.getPermissions().hasPermission(player, "inventories.page.select-page")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }

        // Four rows: 27 page slots plus one row of buttons, 36 slots in all.
        final int amountRows = 4;
        final int PAGES_PER_PAGE = 27;
        final ItemStack[] invContents = new ItemStack[amountRows * 9];
        final InventoryItem PAGE_SELECT_BACK = Utils.generateUtilButton(amountRows, PREVIOUS);
        final InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        final InventoryItem PAGE_SELECT_NEXT = Utils.generateUtilButton(amountRows, NEXT);

        BACK_ITEM.insert(invContents);
        // Creating a page is offered only while the shop has no pages. Once it has one, the button
        // is drawn locked and its click sends NEED_PREMIUM_MESSAGE.
        if(shop.getPageAmount() == 0) {
            SP_CREATE_PAGE.insert(invContents);
        } else {
            ii_premium(SP_CREATE_PAGE).insert(invContents);
        }

        // Maps a slot to the page's index among the sorted names. It is used only when the name
        // lookup in the click handler fails.
        Map<Integer, Integer> pageInSlots = new HashMap<>();
        // Sorted by name, so the menu order can differ from the order of shop.getPages(). Clicks
        // are translated back through findPageIndex.
        final Map<String, TradeGUIPage> pages = shop.getPageWithNames();
        final List<String> pageNamesSorted = new ArrayList<>(pages.keySet());
        Collections.sort(pageNamesSorted);

        boolean lastPageFound = false;
        for (int i = 0; i < PAGES_PER_PAGE; i++) {
            // Same layout arithmetic as the shop list: slot i on menu page p shows sorted name i +
            // p * 27.
            int pageIndex = i + (pageListPage * PAGES_PER_PAGE);
            if (pageIndex >= pageNamesSorted.size()) {
                lastPageFound = true;
                break;
            }
            final String pageName = pageNamesSorted.get(pageIndex);
            final TradeGUIPage page = pages.get(pageName);

            // The lore counts the real items in each mode's array through Utils.countRealItems.
            ItemStack item = Utils.createItem(Material.MAP, (pageIndex % 64) + 1, 0, pageName, "&b&nPage info:",
                    "&7Page name: &6" + page.getPageName(),
                    "&7Page permission: &6" + page.getPagePermission(),
                    "&7Amount buy items: &6" + Utils.countRealItems(page.getItems("buy")),
                    "&7Amount sell items: &6" + Utils.countRealItems(page.getItems("sell")),
                    "&7Amount trade items: &6" + Utils.countRealItems(page.getItems("trade")),
                    "&c&oYou can right click",
                    "&c&oto remove this page");

            // Fallback index used when the name lookup on click fails.
            pageInSlots.put(i, pageIndex);
            invContents[i] = item;
        }

        // Captured in a local variable for use inside the listener.
        final boolean lastPage = lastPageFound;

        // Navigation buttons only when the pages don't fit on one menu page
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


        // Opened with an empty onClose, so closing leaves the shop unchanged.
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Please select a page", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] invContents) { }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) return true;

                // Back returns to the shop settings, not to the shop list.
                if (BACK_ITEM.isSlot(slot)) {
                    editShopSettings(player, shop, shopListPage);
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    // An empty navigation slot is ignored, and the index checks also keep the menu
                    // page within range.
                    if (invContents[slot] == null) {
                        return true;
                    } else {
                        if (pageListPage > 0) {
                            selectPage(player, shop, shopListPage, pageListPage - 1, callback);
                        }
                    }
                } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                    if (invContents[slot] == null) {
                        return true;
                    } else {
                        if (!lastPage) {
                            selectPage(player, shop, shopListPage, pageListPage + 1, callback);
                        }
                    }
                } else if (SP_CREATE_PAGE.isSlot(slot)) {

                    // Check permission
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.create-page")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    // The page count is checked again at click time, the same way the button was
                    // drawn.
                    if (shop.getPageAmount() != 0) {
                        player.sendMessage(NEED_PREMIUM_MESSAGE);
                    } else {
                        // Create the page
                        shop.addPage(54);
                        // The new page gets 54 slots, six rows. The shop is saved before the menu
                        // is rebuilt, so the new page appears in it.
                        plugin.getGuiListService().saveGUI(shop);
                        // re-open select page menu to prevent having to implement same code here
                        selectPage(player, shop, shopListPage, pageListPage, callback);
                    }
                } else if (item == null) {
                    // Empty slots in the page area are ignored.
                    return true;
                } else if (slot >= 0 && slot < shop.getPageAmount()) {
                    if (Utils.VERSION.contains("1_13")) {
                        if (!item.getType().equals(Material.FILLED_MAP)) {
                            return true;
                        }
                    } else {
                        if (!item.getType().equals(Material.MAP)) {
                            return true;
                        }
                    }

                    // Copied because the nested confirmation listener declares its own slot
                    // parameter, which shadows this one. It indexes the sorted names, so the menu
                    // page's offset is added.
                    final int sortedPageIndex = slot + pageListPage * PAGES_PER_PAGE;
                    // A right click deletes the page after confirmation and needs the remove-page
                    // permission.
                    if (clickMethod.equals(ClickMethod.RIGHT)) {
                        // Check permission
                        if (!plugin.getPermissions().hasPermission(player, "inventories.page.remove-page")) {
                            Utils.sendPlayerMessage(player, "General.no-permission");
                            return true;
                        }

                        // Remove page
                        ItemStack[] confirmContents = Utils.getConfirmationInventory(5);

                        plugin.getDtlCustomInventoryService().openInventory(player, confirmContents, "Are you sure?", new DtlCustomInventoryListener() {

                            @Override
                            public void onClose(ItemStack[] invContents) { }

                            @Override
                            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                                if (!clickedInGUI) return true;

                                if (YES.isSimilar(item)) {
                                    // The page is looked up by name in list order twice: first to
                                    // read it for the message, then to remove it. Its name must be
                                    // read before the removal.
                                    TradeGUIPage page = shop.getPage(findPageIndex(shop.getPages(), pageNamesSorted.get(sortedPageIndex)));
                                    shop.removePage(findPageIndex(shop.getPages(), pageNamesSorted.get(sortedPageIndex)));
                                    plugin.getGuiListService().saveGUI(shop);
                                    Utils.sendPlayerMessage(player, "Page.page-deleted", "%page-name%", page.getPageName());
                                    // Both outcomes return to the same menu page of the list.
                                    selectPage(player, shop, shopListPage, pageListPage, callback);
                                } else if (NO.isSimilar(item)) {
                                    selectPage(player, shop, shopListPage, pageListPage, callback);
                                }

                                return true;
                            }
                        });
                    } else {
                        // Go to the page
                        // Check permission
                        if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page")) {
                            Utils.sendPlayerMessage(player, "General.no-permission");
                            return true;
                        }


                        // Translates the sorted position back into the index of shop.getPages();
                        // -1 means no page has that name.
                        int pageClicked = findPageIndex(shop.getPages(), pageNamesSorted.get(sortedPageIndex));
                        if (pageClicked == -1) {
                            Utils.sendConsoleMessage("Couldn't find clicked page!");
                            // Fallback: the sorted index stored when the menu was built.
                            pageClicked = pageInSlots.get(slot);
                        }

                        // Open page
                        player.closeInventory();

                        // The callback gets an index into the page list; mirrorPage_selectShop,
                        // for example, passes it on to the paste menu.
                        callback.callback(pageClicked);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Returns the position of pageName in the map's key iteration order, or -1 when no key equals
     * it.
     */
    private int findPageIndex(Map<String, TradeGUIPage> pages, String pageName) {
        List<String> pageNames = new ArrayList<>(pages.keySet());
        for (int i = 0; i < pages.size(); i++) {
            if (pageNames.get(i).equals(pageName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the index of the first page whose name equals pageName exactly, case included, or -1
     * when none does.
     */
    private int findPageIndex(List<TradeGUIPage> pages, String pageName) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getPageName().equals(pageName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Cycles the default shop. A left click tries the next mode in buy, sell, trade order (trade
     * wraps to buy), and a right click goes the other way. If the preferred mode is disabled, the
     * remaining mode is used. If neither other mode is enabled, the default stays and an error is
     * sent. Example: default buy, sell disabled, trade enabled, left click gives trade.
     */
    public void editDefaultShop(final Player player, final TradeGUI shop, int shopListPage, final ClickMethod clickedMethod) {
        // The current default is read from the shop itself, as the shared button may show
        // another player's shop.
        String shopChoice = shop.getDefaultShop().toUpperCase();
        // The stored value is matched by contains on its upper-case form, so buy, Buy or BUY all
        // count as buy. A value containing none of the three words changes nothing, but the shop
        // is still saved and the menu reopened.
        if (shopChoice.contains("BUY")) {
            if (clickedMethod.equals(ClickMethod.LEFT)) {
                if (!shop.isSellShopEnabled()) {
                    if (!shop.isTradeShopEnabled()) {
                        // Example: default buy with sell and trade both disabled, left click: the
                        // default stays buy and the player gets the error.
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("trade");
                    }
                } else {
                    shop.setDefaultShop("sell");
                }
            } else if (clickedMethod.equals(ClickMethod.RIGHT)){
                if (!shop.isTradeShopEnabled()) {
                    if (!shop.isSellShopEnabled()){
                        if (!shop.isTradeShopEnabled()) {
                            Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                        }
                    } else {
                        shop.setDefaultShop("sell");
                    }
                } else {
                    // Example: default buy, trade enabled, right click: the default becomes trade
                    // whatever the sell state.
                    shop.setDefaultShop("trade");
                }
            }
        } else if (shopChoice.contains("SELL")) {
            if (clickedMethod.equals(ClickMethod.LEFT)) {
                if (!shop.isTradeShopEnabled()) {
                    if (!shop.isBuyShopEnabled()) {
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("buy");
                    }
                } else {
                    shop.setDefaultShop("trade");
                }
            } else if (clickedMethod.equals(ClickMethod.RIGHT)) {
                if (!shop.isBuyShopEnabled()) {
                    if (!shop.isTradeShopEnabled()){
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("trade");
                    }
                } else {
                    shop.setDefaultShop("buy");
                }
            }
        } else if (shopChoice.contains("TRADE")) {
            if (clickedMethod.equals(ClickMethod.LEFT)) {
                if (!shop.isBuyShopEnabled()) {
                    if (!shop.isSellShopEnabled()) {
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("sell");
                    }
                } else {
                    shop.setDefaultShop("buy");
                }
            } else if (clickedMethod.equals(ClickMethod.RIGHT)) {
                if (!shop.isSellShopEnabled()) {
                    if (!shop.isBuyShopEnabled()){
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("buy");
                    }
                } else {
                    shop.setDefaultShop("sell");
                }
            }
        }

        // Saved even when nothing changed, as in the error cases.
        plugin.getGuiListService().saveGUI(shop);

        // Rebuilt after setDefaultShop so lore line 2 shows the new value.
        ESS_EDIT_DEFAULT_SHOP = new InventoryItem(1, 2, Utils.createItem(Material.STONE, 1, 0, "&bChange default shop", Arrays.asList(
                ChatColor.GOLD + "Change the default shop to open.",
                ChatColor.GOLD + "'buy' is default.",
                ChatColor.GOLD + "Current value: " + ChatColor.RED + shop.getDefaultShop().toUpperCase())));

        // Reopens the settings, which rebuild the button from the shop again.
        editShopSettings(player, shop, shopListPage);
    }

    /**
     * Opens a five-row menu with one toggle per shop mode. Each click flips that mode, keeps at
     * least one mode enabled, moves the default shop off a mode that is being disabled, saves and
     * reopens this menu.
     */
    public void toggleShopStatus(final Player player, final TradeGUI shop, final int shopListPage) {
        final int amountRows = 5;
        // Five rows of nine, 45 slots.
        ItemStack[] invContents = new ItemStack[amountRows * 9];
        final InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);

        BACK_ITEM.insert(invContents);

        // The toggle buttons are rebuilt on every open. Lore line 1 carries ENABLED or DISABLED;
        // the click handler reads the current state from the shop, as the shared buttons may show
        // another player's shop.
        TSS_TOGGLE_BUY_SHOP = new InventoryItem(1, 2, Utils.createItem(Material.STONE, 1, 0, "&bToggle Buy Shop", Arrays.asList(
                ChatColor.GOLD + "Enable/disable buy shop",
                ChatColor.GOLD + "Current value: " + (shop.isBuyShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED")
        )));

        TSS_TOGGLE_SELL_SHOP = new InventoryItem(4, 2, Utils.createItem(Material.BEDROCK, 1, 0, "&bToggle Sell Shop", Arrays.asList(
                ChatColor.GOLD + "Enable/disable sell shop",
                ChatColor.GOLD + "Current value: " + (shop.isSellShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED")
        )));

        TSS_TOGGLE_TRADE_SHOP = new InventoryItem(7, 2, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "&bToggle Trade Shop", Arrays.asList(
                ChatColor.GOLD + "Enable/disable trade shop",
                ChatColor.GOLD + "Current value: " + (shop.isTradeShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED")
        )));

        // The fresh copies are inserted here and also tested by the listener below, since the
        // fields now hold them.
        TSS_TOGGLE_BUY_SHOP.insert(invContents);
        TSS_TOGGLE_SELL_SHOP.insert(invContents);
        TSS_TOGGLE_TRADE_SHOP.insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Toggle shops", new DtlCustomInventoryListener() {

            @Override
            public void onClose(ItemStack[] invContents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) return true;

                if (BACK_ITEM.isSlot(slot)) {
                    editShopSettings(player, shop, shopListPage);
                } else if (TSS_TOGGLE_BUY_SHOP.isSlot(slot)) {
                    if (shop.isBuyShopEnabled()) {
                        // Disabling buy moves the default to sell, then trade. If neither is
                        // enabled buy stays enabled, and the player is told why.
                        shop.setBuyShopEnabled(false);

                        if (!shop.isSellShopEnabled()) {
                            if (!shop.isTradeShopEnabled()) {
                                Utils.sendPlayerMessage(player, "Errors.shop-disabled-no-other-shop-enabled");
                                // Example: only buy is enabled. Disabling it finds sell and trade
                                // both off, so buy is switched back on and the default is left as
                                // it was.
                                shop.setBuyShopEnabled(true);
                            } else {
                                shop.setDefaultShop("trade");
                            }
                        } else {
                            shop.setDefaultShop("sell");
                        }
                    } else {
                        // Enabling buy makes it the default only when it is now the only enabled
                        // mode; otherwise the default stays.
                        shop.setBuyShopEnabled(true);

                        if (!shop.isSellShopEnabled() && !shop.isTradeShopEnabled()) {
                            shop.setDefaultShop("buy");
                        }
                    }

                    plugin.getGuiListService().saveGUI(shop);
                    toggleShopStatus(player, shop, shopListPage);
                } else if (TSS_TOGGLE_SELL_SHOP.isSlot(slot)) {
                    // Same rules as buy, for sell: disabling moves the default to trade, otherwise
                    // to buy, and with neither enabled sell is switched back on.
                    if (shop.isSellShopEnabled()) {
                        shop.setSellShopEnabled(false);

                        if (!shop.isTradeShopEnabled()) {
                            if (!shop.isBuyShopEnabled()) {
                                Utils.sendPlayerMessage(player, "Errors.shop-disabled-no-other-shop-enabled");
                                shop.setSellShopEnabled(true);
                            } else {
                                shop.setDefaultShop("buy");
                            }
                        } else {
                            shop.setDefaultShop("trade");
                        }
                    } else {
                        // Sell becomes the default on enabling only if buy and trade are both off.
                        shop.setSellShopEnabled(true);

                        if (!shop.isBuyShopEnabled() && !shop.isTradeShopEnabled()) {
                            shop.setDefaultShop("sell");
                        }
                    }

                    plugin.getGuiListService().saveGUI(shop);
                    toggleShopStatus(player, shop, shopListPage);
                } else if (TSS_TOGGLE_TRADE_SHOP.isSlot(slot)) {
                    // Disabling trade moves the default to buy, otherwise to sell. With neither
                    // enabled, trade is switched back on.
                    if (shop.isTradeShopEnabled()) {
                        shop.setTradeShopEnabled(false);

                        if (!shop.isBuyShopEnabled()) {
                            if (!shop.isSellShopEnabled()) {
                                Utils.sendPlayerMessage(player, "Errors.shop-disabled-no-other-shop-enabled");
                                shop.setTradeShopEnabled(true);
                            } else {
                                shop.setDefaultShop("sell");
                            }
                        } else {
                            shop.setDefaultShop("buy");
                        }
                    } else {
                        // Trade becomes the default on enabling only if it is now the only mode.
                        shop.setTradeShopEnabled(true);

                        if (!shop.isBuyShopEnabled() && !shop.isSellShopEnabled()) {
                            shop.setDefaultShop("trade");
                        }
                    }

                    // Every branch saves and reopens, so the lore of all three toggles matches the
                    // shop.
                    plugin.getGuiListService().saveGUI(shop);
                    toggleShopStatus(player, shop, shopListPage);
                }


                return true;
            }
        });
    }

    public void editShopDiscountSettings(Player player, final TradeGUI shop, final int shopListPage) {
        final int amountRows = 3;
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        final InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);
    }

    /**
     * Only sends NEED_PREMIUM_MESSAGE.
     */
    public void cloneShop(Player player, TradeGUI shop, int shopListPage) {
        player.sendMessage(NEED_PREMIUM_MESSAGE);
    }












    /**
     * Builds the six-row settings menu of one page. Name, contents, content functions and size
     * open their editors, each of which comes back here with the same indexes. Permission, mirror
     * and delete are locked.
     */
    public void editPageSettings(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage) {
        if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        final int amountRows = 6;

        ItemStack[] invContents = new ItemStack[9 * amountRows];
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);
        EPS_EDIT_PAGE_NAME.insert(invContents);
        EPS_EDIT_PAGE_CONTENTS.insert(invContents);
        EPS_EDIT_PAGE_CONTENT_FUNCTIONS.insert(invContents);
        EPS_EDIT_PAGE_SIZE.insert(invContents);
        // Page permission, mirror and delete are drawn locked. Their handlers only send
        // NEED_PREMIUM_MESSAGE.
        ii_premium(EPS_EDIT_PAGE_PERMISSION).insert(invContents);
        ii_premium(EPS_MIRROR_PAGE).insert(invContents);
        ii_premium(EPS_DELETE_PAGE).insert(invContents);
        // RESET after the page name stops its colours running into the bracket.
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Page settings (" + page.getPageName() + ChatColor.RESET + ")", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI)  {
                    return true;
                }
                if (BACK_ITEM.isSlot(slot)) {
                    // Back goes to the shop list at menu page 0 and reopens the chosen shop's
                    // settings with shopListPage 0, not with the stored shopListPage.
                    selectShop(player, new GUICallback() {
                        @Override
                        public void callback(String guiName, AGUI gui) {
                            final TradeGUI tradeGui = (TradeGUI) gui;
                            editShopSettings(player, tradeGui, 0);
                        }
                    }, 0, TradeGUI.class);
                } else if (EPS_EDIT_PAGE_NAME.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-name")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editPageName(player, shop, page, pageIndex, shopListPage, pageListPage);
                } else if (EPS_EDIT_PAGE_CONTENTS.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-contents")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    // The contents and functions editors always start in buy mode. The shop
                    // selector inside them switches modes.
                    editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "buy");
                } else if (EPS_EDIT_PAGE_CONTENT_FUNCTIONS.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-contents-functions")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "buy");
                } else if (EPS_EDIT_PAGE_SIZE.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-size")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    // editPageSize does its own parsing and range check and returns here.
                    editPageSize(player, shop, page, pageIndex, shopListPage, pageListPage);
                } else if (EPS_EDIT_PAGE_PERMISSION.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                } else if (EPS_MIRROR_PAGE.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                } else if (EPS_DELETE_PAGE.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                }
                return true;
            }
        });
    }

    /**
     * Renames a page through an anvil seeded with its current name. Names must be unique within
     * the shop: a taken name is refused with a message and the page settings reopen.
     */
    public void editPageName(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage) {
        final String[] response = new String[1];
        plugin.getTextInputService()
                .openTextGUI(player, page.getPageName()).onComplete((completedPlayer, text) -> {
            response[0] = text;

            return AnvilGUI.Response.close();
        }).onClose(closedPlayer -> {
            if (response[0] == null)    {
                Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                    @Override
                    public void run() {
                        editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                    }
                }, 1L);
                return;
            }
            // Checked against the shop's name map before anything changes.
            if (shop.getPageWithNames().containsKey(response[0])) {
                Utils.sendPlayerMessage(player, "Page.page-already-created", "%input%", response[0]);
                editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
            } else {
                // The name map is keyed by page name, so the entry is moved. remove(key, value)
                // drops it only if it still maps to this page, and then the page is put back under
                // its new, colour-translated name.
                shop.getPageWithNames().remove(page.getPageName(), page);
                page.setPageName(ChatColor.translateAlternateColorCodes('&', response[0]));
                shop.getPageWithNames().put(page.getPageName(), page);
                Utils.sendPlayerMessage(player, "Page.page-name-changed", "%page-name%", response[0]);
                // Saved after the map update, so the stored shop holds the new key.
                plugin.getGuiListService().saveGUI(shop);
                editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
            }
        }).open(player);
    }

    /**
     * Opens the editable page layout for one mode and, when it closes, turns the menu contents
     * back into GUI items. Emptied slots lose their item, moved stacks carry their GUI item along,
     * unknown stacks become new static items, and matching stacks keep their item with the new
     * amount. The shop selector reopens the editor in another mode.
     */
    public void editPageContents(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode) {
        // The contents come from the shop, including its back, next, exit and shop selector
        // stacks, which the close handler skips by slot.
        ItemStack[] invContents = shop.generateInventoryForEditing(player, pageIndex, shopMode);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change contents", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
                // Read again by index at close time rather than using the page parameter.
                TradeGUIPage page = shop.getPage(pageIndex);
                // aguiItems is a snapshot of where each GUI item stood when the menu opened and is
                // only read. guiItems is the working copy, rewritten slot by slot. Both are
                // shallow array clones, so they share the GUI item objects.
                AGUIItem[] aguiItems = page.getItems(shopMode).clone();
                AGUIItem[] guiItems = page.getItems(shopMode).clone();

                // Only the last emptied slot's item is kept. It drives the fix-up of the player's
                // inventory after saving.
                AGUIItem removedItem = null;

                // An editing session used only to render display stacks for comparison.
                final TradeGUISession dummySession = new TradeGUISession(player, shop, pageIndex, shopMode);
                dummySession.isEditing = true;
                // Walks every slot of the closed menu and compares it with the page's array at the
                // same index.
                for (int i = 0; i < contents.length; i++) {
                    // Selector slots hold navigation stacks, not page items, so they are left
                    // untouched.
                    if (shop.getBackSelector().isInSlot(contents.length, i)
                        || shop.getNextSelector().isInSlot(contents.length, i)
                        || shop.getExitSelector().isInSlot(contents.length, i)
                        || shop.getShopSelector().isInSlot(contents.length, i)) {
                        continue;
                    }
                    // A stack taken out leaves the slot null. The GUI item is dropped from the
                    // page and remembered as the removed one.
                    if (contents[i] == null && guiItems[i] != null) {
                        removedItem = guiItems[i];
                        guiItems[i] = null;
                    } else if (contents[i] != null && guiItems[i] == null) {
                        boolean movedItem = false;
                        for(int j = 0; j < aguiItems.length; j++) {
                            // An item still shown in its own slot was not moved.
                            if(aguiItems[j] != null && (contents[j] == null || !aguiItems[j].getDisplayItem(dummySession).isSimilar(contents[j]))) {
                                AGUIItem aguiItem = aguiItems[j];
                                ItemStack displayItem = aguiItems[j].getDisplayItem(dummySession);
                                // The first displaced item whose display stack is similar to the
                                // new stack is taken as the one moved. Example: an item dragged
                                // from slot 3 to empty slot 10 leaves slot 3 not showing it, so
                                // slot 10 gets that item's GUI object with all its settings.
                                if(displayItem.isSimilar(contents[i])) {
                                    guiItems[i] = aguiItem;
                                    movedItem = true;
                                    break;
                                }
                            }
                        }
                        if(!movedItem){
                            if (contents[i] != null && guiItems[i] == null) {
                                // Nothing matched, so the stack came from the player's inventory
                                // and becomes a new StaticGUIItem.
                                guiItems[i] = StaticGUIItem.createNew(plugin, contents[i]);
                            }
                        }
                    } else if (contents[i] != null && guiItems[i] != null) {
                        // Both stacks are cloned, because the display name is set on the main copy
                        // and isItemSimilar rewrites the lore of its second argument.
                        ItemStack contentsItem = contents[i].clone();
                        ItemStack mainItem = guiItems[i].getMainItem().clone();
                        // The item's display name is applied to the main copy so that a renamed
                        // item compares like the stack the menu showed.
                        if (guiItems[i].hasDisplayName()) {
                            ItemMeta mainItemMeta = mainItem.getItemMeta();
                            mainItemMeta.setDisplayName(guiItems[i].getDisplayName());
                            mainItem.setItemMeta(mainItemMeta);
                        }

                        boolean isSimilar = isItemSimilar(mainItem, contentsItem.clone());

                        // Not the same item: look for a displaced item that was moved here;
                        // otherwise treat the stack as a new static item.
                        if (!isSimilar) {
                            boolean movedItem = false;
                            for(int j = 0; j < aguiItems.length; j++) {
                                if(aguiItems[j] != null && (contents[j] == null || !aguiItems[j].getDisplayItem(dummySession).isSimilar(contents[j]))) {
                                    AGUIItem aguiItem = aguiItems[j];
                                    ItemStack displayItem = aguiItems[j].getDisplayItem(dummySession);
                                    if(displayItem.isSimilar(contents[i])) {
                                        guiItems[i] = aguiItem;
                                        movedItem = true;
                                        break;
                                    }
                                }
                            }
                            if(!movedItem){
                                guiItems[i] = StaticGUIItem.createNew(plugin, contents[i]);
                            } else {
                                // A moved item keeps its settings and takes the amount of the
                                // stack now in the slot.
                                ItemStack is = guiItems[i].getMainItem();
                                is.setAmount(contentsItem.getAmount());
                                guiItems[i].setMainItem(is);
                            }
                        } else {
                            // Same item, so only the amount is taken over; for example, a stack
                            // changed from 1 to 16 stores 16.
                            ItemStack is = guiItems[i].getMainItem();
                            is.setAmount(contentsItem.getAmount());
                            guiItems[i].setMainItem(is);
                        }
                    }
                }
                // The whole array replaces the mode's items in one call, and then the shop is
                // saved.
                page.setItems(guiItems, shopMode);
                plugin.getGuiListService().saveGUI(shop);

                // An item taken out of the page is still its display stack. Each stack similar to
                // the last removed item is swapped for that item's main stack, keeping its amount.
                ItemStack[] inventoryContents = player.getOpenInventory().getBottomInventory().getContents();
                for (int i = 0; i < inventoryContents.length; i++) {
                    if (inventoryContents[i] != null && removedItem != null) {
                        ItemStack is = inventoryContents[i];
                        if (removedItem.getDisplayItem(dummySession).isSimilar(is)) {
                            ItemStack mainItem = removedItem.getMainItem().clone();
                            mainItem.setAmount(is.getAmount());
                            player.getOpenInventory().getBottomInventory().setItem(i, mainItem);
                        }
                    }
                }
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Clicks outside the menu return false in this editor, where most menus here
                // return true.
                if (!clickedInGUI) {
                    return false;
                }
                // A selector slot with nothing in it does nothing.
                if (shop.getBackSelector().isInSlot(invContents.length, slot)) {
                    if (invContents[slot] == null) {
                        return true;
                    }
                } else if (shop.getNextSelector().isInSlot(invContents.length, slot)) {
                    if (invContents[slot] == null) {
                        return true;
                    }
                    // Moving to the next page while editing contents is locked.
                    player.sendMessage(NEED_PREMIUM_MESSAGE);

                } else if (shop.getExitSelector().isInSlot(invContents.length, slot)) {
                    // Exit closes this editor and opens the page settings.
                    player.closeInventory();
                    editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);

                } else if (shop.getShopSelector().isInSlot(invContents.length, slot)) {
                    // The shop selector cycles the mode: a left click goes buy, sell, trade and
                    // back to buy, and a right click goes the reverse way. Each switch opens a new
                    // editor for the same page.
                    if (clickMethod.equals(ClickMethod.LEFT)) {
                        switch (shopMode) {
                            case "buy":
                                editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "sell");
                                break;
                            case "sell":
                                editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "trade");
                                break;
                            case "trade":
                                editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "buy");
                                break;
                        }
                    } else if (clickMethod.equals(ClickMethod.RIGHT)) {
                        switch (shopMode) {
                            case "buy":
                                editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "trade");
                                break;
                            case "sell":
                                editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "buy");
                                break;
                            case "trade":
                                editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "sell");
                                break;
                        }
                    }
                } else {
                    // Ordinary page slots return false, unlike the selector slots above.
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Compares a stored item with a stack from the menu while ignoring lore that was added for
     * display. If the stored item has no lore, the candidate's lore is cleared. If both have lore,
     * the candidate keeps only the lines that also occur in the stored lore and fails outright
     * when there are none. Then isSimilar decides. The candidate's meta is changed in place, so
     * callers pass a clone.
     */
    public boolean isItemSimilar(ItemStack guiItem, ItemStack contentsItem) {
        // No stored lore: the candidate's lore is cleared, so any lore shown only in the menu is
        // ignored.
        if (!guiItem.getItemMeta().hasLore()) {
            ItemMeta im = contentsItem.getItemMeta();
            im.setLore(new ArrayList<>());
            contentsItem.setItemMeta(im);
            return guiItem.isSimilar(contentsItem);
        } else {
            if (contentsItem.getItemMeta().hasLore()) {
                List<String> guiItemLore = guiItem.getItemMeta().getLore();
                List<String> contentsItemLore = contentsItem.getItemMeta().getLore();

                List<String> newLore = new ArrayList<>();
                int amountLoreIncluded = 0;
                List<Integer> loreIndexes = new ArrayList<>();
                // Collects, by position, the candidate's lore lines that also occur somewhere in
                // the stored lore.
                for (int i = 0; i < contentsItem.getItemMeta().getLore().size(); i++) {
                    String lore = contentsItemLore.get(i);
                    if (guiItemLore.contains(lore)) {
                        amountLoreIncluded ++;
                        loreIndexes.add(i);
                    }
                }
                // Keeps only those lines, in their original order. Example: stored [A, B] and
                // candidate [A, Price: 5, B] becomes [A, B] before isSimilar.
                if (amountLoreIncluded != 0) {
                    for (int i = 0; i < contentsItem.getItemMeta().getLore().size(); i++) {
                        if (loreIndexes.contains(i)) {
                            newLore.add(contentsItemLore.get(i));
                        }
                    }
                    ItemMeta im = contentsItem.getItemMeta();
                    im.setLore(newLore);
                    contentsItem.setItemMeta(im);
                    return guiItem.isSimilar(contentsItem);
                }
                // Both have lore but share no line: not similar.
                return false;
            } else {
                // The stored item has lore and the candidate has none: plain isSimilar.
                return guiItem.isSimilar(contentsItem);
            }
        }
    }



    /**
     * Opens the page layout for one mode. Clicking an item opens the settings menu for its type,
     * and the shop selector switches mode. Nothing is saved when this menu closes.
     */
    public void editPageContentsFunctions(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode) {
        ItemStack[] invContents = shop.generateInventoryForEditing(player, pageIndex, shopMode);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change functions", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) {
                    return true;
                }

                // Paging inside the functions editor is locked in both directions.
                if (shop.getBackSelector().isInSlot(invContents.length, slot)) {
                    if (invContents[slot] == null) {
                        return true;
                    }
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                } else if (shop.getNextSelector().isInSlot(invContents.length, slot)) {
                    if (invContents[slot] == null) {
                        return true;
                    }
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                } else if (shop.getExitSelector().isInSlot(invContents.length, slot)) {
                    // Exit returns to the page settings.
                    editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                    return true;
                } else if (shop.getShopSelector().isInSlot(invContents.length, slot)) {
                    // Same mode cycle as editPageContents: a left click goes buy, sell, trade, and
                    // a right click goes the reverse way.
                    if (clickMethod.equals(ClickMethod.LEFT)) {
                        switch (shopMode) {
                            case "buy":
                                editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "sell");
                                break;
                            case "sell":
                                editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "trade");
                                break;
                            case "trade":
                                editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "buy");
                                break;
                        }
                    } else if (clickMethod.equals(ClickMethod.RIGHT)) {
                        switch (shopMode) {
                            case "buy":
                                editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "trade");
                                break;
                            case "sell":
                                editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "buy");
                                break;
                            case "trade":
                                editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "sell");
                                break;
                        }
                    }
                    return true;
                } else {
                    //Normal slots
                    if (shop.getPage(pageIndex).getItems(shopMode)[slot] == null) {
                        return true;
                    }
                    AGUIItem guiItem = page.getItems(shopMode)[slot];
                    // Dispatches on the item's class: static, tradable and trade items each have a
                    // settings menu. An item of any other class, such as a CommandsGUIItem,
                    // matches no branch and the click does nothing.
                    if (guiItem instanceof StaticGUIItem) {
                        editItemSettings_static(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (StaticGUIItem) guiItem, slot);
                    } else if (guiItem instanceof TradableGUIItem) {
                        editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, slot);
                    } else if (guiItem instanceof TradeGUIItem) {
                        editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradeGUIItem) guiItem, slot);
                    }
                }
                return true;
            }
        });
    }





	//Block of code to edit page size.
	public void editPageSize(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage)
	{
		// Anvil seeded with the current row count, the page size divided by nine; a 54-slot page
		// shows 6.
		String[] response = new String[1];
		this.plugin.getTextInputService().openTextGUI(player, String.valueOf(page.getSize()/9)).onComplete((p, text) -> {
			response[0] = text;
			return AnvilGUI.Response.close();
		}).onClose(p -> {
			try
            {
                if(response[0]==null)
                {
                    Bukkit.getScheduler().runTaskLater(plugin, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        	ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                        }
                    }, 1);
                    return;
                }
                // A value that is not a number goes to the NumberFormatException branch below,
                // which reports the input and reopens the page settings.
                int rows = Integer.parseInt(response[0]);
                // Accepted rows are 1 to 6. Values of 0 or less and values above 6 are refused
                // with their own messages.
                if(rows <= 0)
                {
                    Utils.sendPlayerMessage(player, "Errors.rows-less-than-zero");
                    ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                    return;
                }
                if(rows > 6)
                {
                    Utils.sendPlayerMessage(player, "Errors.rows-more-than-six");
                    ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                    return;
                }
                // Stored as slots: 3 rows become 27.
                page.setSize(rows * 9);
                plugin.getGuiListService().saveGUI(shop);
                Utils.sendPlayerMessage(player, "Page.page-size-changed", "%page-size%", String.valueOf(rows * 9));
                ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);	
            }catch(NumberFormatException e)
            {
                Utils.sendPlayerMessage(player, "Errors.invalid-number","%input%", response[0]);
                ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
            }
		}).open(player);
	}

	//Block of code to edit the page permissions.
	public void editPagePermission(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage)
	{
		// When the stored permission is empty, the anvil starts with a placeholder word instead.
		String[] response = new String[1];
		plugin.getTextInputService().openTextGUI(player, page.getPagePermission().isEmpty() ? "permission" : page.getPagePermission()).onComplete((p, text) ->{
			response[0] = text;
			return AnvilGUI.Response.close();
		}).onClose(p -> {
			if(response[0]==null)
			{
				Bukkit.getScheduler().runTaskLater(plugin, new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                    }
                }, 1);
                return;
			}
			// Stored as typed, with no space check, unlike the shop permission.
			page.setPagePermission(response[0]);
			Utils.sendPlayerMessage(player, "Page.page-permission-changed", "%page-permission%", response[0]);
			plugin.getGuiListService().saveGUI(shop);
			ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
		}).open(player);
	}

	//Block of code to manage Mirror Page copy option.
	public void mirrorPage_copyPage(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage)
	{
		// Five-row menu that copies the buy, sell or trade items of the current page. The copy is
		// then carried through shop and page selection to the paste menu.
		int amountRows = 5;
		ItemStack[] invContents = new ItemStack[amountRows*9];

		final InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK); BACK_ITEM.insert(invContents);
		MPCP_MIRROR_COPY_BUY_PAGE.insert(invContents);
		MPCP_MIRROR_COPY_SELL_PAGE.insert(invContents);
		MPCP_MIRROR_COPY_TRADE_PAGE.insert(invContents);
		
		plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Mirror page (copy)", new DtlCustomInventoryListener() 
		{
			@Override
			public void onClose(ItemStack[] contents) {}

			@Override
			public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod)
			{
				if(!clickedInGUI) return true;
				if(BACK_ITEM.isSlot(slot))
				{
					ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
				}else if(MPCP_MIRROR_COPY_BUY_PAGE.isSlot(slot))
				{
					// clone copies only the array, so the pasted entries are the same GUI item
					// objects as on this page, except those the paste step replaces.
					AGUIItem[] buyItems = page.getItems("buy").clone();
					Utils.sendPlayerMessage(player, "Mirror.buy-shop-copied");
					mirrorPage_selectShop(player, shop, page, pageIndex, shopListPage, pageListPage, buyItems);
				}else if(MPCP_MIRROR_COPY_SELL_PAGE.isSlot(slot))
				{
					AGUIItem[] sellItems = page.getItems("sell").clone();
					Utils.sendPlayerMessage(player, "Mirror.sell-shop-copied");
					mirrorPage_selectShop(player, shop, page, pageIndex, shopListPage, pageListPage, sellItems);
				}else if(MPCP_MIRROR_COPY_TRADE_PAGE.isSlot(slot))
				{
					AGUIItem[] tradeItems = page.getItems("trade").clone();
					Utils.sendPlayerMessage(player, "Mirror.trade-shop-copied");
					mirrorPage_selectShop(player, shop, page, pageIndex, shopListPage, pageListPage, tradeItems);
				}
				return true;
			}
	
		});
	}

	/**
	 * Chains shop selection and page selection. The shop list opens without a type whitelist, its
	 * callback opens that shop's page list, and the chosen page index goes to mirrorPage_pastePage
	 * together with the copied array.
	 */
	public void mirrorPage_selectShop(Player player, TradeGUI oldShop, TradeGUIPage oldPage, 
		int oldPageIndex, int shopListPage, int pageListPage, AGUIItem[] copiedItems)
	{
		selectShop(player, shopListPage, new GUICallback()
		{
			public void callback(String guiName, AGUI selectedShop)
			{
				TradeGUI tradeGUI = (TradeGUI)selectedShop;
				ShopEditService.this.selectPage(player, tradeGUI, shopListPage, pageListPage, new PageCallback()
				{
					public void callback(int selectedPageIndex)
					{
						mirrorPage_pastePage(player, oldShop, oldPage, oldPageIndex, shopListPage, pageListPage, tradeGUI, selectedPageIndex, copiedItems);
					}
				});
			}
		}, new Class[0]);
	}
	/**
	 * Five-row menu that picks which mode of the selected page receives the copied items. Items
	 * whose type does not fit the target mode are replaced by static items that keep the main
	 * stack, description and display name; all their other settings are dropped.
	 */
	public void mirrorPage_pastePage(Player player, TradeGUI oldShop, TradeGUIPage oldPage, 
		int oldPageIndex, int shopListPage, int pageListPage, TradeGUI selectedShop, int selectedPageIndex, AGUIItem[] copiedItems)
	{
		int amountRows = 5;
		ItemStack[] invContents = new ItemStack[amountRows*9];

		final InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK); BACK_ITEM.insert(invContents);
		MPPP_MIRROR_PASTE_BUY_PAGE.insert(invContents);
		MPPP_MIRROR_PASTE_SELL_PAGE.insert(invContents);
		MPPP_MIRROR_PASTE_TRADE_PAGE.insert(invContents);

		plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Mirror page (paste)", new DtlCustomInventoryListener()
		{
			@Override
			public void onClose(ItemStack[] contents){}

			@Override
			public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod)
			{
				if(!clickedInGUI) return true;
				if(BACK_ITEM.isSlot(slot))
				{
					// Back goes to the copy menu of the source page.
					mirrorPage_copyPage(player, oldShop, oldPage, oldPageIndex, shopListPage, pageListPage);
				}else if(MPPP_MIRROR_PASTE_BUY_PAGE.isSlot(slot))
				{
					// Buy target: trade items are turned into static items, while tradable,
					// commands and static items pass through. Null entries fail instanceof and
					// stay null.
					for(int i = 0; i < copiedItems.length; i++)
					{
						AGUIItem aguiItem = copiedItems[i];
						
						if(!(aguiItem instanceof TradeGUIItem))
							continue;
						
						StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
						staticGUIItem.setItemDescription(aguiItem.getItemDescription());
						staticGUIItem.setDisplayName(aguiItem.getDisplayName());
						// copiedItems is rewritten in place, so another paste from this menu sees
						// the converted entries.
						copiedItems[i] = staticGUIItem;
					}
					
					// Replaces the whole buy array of the selected page, then saves and reloads
					// all GUIs.
					selectedShop.getPage(selectedPageIndex).setItems(copiedItems, "buy");
					plugin.getGuiListService().saveGUI(selectedShop);
					plugin.getGuiListService().reloadGUIs();
					Utils.sendPlayerMessage(player, "Mirror.buy-shop-pasted");
					editPageSettings(player, oldShop, oldPage, oldPageIndex, shopListPage, pageListPage);
				}else if(MPPP_MIRROR_PASTE_SELL_PAGE.isSlot(slot))
				{
					// Sell target: trade and commands items are turned into static items.
					for(int i = 0; i < copiedItems.length; i++)
					{
						AGUIItem aguiItem = copiedItems[i];
						
						if(aguiItem instanceof TradeGUIItem)
						{
							StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
							staticGUIItem.setItemDescription(aguiItem.getItemDescription());
							staticGUIItem.setDisplayName(aguiItem.getDisplayName());
							copiedItems[i] = staticGUIItem;
						}else if(aguiItem instanceof CommandsGUIItem)
						{
							StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
							staticGUIItem.setItemDescription(aguiItem.getItemDescription());
							staticGUIItem.setDisplayName(aguiItem.getDisplayName());
							copiedItems[i] = staticGUIItem;
						}
					}
					
					selectedShop.getPage(selectedPageIndex).setItems(copiedItems, "sell");
					plugin.getGuiListService().saveGUI(selectedShop);
					plugin.getGuiListService().reloadGUIs();
					Utils.sendPlayerMessage(player, "Mirror.sell-shop-pasted");
					editPageSettings(player, oldShop, oldPage, oldPageIndex, shopListPage, pageListPage);
				}else if(MPPP_MIRROR_PASTE_TRADE_PAGE.isSlot(slot))
				{
					// Trade target: tradable and commands items are turned into static items.
					for(int i = 0; i < copiedItems.length; i++)
					{
						AGUIItem aguiItem = copiedItems[i];
						
						if((aguiItem instanceof TradableGUIItem) || (aguiItem instanceof CommandsGUIItem))
						{
							StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
							staticGUIItem.setItemDescription(aguiItem.getItemDescription());
							staticGUIItem.setDisplayName(aguiItem.getDisplayName());
							copiedItems[i] = staticGUIItem;
						}
					}
					
					selectedShop.getPage(selectedPageIndex).setItems(copiedItems, "trade");
					plugin.getGuiListService().saveGUI(selectedShop);
					plugin.getGuiListService().reloadGUIs();
					Utils.sendPlayerMessage(player, "Mirror.trade-shop-pasted");
					// After pasting, the editor returns to the source page's settings, not the
					// target's.
					editPageSettings(player, oldShop, oldPage, oldPageIndex, shopListPage, pageListPage);
				}
				return true;
			}
		});
	}
	/**
	 * Allows a player to change the settings of a static item.
	 * @param {@link Player} player The player who clicked the item.
	 * @param {@link TradeGUI} shop The shop to go back.
	 * @param {@link TradeGUIPage} page The page to go back.
	 * @param {@link int} pageIndex The page index to go back.
	 * @param {@link String} shopMode The string to understand what kind pf GUI we're working on.
	 * @param {@link StaticGUIItem} guiItem The item which has to change in the shop.
	 * @param {@link int} guiSlot The GUI slot which has to change in the shop.
	 */
	@SuppressWarnings("unused")
	private void editItemSettings_static(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, StaticGUIItem guiItem, int guiSlot)
	{
		// Five-row static item menu: type, name, description lines and the show-description
		// toggle.
		int amountRows = 5;
		ItemStack[] invContents = new ItemStack[amountRows*9];

		final InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK); BACK_ITEM.insert(invContents);
		// The current type, name and description are appended to copies of the button lore, so the
		// templates keep their original lore.
		this.ii_addToLore(IIS_EDIT_ITEM_TYPE, ChatColor.GRAY + "Current type: " + ChatColor.YELLOW + guiItem.getType(), BOTTOM).insert(invContents);
		this.ii_addToLore(ISS_EDIT_ITEM_NAME, ChatColor.GRAY + "Current name: " + ChatColor.YELLOW + guiItem.getDisplayName(), BOTTOM).insert(invContents);
		InventoryItem descriptionItem = ISS_EDIT_ITEM_DESCRIPTION;
		// Description lines are listed only when there are some; a null or empty description
		// leaves the button unchanged.
		if(guiItem.getItemDescription()!=null && !guiItem.getItemDescription().isEmpty())
		{
			descriptionItem = this.ii_addToLore(descriptionItem, ChatColor.GRAY + "Current descritpion: ", BOTTOM);
			for(String s : guiItem.getItemDescription())
				descriptionItem = this.ii_addToLore(descriptionItem, ChatColor.YELLOW + s, BOTTOM);
		}
		descriptionItem.insert(invContents);
		this.ii_updateSelectedIf(ISS_SHOW_ITEM_DESCRIPTION, guiItem.isShowDescription()).insert(invContents);

		plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener() 
		{
			@Override
			public void onClose(ItemStack[] contents) {}

			@Override
			public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod)
			{
				if(!clickedInGUI) return true;
				if(BACK_ITEM.isSlot(slot))
				{
					ShopEditService.this.editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode);
				}else if(ShopEditService.IIS_EDIT_ITEM_TYPE.isSlot(slot))
				{
					// The type, name and description editors all return to this menu for static
					// items.
					ShopEditService.this.editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				}else if (ShopEditService.ISS_EDIT_ITEM_NAME.isSlot(slot))
				{
					ShopEditService.this.editItemName(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				}else if (ShopEditService.ISS_SHOW_ITEM_DESCRIPTION.isSlot(slot))
				{
					// Flip, save and reopen, so the SELECTED mark follows the new value.
					guiItem.setShowDescription(!guiItem.isShowDescription());
					plugin.getGuiListService().saveGUI(shop);
					ShopEditService.this.editItemSettings_static(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				}else if(ShopEditService.ISS_EDIT_ITEM_DESCRIPTION.isSlot(slot))
				{
					// Opens the description list at its first page.
					ShopEditService.this.selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
				}
				return true;
			}
		});
	}




    /**
     * Six-row tradable item menu. Toggles flip a flag, save and reopen the menu; text settings go
     * through anvils that reopen it when done; locked buttons only send NEED_PREMIUM_MESSAGE.
     */
    private void editItemSettings_tradable(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, TradableGUIItem guiItem, int guiSlot) {
        int amountRows = 6;

        ItemStack[] invContents = new ItemStack[amountRows * 9];

        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);
        ii_addToLore(GENERAL_EDIT_ITEM_TYPE, ChatColor.GRAY + "Current type: " + ChatColor.YELLOW + guiItem.getType(), BOTTOM).insert(invContents);
        // ii_premium replaces the whole lore, so the permission line appended first does not show
        // on the locked button.
        ii_premium(ii_addToLore(IST_EDIT_ITEM_PERMISSION, ChatColor.GRAY + "Current permission: " + ChatColor.YELLOW + guiItem.getPermission(), BOTTOM)).insert(invContents);
        ii_updateSelectedIf(IST_TOGGLE_BROADCAST_MESSAGE, guiItem.isBroadcastMessageEnabled()).insert(invContents);
        IST_EDIT_BROADCAST_MESSAGE.insert(invContents);
        IST_EDIT_ITEM_VIEW.insert(invContents);
        // The price is shown through Utils.formatPrice.
        ii_addToLore(IST_EDIT_TRADE_PRICE, ChatColor.WHITE + "Current buy price: " + ChatColor.GREEN + Utils.formatPrice(guiItem.getTradePrice()), BOTTOM).insert(invContents);
        ii_updateSelectedIf(IST_TOGGLE_CUSTOM_INPUT, guiItem.isCustomInputEnabled()).insert(invContents);
        ii_updateSelectedIf(IST_TOGGLE_STACK_SALE, guiItem.isStackSaleEnabled()).insert(invContents);
        ii_updateSelectedIf(IST_TOGGLE_DROP_ON_FULL_INV, guiItem.isDropItemOnFullInventoryEnabled()).insert(invContents);
        ii_updateSelectedIf(IST_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER, guiItem.isSellAllWhenNotEnoughItemsEnabled()).insert(invContents);
        ii_premium(ii_updateSelectedIf(IST_TOGGLE_LOGGING, guiItem.isLoggingEnabled())).insert(invContents);
        ii_premium(ii_updateSelectedIf(IST_TOGGLE_DISCOUNT, guiItem.isDiscountEnabled())).insert(invContents);
        ii_premium(ii_addToLore(IST_EDIT_DISCOUNT_PERCENTAGE_PRICE, ChatColor.GRAY + "Current discount price: " + ChatColor.YELLOW + guiItem.getDiscountPrice(), BOTTOM)).insert(invContents);
        ii_premium(ii_addToLore(IST_EDIT_DISCOUNT_TIME, ChatColor.GRAY + "Current time: " + ChatColor.YELLOW + guiItem.getDiscountDurationSeconds() + "s", BOTTOM)).insert(invContents);
        // hasTradeLimit decides between the number and the word none. The reset time on the next
        // line works the same way with hasLimitResetSeconds.
        ii_addToLore(IST_EDIT_TRADE_LIMIT, ChatColor.GRAY + "Current trade limit: " + ChatColor.YELLOW + (guiItem.hasTradeLimit() ? guiItem.getTradeLimit() : "none"), BOTTOM).insert(invContents);
        ii_addToLore(IST_EDIT_LIMIT_TIME, ChatColor.GRAY + "Current reset time: " + ChatColor.YELLOW + (guiItem.hasLimitResetSeconds() ? guiItem.getLimitResetSeconds() + " seconds" : "none"), BOTTOM).insert(invContents);
        ii_premium(IST_EDIT_COMMANDS_ON_BUY).insert(invContents);
        ii_updateSelectedIf(IST_TOGGLE_CLOSE_AFTER_PURCHASE, guiItem.isCloseAfterPurchase()).insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI)
                    return true;

                // Each branch returns right after it is handled, so at most one setting changes
                // per click.
                if (BACK_ITEM.isSlot(slot)) {
                    editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode);

                    return true;
                }

                if (GENERAL_EDIT_ITEM_TYPE.isSlot(slot)) {
                    editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    return true;
                }

                if (IST_EDIT_ITEM_PERMISSION.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);

                    return true;
                }

                if (IST_TOGGLE_BROADCAST_MESSAGE.isSlot(slot)) {
                    guiItem.setBroadcastMessageEnabled(!guiItem.isBroadcastMessageEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    return true;
                }

                if (IST_EDIT_BROADCAST_MESSAGE.isSlot(slot)) {
                    // Holds the entered text; stays null when the input is closed without completing
                    final String[] response = new String[1];
                    // Seeded with the current message, with section signs turned back into & so
                    // existing colours can be edited as codes.
                    plugin.getTextInputService().openTextGUI(
                            player,
                            guiItem.getMessageToBroadcast().replace("\u00a7", "&")
                    ).onComplete((pl, text) -> {
                        response[0] = text;
                        return AnvilGUI.Response.close();
                    })
                    .onClose(pl -> {
                        if (response[0] == null) {
                            // Reopen the menu on the next tick, after the anvil has closed
                            Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                                @Override
                                public void run() {
                                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                                }
                            }, 1);

                            return;
                        }

                        // & codes are translated into colours when stored, while the confirmation
                        // message shows the raw input.
                        guiItem.setMessageToBroadcast(ChatColor.translateAlternateColorCodes('&', response[0]));
                        Utils.sendPlayerMessage(player, "Items.broadcast-message-changed", "%message", response[0]);
                        plugin.getGuiListService().saveGUI(shop);
                        editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    })
                    .open(player);

                    return true;
                }

                if (IST_EDIT_ITEM_VIEW.isSlot(slot)) {
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    return true;
                }

                if (IST_EDIT_TRADE_PRICE.isSlot(slot)) {
                    editItemPrice(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    return true;
                }

                if (IST_TOGGLE_CUSTOM_INPUT.isSlot(slot)) {
                    guiItem.setCustomInputEnabled(!guiItem.isCustomInputEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    return true;
                }

                if (IST_TOGGLE_STACK_SALE.isSlot(slot)) {
                    guiItem.setStackSaleEnabled(!guiItem.isStackSaleEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    return true;
                }

                if (IST_TOGGLE_DROP_ON_FULL_INV.isSlot(slot)) {
                    guiItem.setDropItemOnFullInventory(!guiItem.isDropItemOnFullInventoryEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    return true;
                }

                if (IST_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER.isSlot(slot)) {
                    guiItem.setSellAllWhenNotEnoughItems(!guiItem.isSellAllWhenNotEnoughItemsEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    return true;
                }

                if (IST_TOGGLE_LOGGING.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                }

                if (IST_TOGGLE_DISCOUNT.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                }

                if (IST_EDIT_DISCOUNT_PERCENTAGE_PRICE.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                }

                if (IST_EDIT_DISCOUNT_TIME.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                }

                if (IST_EDIT_TRADE_LIMIT.isSlot(slot)) {
                    final String[] response = new String[1];
                    // Seeded with the current limit as a number.
                    plugin.getTextInputService().openTextGUI(
                            player,
                            String.valueOf(guiItem.getTradeLimit())
                    ).onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            })
                            .onClose(pl -> {
                                if (response[0] == null) {
                                    Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                                        @Override
                                        public void run() {
                                            editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                                        }
                                    }, 1);

                                    return;
                                }

                                // -1 means no limit; invalid input also falls back to it
                                int limit = -1;

                                try {
                                    limit = Integer.parseInt(response[0]);

                                    // Anything below -1 is clamped; for example, -5 becomes -1. 0
                                    // and positive values are stored as entered.
                                    if (limit < -1) {
                                        limit = -1;
                                    }
                                } catch (NumberFormatException e) {

                                }

                                // Always stored, even after a parse failure, in which case the
                                // value is -1.
                                guiItem.setTradeLimit(limit);
                                plugin.getGuiListService().saveGUI(shop);
                                Utils.sendPlayerMessage(player, "Items.trade-limit-changed", "%limit%", String.valueOf(limit));
                                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                            })
                            .open(player);
                    return true;
                }

                if (IST_EDIT_LIMIT_TIME.isSlot(slot)) {
                    final String[] response = new String[1];
                    // Seeded with the current reset time in seconds. Utils.parseTime below decides
                    // which formats are accepted.
                    plugin.getTextInputService().openTextGUI(
                            player,
                            String.valueOf(guiItem.getLimitResetSeconds())
                            ).onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            })
                            .onClose(pl -> {
                                if (response[0] == null) {
                                    Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                                        @Override
                                        public void run() {
                                            editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                                        }
                                    }, 1);

                                    return;
                                }

                                int seconds = Utils.parseTime(response[0]);

                                // parseTime signals a bad format with -1: the player gets an
                                // error, the inventory is closed and no menu is reopened.
                                if (seconds == -1) {
                                    Utils.sendPlayerMessage(player, "Errors.invalid-time-format");
                                    player.closeInventory();
                                    return;
                                }

                                // Stored in seconds, the same value the confirmation message
                                // shows.
                                guiItem.setLimitResetSeconds(seconds);
                                Utils.sendPlayerMessage(player, "Items.trade-limit-time-changed", "%limit-time%", String.valueOf(seconds));
                                plugin.getGuiListService().saveGUI(shop);
                                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                            })
                            .open(player);
                    return true;
                }

                if (IST_EDIT_COMMANDS_ON_BUY.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                }

                if (IST_TOGGLE_CLOSE_AFTER_PURCHASE.isSlot(slot)) {
                    guiItem.setCloseAfterPurchase(!guiItem.isCloseAfterPurchase());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    return true;
                }

                return true;
            }
        });
    }









    







    /**
     * Six-row commands item menu, built like the tradable one, with run mode and command list
     * buttons in buy mode and a close-inventory toggle in BUY_AND_RUN mode.
     */
    private void editItemSettings_commands(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, CommandsGUIItem guiItem, int guiSlot) {
        int amountRows = 6;
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);

        ii_addToLore(GENERAL_EDIT_ITEM_TYPE, ChatColor.GRAY + "Current type: " + ChatColor.YELLOW + guiItem.getType(), BOTTOM).insert(invContents);

        ii_premium(ii_addToLore(ISC_EDIT_ITEM_PERMISSION, ChatColor.GRAY + "Current permission: " + ChatColor.YELLOW + guiItem.getPermission(), BOTTOM)).insert(invContents);

        ii_updateSelectedIf(ISC_TOGGLE_BROADCAST_MESSAGE, guiItem.isBroadcastMessageEnabled()).insert(invContents);
        ISC_EDIT_BROADCAST_MESSAGE.insert(invContents);

        ISC_EDIT_ITEM_VIEW.insert(invContents);

        ii_addToLore(ISC_EDIT_TRADE_PRICE, ChatColor.WHITE + "Current buy price: " + ChatColor.GREEN + Utils.formatPrice(guiItem.getTradePrice()), BOTTOM).insert(invContents);

        ii_updateSelectedIf(ISC_TOGGLE_CUSTOM_INPUT, guiItem.isCustomInputEnabled()).insert(invContents);

        ii_updateSelectedIf(ISC_TOGGLE_STACK_SALE, guiItem.isStackSaleEnabled()).insert(invContents);

        ii_updateSelectedIf(ISC_TOGGLE_DROP_ON_FULL_INV, guiItem.isDropItemOnFullInventoryEnabled()).insert(invContents);

        ii_updateSelectedIf(ISC_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER, guiItem.isSellAllWhenNotEnoughItemsEnabled()).insert(invContents);
        
        ii_premium(ii_updateSelectedIf(ISC_TOGGLE_LOGGING, guiItem.isLoggingEnabled())).insert(invContents);

        // The tradable discount template is used for this position; see its field comment.
        ii_premium(ii_updateSelectedIf(IST_TOGGLE_DISCOUNT, guiItem.isDiscountEnabled())).insert(invContents);

        ii_premium(ii_addToLore(ISC_EDIT_DISCOUNT_PERCENTAGE_PRICE, ChatColor.GRAY + "Current discount price: " + ChatColor.YELLOW + guiItem.getDiscountPrice(), BOTTOM)).insert(invContents);

        ii_premium(ii_addToLore(ISC_EDIT_DISCOUNT_TIME, ChatColor.GRAY + "Current time: " + ChatColor.YELLOW + guiItem.getDiscountDurationSeconds()+"s", BOTTOM)).insert(invContents);

        ii_addToLore(ISC_EDIT_TRADE_LIMIT, ChatColor.GRAY + "Current trade limit: " + ChatColor.YELLOW + (guiItem.hasTradeLimit() ? guiItem.getTradeLimit() : "none"), BOTTOM).insert(invContents);

        ii_addToLore(ISC_EDIT_LIMIT_TIME, ChatColor.GRAY + "Current reset time: " + ChatColor.YELLOW + (guiItem.hasLimitResetSeconds() ? guiItem.getLimitResetSeconds() + " seconds" : "none"), BOTTOM).insert(invContents);

        // The run mode and command list appear only in buy mode.
        if(shopMode.equals("buy")) {
            if(guiItem.getRunMode() == RunMode.BUY_AND_RUN) ISC_EDIT_COMMANDS_RUNMODE_RUN.insert(invContents);
            else if(guiItem.getRunMode() == RunMode.BUY_AND_KEEP) ISC_EDIT_COMMANDS_RUNMODE_KEEP.insert(invContents);
            // The command count is appended to a copy of the lore.
            ii_addToLore(ISC_EDIT_COMMANDS_COMMANDS, ChatColor.WHITE + "Command amount: " + ChatColor.GREEN + guiItem.getCommands().size(), BOTTOM).insert(invContents);
        }

        // This check does not look at the mode, so the close-inventory toggle can show outside buy
        // mode too.
        if(guiItem.getRunMode() == RunMode.BUY_AND_RUN) {
            ii_updateSelectedIf(ISC_TOGGLE_CLOSE_INVENTORY, guiItem.isCloseInventoryEnabled()).insert(invContents);
        }
 
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener(){

            @Override
            public void onClose(ItemStack[] contents) {}

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if(!clickedInGUI) return true;

                //Back
                if(BACK_ITEM.isSlot(slot)) {
                    editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode);
                }
                //Change Item type
                else if(GENERAL_EDIT_ITEM_TYPE.isSlot(slot)) {
                    editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                //Change item permission
                else if(ISC_EDIT_ITEM_PERMISSION.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                }

                else if(ISC_TOGGLE_BROADCAST_MESSAGE.isSlot(slot)) {
                    guiItem.setBroadcastMessageEnabled(!guiItem.isBroadcastMessageEnabled());

                    plugin.getGuiListService().saveGUI(shop);

                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }
                else if(ISC_EDIT_BROADCAST_MESSAGE.isSlot(slot)) {

                    String[] response = new String[1];
                    // Seeded with the current message, with section signs turned back into &.
                    plugin.getTextInputService().openTextGUI(player, guiItem.getMessageToBroadcast().replace("\u00a7", "&")).onComplete((pl, text) -> {
                        response[0] = text;
                        return AnvilGUI.Response.close();
                    }).onClose(pl -> {
                        if(response[0] == null) {
                            Bukkit.getScheduler().runTaskLater(plugin, new Runnable(){ 
                                @Override
                                public void run() {
                                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                                }
                            }, 1);
                            return;
                        }

                        guiItem.setMessageToBroadcast(ChatColor.translateAlternateColorCodes('&', response[0]));

                        Utils.sendPlayerMessage(player, "Items.broadcast-message-changed", "%message", response[0]);

                        plugin.getGuiListService().saveGUI(shop);

                        editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    }).open(player);
                }

                //Change Item trade price
                else if(ISC_EDIT_TRADE_PRICE.isSlot(slot)) {
                    // editItemPrice handles commands items through its non-tradable branches and
                    // returns to this menu.
                    editItemPrice(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                //Change Item view
                else if(ISC_EDIT_ITEM_VIEW.isSlot(slot)) {
                    editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else if(ISC_TOGGLE_CUSTOM_INPUT.isSlot(slot)) {
                    guiItem.setCustomInput(!guiItem.isCustomInputEnabled());

                    plugin.getGuiListService().saveGUI(shop);

                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else if(ISC_TOGGLE_STACK_SALE.isSlot(slot)) {
                    guiItem.setStackSale(!guiItem.isStackSaleEnabled());

                    plugin.getGuiListService().saveGUI(shop);

                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else if(ISC_TOGGLE_DROP_ON_FULL_INV.isSlot(slot)) {
                    guiItem.setDropItemOnFullInventory(!guiItem.isDropItemOnFullInventoryEnabled());

                    plugin.getGuiListService().saveGUI(shop);

                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else if(ISC_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER.isSlot(slot)) {
                    guiItem.setSellAllWhenNotEnoughItems(!guiItem.isSellAllWhenNotEnoughItemsEnabled());

                    plugin.getGuiListService().saveGUI(shop);

                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }
                else if(ISC_TOGGLE_LOGGING.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                }

                else if(ISC_TOGGLE_DISCOUNT.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                }

                else if(ISC_EDIT_DISCOUNT_PERCENTAGE_PRICE.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                }

                else if(ISC_EDIT_DISCOUNT_TIME.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                }

                else if(ISC_EDIT_TRADE_LIMIT.isSlot(slot)) {
                    String[] response = new String[1];
                    // Seeded with a fixed example value, not the item's current limit.
                    plugin.getTextInputService().openTextGUI(player, "5").onComplete((pl, text) -> {
                        response[0] = text;
                        return AnvilGUI.Response.close();
                    }).onClose(pl -> {
                        if(response[0] == null) {
                            Bukkit.getScheduler().runTaskLater(plugin, new Runnable(){ 
                                @Override
                                public void run() {
                                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                                }
                            }, 1);
                            return;
                        }

                        // Same parsing as the tradable limit: unparsable input and values below -1
                        // both end up as -1.
                        int limit = -1;

                        try {
                            limit = Integer.parseInt(response[0]);

                            if(limit < -1) limit = -1;
                        }
                        catch(NumberFormatException exception) {}

                        guiItem.setTradeLimit(limit);

                        Utils.sendPlayerMessage(player, "Items.trade-limit-changed", "%limit%", limit+"");

                        plugin.getGuiListService().saveGUI(shop);

                        editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    }).open(player);
                }

                else if(ISC_EDIT_LIMIT_TIME.isSlot(slot)) {
                    String[] response = new String[1];
                    // Seeded with a fixed example duration for Utils.parseTime.
                    plugin.getTextInputService().openTextGUI(player, "8h").onComplete((pl, text) -> {
                        response[0] = text;
                        return AnvilGUI.Response.close();
                    }).onClose(pl -> {
                        if(response[0] == null) {
                            Bukkit.getScheduler().runTaskLater(plugin, new Runnable(){ 
                                @Override
                                public void run() {
                                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                                }
                            }, 1);
                            return;
                        }

                        int seconds = Utils.parseTime(response[0]);
                
                        // On a bad format the player is told, the inventory is closed and nothing
                        // is stored.
                        if(seconds == -1) {
                            Utils.sendPlayerMessage(player, "Errors.invalid-time-format");
                            player.closeInventory();
                            return;
                        }

                        guiItem.setLimitResetSeconds(seconds);

                        plugin.getGuiListService().saveGUI(shop);
                
                        editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    }).open(player);
                }

                else if(ISC_EDIT_COMMANDS_RUNMODE_RUN.isSlot(slot)) {
                    // Flips between BUY_AND_RUN and BUY_AND_KEEP; any other mode stays as it is,
                    // and the shop is saved either way.
                    RunMode currRunMode = guiItem.getRunMode();

                    if(currRunMode == RunMode.BUY_AND_RUN) guiItem.setRunMode(RunMode.BUY_AND_KEEP);
                    else if(currRunMode == RunMode.BUY_AND_KEEP) guiItem.setRunMode(RunMode.BUY_AND_RUN);

                    plugin.getGuiListService().saveGUI(shop);

                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else if(ISC_EDIT_COMMANDS_COMMANDS.isSlot(slot)) {
                    // Opens the command list at page 0, which here only sends
                    // NEED_PREMIUM_MESSAGE.
                    selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                }

                else if(ISC_TOGGLE_CLOSE_INVENTORY.isSlot(slot)) {
                    // Flip, save and reopen.
                    guiItem.setCloseInventory(!guiItem.isCloseInventoryEnabled());

                    plugin.getGuiListService().saveGUI(shop);

                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                return true;
            }
        });
    }







	// Opens the settings menu of a trade item and handles the clicks made in it.
	private void editItemSettings_trade(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, TradeGUIItem guiItem, int guiSlot) {
		// Six-row trade item menu: the tradable-style toggles, trade price, obtainable and needed
		// item lists, view, limit and reset time.
		int amountRows = 6;

		ItemStack[] invContents = new ItemStack[9 * amountRows];

		InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
		BACK_ITEM.insert(invContents);

		ii_addToLore(GENERAL_EDIT_ITEM_TYPE, ChatColor.GRAY + "Current type: " + ChatColor.YELLOW + guiItem.getType(), BOTTOM).insert(invContents);

		ii_premium(ii_addToLore(ISTR_EDIT_ITEM_PERMISSION, ChatColor.GRAY + "Current permission: " + ChatColor.YELLOW + guiItem.getPermission(), BOTTOM)).insert(invContents);
		ii_updateSelectedIf(ISTR_TOGGLE_BROADCAST_MESSAGE, guiItem.isBroadcastMessageEnabled()).insert(invContents);
		ISTR_EDIT_BROADCAST_MESSAGE.insert(invContents);

		ii_updateSelectedIf(ISTR_TOGGLE_DROP_ON_FULL_INV, guiItem.isDropItemOnFullInventoryEnabled()).insert(invContents);
		ii_updateSelectedIf(ISTR_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER, guiItem.isSellAllWhenNotEnoughItemsEnabled()).insert(invContents);

		ii_premium(ii_updateSelectedIf(ISTR_TOGGLE_LOGGING, guiItem.isLoggingEnabled())).insert(invContents);

		ii_addToLore(ISTR_EDIT_TRADE_PRICE, ChatColor.WHITE + "Current trade price: " + ChatColor.GREEN + Utils.formatPrice(guiItem.getTradePrice()), BOTTOM).insert(invContents);
		// The obtainable and needed buttons list one lore line per non-null stored stack, named
		// through Utils.getItemName; a null array lists nothing under the header.
		InventoryItem obtainableItems = ii_addToLore(ISTR_EDIT_OBTAINABLE_ITEMS, ChatColor.WHITE + "Current obtainable items: ", BOTTOM);
		if (guiItem.getObtainableItems() != null) {
			for (ItemStack is : guiItem.getObtainableItems()) {
				if (is != null) {
					obtainableItems = ii_addToLore(obtainableItems, ChatColor.GREEN + Utils.getItemName(is), BOTTOM);
				}
			}
		}
		obtainableItems.insert(invContents);
		InventoryItem neededItems = ii_addToLore(ISTR_EDIT_NEEDED_ITEMS, ChatColor.WHITE + "Current needed items: ", BOTTOM);
		if (guiItem.getNeededItems() != null) {
			for (ItemStack is : guiItem.getNeededItems()) {
				if (is != null) {
					neededItems = ii_addToLore(neededItems, ChatColor.GREEN + Utils.getItemName(is), BOTTOM);
				}
			}
		}
		neededItems.insert(invContents);

		ISTR_EDIT_ITEM_VIEW.insert(invContents);

		ii_addToLore(ISTR_EDIT_TRADE_LIMIT, ChatColor.WHITE + "Current trade limit: " + ChatColor.GREEN + (guiItem.hasTradeLimit() ? guiItem.getTradeLimit() : "none"), BOTTOM).insert(invContents);
		ii_addToLore(ISTR_EDIT_TRADE_LIMIT_RESET, ChatColor.WHITE + "Current reset time: " + ChatColor.GREEN + (guiItem.hasLimitResetSeconds() ? guiItem.getLimitResetSeconds() + " seconds" : "none"), BOTTOM).insert(invContents);
		ii_premium(ISTR_EDIT_COMMANDS_ON_BUY).insert(invContents);

		ii_updateSelectedIf(ISTR_TOGGLE_CLOSE_AFTER_PURCHASE, guiItem.isCloseAfterPurchase()).insert(invContents);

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
					editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode);
				} else if (GENERAL_EDIT_ITEM_TYPE.isSlot(slot)) {
					editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ISTR_EDIT_ITEM_PERMISSION.isSlot(slot)) {
					player.sendMessage(NEED_PREMIUM_MESSAGE);
				} else if (ISTR_TOGGLE_BROADCAST_MESSAGE.isSlot(slot)) {
					guiItem.setBroadcastMessageEnabled(!guiItem.isBroadcastMessageEnabled());
					plugin.getGuiListService().saveGUI(shop);
					editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ISTR_EDIT_BROADCAST_MESSAGE.isSlot(slot)) {
					final String[] response = new String[1];
					// Seeded with a fixed placeholder, not the current message.
					plugin.getTextInputService().openTextGUI(player, "messageHere")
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
								// & codes become colours when stored.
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
					// The trade price has its own editor, editTradePrice, which returns to this
					// menu.
					editTradePrice(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ISTR_EDIT_OBTAINABLE_ITEMS.isSlot(slot)) {
					// The mode string picks which stored array editTradeItems shows and writes
					// back.
					editTradeItems(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, "obtainable");
				} else if (ISTR_EDIT_NEEDED_ITEMS.isSlot(slot)) {
					editTradeItems(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, "needed");
				} else if (ISTR_EDIT_TRADE_LIMIT.isSlot(slot)) {
					final String[] response = new String[1];
					// Seeded with a fixed example number, not the current limit.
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
								// Parsed like the other limits: values below -1 clamp to -1, and
								// unparsable input stays -1.
								try {
									limit = Integer.parseInt(response[0]);
									if (limit < -1) {
										limit = -1;
									}
								} catch (NumberFormatException e) {
								}
								guiItem.setTradeLimit(limit);
								plugin.getGuiListService().saveGUI(shop);
								Utils.sendPlayerMessage(player, "Items.trade-limit-changed", "%limit%", String.valueOf(limit));
								editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
							}).open(player);
				} else if (ISTR_EDIT_TRADE_LIMIT_RESET.isSlot(slot)) {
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
								// parseTime returns -1 for a bad format, which ends here with the
								// inventory closed.
								int seconds = Utils.parseTime(response[0]);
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







    /**
     * Three-row menu for switching an item's class. The offered types depend on the mode: static
     * in all modes, tradable in buy and sell, commands (locked) in buy, and trade in any other
     * mode. The current type is marked SELECTED.
     */
    private void editItemType(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage,
            final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot) {
        final int amountRows = 3;
        final ItemStack[] invContents = new ItemStack[amountRows * 9];

        final InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);

        BACK_ITEM.insert(invContents);
        // Static is offered in every mode.
        ii_updateSelectedIf(TYPE_STATIC, guiItem instanceof StaticGUIItem).insert(invContents);
        if (shopMode.equals("buy")) {
            ii_updateSelectedIf(TYPE_TRADEABLE, guiItem instanceof TradableGUIItem).insert(invContents);
            ii_updateSelectedIf(ii_premium(TYPE_COMMANDS), guiItem instanceof CommandsGUIItem).insert(invContents);
        } else if (shopMode.equals("sell")) {
            ii_updateSelectedIf(TYPE_TRADEABLE, guiItem instanceof TradableGUIItem).insert(invContents);
        } else {
            ii_updateSelectedIf(TYPE_TRADE, guiItem instanceof TradeGUIItem).insert(invContents);
        }

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item type", new DtlCustomInventoryListener() {

            @Override
            public void onClose(final ItemStack[] contents) {
            }

            @Override
            public boolean onClick(final ItemStack item, final int slot, final boolean clickedInGUI, final ClickMethod clickMethod) {
                if (!clickedInGUI) {
                    return true;
                }

                if (BACK_ITEM.isSlot(slot)) {
                    // Back opens the settings menu of the item's current class. A commands item
                    // matches no branch, so back does nothing for it.
                    if (guiItem instanceof StaticGUIItem) {
                        editItemSettings_static(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (StaticGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradableGUIItem) {
                        editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem,
                                guiSlot);
                    } else if (guiItem instanceof TradeGUIItem) {
                        editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradeGUIItem) guiItem, guiSlot);
                    }
                } else if (TYPE_STATIC.isSlot(slot)) {
                    // Static item
                    if (!plugin.getPermissions().hasPermission(player, "inventories.items.static")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    // The old description is carried over, or an empty list when the item has
                    // none.
                    final List<String> oldDescription;
                    if (guiItem.getItemDescription() != null) {
                        oldDescription = guiItem.getItemDescription();
                    } else {
                        oldDescription = new ArrayList<>();
                    }

                    // Clicking the type the item already has changes nothing. A conversion keeps
                    // only the main stack and description; every other setting of the old item is
                    // dropped.
                    if (!(guiItem instanceof StaticGUIItem)) {
                        final StaticGUIItem newItem = StaticGUIItem.createNew(plugin, guiItem.getMainItem());
                        newItem.setItemDescription(oldDescription);
                        // The new item is written into the shop's page array at the same slot, the
                        // shop is saved, and the menu reopens for the new item so the SELECTED
                        // mark moves.
                        shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;
                        plugin.getGuiListService().saveGUI(shop);
                        editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, newItem, guiSlot);
                    }

                } else if (TYPE_TRADEABLE.isSlot(slot) && !shopMode.equals("trade")) {
                    // Tradeable item; in a trade GUI this slot holds the trade item instead
                    if (!plugin.getPermissions().hasPermission(player, "inventories.items.tradable")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    final List<String> oldDescription;
                    if (guiItem.getItemDescription() != null) {
                        oldDescription = guiItem.getItemDescription();
                    } else {
                        oldDescription = new ArrayList<>();
                    }

                    if (!(guiItem instanceof TradableGUIItem)) {
                        // Tradable and trade items are created with the page they belong to.
                        final TradableGUIItem newItem = TradableGUIItem.createNew(plugin, shop.getPage(pageIndex), guiItem.getMainItem());
                        newItem.setItemDescription(oldDescription);
                        shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;
                        plugin.getGuiListService().saveGUI(shop);
                        editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, newItem, guiSlot);
                    }
                } else if (TYPE_COMMANDS.isSlot(slot)) {
                    // Commands items cannot be chosen here; the button is drawn locked in buy
                    // mode.
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                } else if (TYPE_TRADE.isSlot(slot)) {

                    // Trade item
                    if (!plugin.getPermissions().hasPermission(player, "inventories.items.trade")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    final List<String> oldDescription;
                    if (guiItem.getItemDescription() != null) {
                        oldDescription = guiItem.getItemDescription();
                    } else {
                        oldDescription = new ArrayList<>();
                    }

                    if (!(guiItem instanceof TradeGUIItem)) {
                        final TradeGUIItem newItem = TradeGUIItem.createNew(plugin, shop.getPage(pageIndex), guiItem.getMainItem());
                        newItem.setItemDescription(oldDescription);
                        shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;
                        plugin.getGuiListService().saveGUI(shop);
                        editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, newItem, guiSlot);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Renames an item through an anvil seeded with its current name, or a placeholder when the
     * name is empty, with each U+FFFD turned back into &. Both outcomes return to the item's
     * settings menu, chosen by class.
     */
    private void editItemName(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage,
            final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot) {
        final String[] response = new String[1];
        plugin.getTextInputService()
                .openTextGUI(player, guiItem.getDisplayName().isEmpty() ? "customName" : guiItem.getDisplayName().replace("\ufffd", "&"))//
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })//
                .onClose(pl -> {
                    if (response[0] == null) {
                        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {

                            @Override
                            public void run() {
                                // A commands item matches none of these branches, so no menu
                                // reopens for it.
                                if (guiItem instanceof StaticGUIItem) {
                                    editItemSettings_static(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (StaticGUIItem) guiItem,
                                            guiSlot);
                                } else if (guiItem instanceof TradableGUIItem) {
                                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem,
                                            guiSlot);
                                } else if (guiItem instanceof TradeGUIItem) {
                                    editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradeGUIItem) guiItem,
                                            guiSlot);
                                }
                            }
                        }, 1L);
                        return;
                    }

                    // & codes are translated when stored, while the message shows the raw input.
                    guiItem.setDisplayName(ChatColor.translateAlternateColorCodes('&', response[0]));
                    Utils.sendPlayerMessage(player, "Items.item-name-changed", "%name%", response[0]);
                    plugin.getGuiListService().saveGUI(shop);

                    if (guiItem instanceof StaticGUIItem) {
                        editItemSettings_static(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (StaticGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradableGUIItem) {
                        editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradeGUIItem) {
                        editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradeGUIItem) guiItem, guiSlot);
                    }
                })//
                .open(player);
    }

    /**
     * Paginated list of an item's description lines, 27 per menu page, one name tag per line. A
     * right click deletes a line after confirmation; other clicks on a line edit it through an
     * anvil. Back returns to the static item menu.
     */
    private void selectItemDescription(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage,
            final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot, final int linePageIndex) {
        final int amountRows = 4;
        // Three rows of lines, 27 per page.
        final int DESC_PER_PAGE = 3 * 9;
        final ItemStack[] invContents = new ItemStack[amountRows * 9];

        final InventoryItem PAGE_SELECT_BACK = Utils.generateUtilButton(amountRows, PREVIOUS);
        final InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        final InventoryItem PAGE_SELECT_NEXT = Utils.generateUtilButton(amountRows, NEXT);

        BACK_ITEM.insert(invContents);
        SID_ADD_DESCRIPTION.insert(invContents);

        final List<String> itemDescription = guiItem.getItemDescription();
        final Map<Integer, String> descriptionInSlots = new HashMap<>();
        boolean lastPageReached = false;

        // Unlike the shop and page lists, this loop does not stop at the end of the description;
        // every slot after the last line is just left empty.
        for (int slot = 0; slot < DESC_PER_PAGE; slot++) {
            final int lineIndex = slot + linePageIndex * DESC_PER_PAGE;
            if (lineIndex >= itemDescription.size()) {
                lastPageReached = true;
            } else {
                final String line = itemDescription.get(lineIndex);
                final ItemStack is = Utils.createItem(Material.NAME_TAG, (lineIndex % 64) + 1, 0, "Line " + ((lineIndex % 64) + 1), ChatColor.AQUA + line,
                        "&c&oYou can right click", "&c&oto remove this line");

                // Records the text shown in each slot; clicks are resolved by slot through this
                // map.
                descriptionInSlots.put(slot, line);
                invContents[slot] = is;
            }
        }
        // The page is the last one if it has at least one empty line slot
        final boolean lastPage = lastPageReached;

        // Navigation appears only when there are more than 27 lines, by the same rules as the shop
        // list.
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

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change description line", new DtlCustomInventoryListener() {

            @Override
            public void onClose(final ItemStack[] contents) {
            }

            @Override
            public boolean onClick(final ItemStack item, final int slot, final boolean clickedInGUI, final ClickMethod clickMethod) {
                if (!clickedInGUI) {
                    return true;
                }

                if (BACK_ITEM.isSlot(slot)) {
                    // Back casts to StaticGUIItem, so this list opens the static item menu;
                    // selectItemDescription_general serves the other item types.
                    editItemSettings_static(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (StaticGUIItem) guiItem, guiSlot);
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    if (linePageIndex > 0) {
                        selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex - 1);
                    }
                } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                    if (!lastPage) {
                        selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex + 1);
                    }
                } else if (SID_ADD_DESCRIPTION.isSlot(slot)) {
                    addDescriptionLine(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                } else {
                    final String descriptionLine = descriptionInSlots.get(slot);
                    // Slots without a line do nothing.
                    if (descriptionLine == null) {
                        return true;
                    }
                    if (clickMethod.equals(ClickMethod.RIGHT)) {
                        // Delete line
                        final int lineIndex = linePageIndex * DESC_PER_PAGE + slot;
                        final ItemStack[] invContents = Utils.getConfirmationInventory(5);
                        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Are you sure?", new DtlCustomInventoryListener() {

                            @Override
                            public void onClose(final ItemStack[] contents) {
                            }

                            @Override
                            public boolean onClick(final ItemStack item, final int slot, final boolean clickedInGUI, final ClickMethod clickMethod) {
                                if (!clickedInGUI) {
                                    return true;
                                }
                                if (YES.isSimilar(item)) {
                                    // Removes by index, so with duplicate lines the clicked copy is
                                    // the one removed.
                                    guiItem.getItemDescription().remove(lineIndex);
                                    plugin.getGuiListService().saveGUI(shop);
                                    Utils.sendPlayerMessage(player, "Items.description-deleted", "%line%", descriptionLine);

                                    selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot,
                                            linePageIndex);
                                } else if (NO.isSimilar(item)) {
                                    selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot,
                                            linePageIndex);
                                }
                                return true;
                            }
                        });
                    } else if (slot >= 0 && slot < guiItem.getItemDescription().size()) {
                        if (!item.getType().equals(Material.NAME_TAG)) {
                            return true;
                        }
                        final String lineDescription = descriptionInSlots.get(slot);
                        if (lineDescription == null) {
                            throw new IllegalStateException("Couldn't find line with text '" + ChatColor.AQUA + lineDescription + ChatColor.RED
                                    + "' after a player selected it!");
                        }
                        // The list closes before the anvil opens.
                        player.closeInventory();
                        final String[] response = new String[1];
                        plugin.getTextInputService().openTextGUI(player, descriptionLine).onComplete((pl, text) -> {
                            response[0] = text;
                            return AnvilGUI.Response.close();
                        }).onClose(pl -> {
                            if (response[0] == null) {
                                Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {

                                    @Override
                                    public void run() {
                                        selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot,
                                                linePageIndex);
                                    }
                                }, 1L);
                                return;
                            }

                            // Written back at the page offset plus the slot, the same index as the
                            // clicked line.
                            guiItem.getItemDescription().set(linePageIndex * DESC_PER_PAGE + slot, response[0]);
                            Utils.sendPlayerMessage(player, "Items.description-changed", "%line%", response[0]);
                            plugin.getGuiListService().saveGUI(shop);
                            player.closeInventory();
                            selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                        }).open(player);

                    }
                }
                return true;
            }
        });
    }

    /**
     * Appends a line entered in an anvil seeded with a placeholder, then reopens the list at the
     * same menu page.
     */
    private void addDescriptionLine(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage,
            final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot, final int linePageIndex) {
        final String[] response = new String[1];

        plugin.getTextInputService().openTextGUI(player, "new line").onComplete((pl, text) -> {
            response[0] = text;
            return AnvilGUI.Response.close();
        }).onClose(pl -> {
            if (response[0] == null) {
                Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {

                    @Override
                    public void run() {
                        selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                    }
                }, 1L);
                return;
            }

            final List<String> itemDesc = guiItem.getItemDescription();
            // Adds to the end of the item's list and hands the same list back through
            // setItemDescription.
            itemDesc.add(response[0]);
            guiItem.setItemDescription(itemDesc);
            plugin.getGuiListService().saveGUI(shop);
            Utils.sendPlayerMessage(player, "Items.description-added", "%line%", response[0]);
            selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
        }).open(player);
    }

    /**
     * Anvil seeded with lineToEdit. The completed input is written into the description and saved,
     * and the list at linePageIndex reopens.
     */
    private void editItemDescription(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage,
            final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot, final int linePageIndex, final String lineToEdit) {
        final String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, lineToEdit)//
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })//
                .onClose(pl -> {
                    if (response[0] == null) {
                        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {

                            @Override
                            public void run() {
                                selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot,
                                        linePageIndex);
                            }
                        }, 1L);
                        return;
                    }

                    guiItem.getItemDescription().set(linePageIndex, response[0]);
                    Utils.sendPlayerMessage(player, "Items.description-changed", "%line%", response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                }).open(player);
    }


	// Updates item price
	private void editItemPrice(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot) {
		// Asks for a new price for a tradable or commands item. The anvil starts with the current
		// price of whichever it is.
		String[] response = new String[1];

		plugin.getTextInputService().openTextGUI(player, guiItem instanceof TradableGUIItem? String.valueOf(((TradableGUIItem) guiItem).getTradePrice()): String.valueOf(((CommandsGUIItem) guiItem).getTradePrice()))
			.onComplete((pl, text) -> {
				response[0] = text;
				return AnvilGUI.Response.close();
			})
			.onClose((pl) -> {
				if (response[0] == null) {
					Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
						@Override
						public void run() {
							if (guiItem instanceof TradableGUIItem) editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
							else editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
						}
					}, 1);
					return;
				}

				String priceText = response[0];
				// A comma is accepted as the decimal separator, so 12,5 parses as 12.5. Negative
				// prices are refused with a message and the menu reopens.
				priceText = priceText.replace(",", ".");

				double newPrice;
				try {
					newPrice = Double.parseDouble(priceText);
					if (newPrice < 0) {
						Utils.sendPlayerMessage(player, "Errors.negative-price");

						if (guiItem instanceof TradableGUIItem) editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
						else editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);

						return;
					}
				} catch (NumberFormatException e) {
					// Unparsable input is reported to the player with the raw text, the stack
					// trace goes to the console, and the menu reopens.
					Utils.sendPlayerMessage(player, "Errors.invalid-price", "%input%", response[0]);
					e.printStackTrace();

					if (guiItem instanceof TradableGUIItem) editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
					else editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);

					return;
				}

				// Any item that is not tradable is treated as a commands item here.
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

	private void editCommandsOnBuyOrSellOrTrade_selectCommand(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode,
															  AGUIItem guiItem, int guiSlot, int commandsPageIndex) {
		player.closeInventory();
	}

	private void editCommandsOnBuyOrSellOrTrade_editCommand(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode,
															AGUIItem guiItem, int guiSlot, int commandsPageIndex, ItemCommand itemCmd) {
		player.closeInventory();
	}




	// Edit item view
	private void editTradableItemView(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode,
									  TradableGUIItem guiItem, int guiSlot) {
		// Six-row view menu for a tradable item: name, description, which parts of the lore are
		// shown, and a preview of the result.
		int amountRows = 6;
		ItemStack[] invContents = new ItemStack[amountRows*9];
		InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);

		BACK_ITEM.insert(invContents);

		// Edit name
		ii_addToLore(ETIV_EDIT_ITEM_NAME, ChatColor.GRAY + "Current name: " + ChatColor.YELLOW + guiItem.getDisplayName(), BOTTOM).insert(invContents);

		// Edit description
		InventoryItem descriptionItem = ETIV_EDIT_ITEM_DESCRIPTION;
		if (guiItem.getItemDescription() != null && !guiItem.getItemDescription().isEmpty()) {
			descriptionItem = ii_addToLore(descriptionItem, ChatColor.GRAY + "Current descritpion: ", BOTTOM);
			for (String s : guiItem.getItemDescription()) {
				descriptionItem = ii_addToLore(descriptionItem, ChatColor.YELLOW + s, BOTTOM);
			}
		}
		descriptionItem.insert(invContents);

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

		// The preview uses the main item's type and amount, the display name and the lore that
		// getCustomLore gives for this player and mode. The click handler never tests its slot.
		ItemStack mainItemCopy = guiItem.getMainItem().clone();
		List<String> lore = guiItem.getCustomLore(player, shop, shopMode, false);
		ETIV_PREVIEW_ITEM = new InventoryItem(1, 2, Utils.createItem(mainItemCopy.getType(), mainItemCopy.getAmount(), 0, guiItem.getDisplayName(), lore));
		ETIV_PREVIEW_ITEM.insert(invContents);

		plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item view", new DtlCustomInventoryListener() {
			@Override
			public void onClose(ItemStack[] contents) {

			}

			@Override
			public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
				if (!clickedInGUI) return true;

				if (BACK_ITEM.isSlot(slot)) {
					editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				} else if (ETIV_EDIT_ITEM_NAME.isSlot(slot)) {
					String[] response = new String[1];

					// Anvil seeded with the name, or a placeholder if it is empty, with U+FFFD
					// turned back into &.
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

							guiItem.setDisplayName(ChatColor.translateAlternateColorCodes('&', response[0]));
							Utils.sendPlayerMessage(player, "Items.item-name-changed", "%name%", response[0]);
							plugin.getGuiListService().saveGUI(shop);
							editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
						})
						.open(player);
				} else if (ETIV_EDIT_ITEM_DESCRIPTION.isSlot(slot)) {
					// The general description list is used here, and its back button returns to
					// this view.
					selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
				} else if (ETIV_TOGGLE_SHOW_DESCRIPTION.isSlot(slot)) {
					// Each toggle below flips one show flag, saves and reopens the view so the
					// preview updates.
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
				return true;
			}
		});
	}

	/**
	 * Only sends NEED_PREMIUM_MESSAGE.
	 */
	private void editItemPermission(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode,
									AGUIItem guiItem, int guiSlot) {
		player.sendMessage(NEED_PREMIUM_MESSAGE);
	}





    //Lists the description lines of any GUI item type
    private void selectItemDescription_general(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int linePageIndex) {
        // Description line list for any item type, 27 lines per page. Back returns to the item's
        // view menu by class; a right click deletes a line after confirmation; other clicks edit
        // the line at its index.
        final int amountRows = 4;
        // 4 * 9 - 9 = 27 line slots.
        final int DESC_PER_PAGE = amountRows *9-9;
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        InventoryItem PAGE_SELECT_BACK = generateUtilButton(amountRows,PREVIOUS);
        InventoryItem BACK_ITEM = generateUtilButton(amountRows,BACK);
        InventoryItem PAGE_SELECT_NEXT = generateUtilButton(amountRows, NEXT);

        //Build GUI items
        BACK_ITEM.insert(invContents);
        SID_ADD_DESCRIPTION.insert(invContents);

        List<String> itemDescription = guiItem.getItemDescription();

        //Fill GUI with item description lines
        Map<Integer, String> descriptionInSlots = new HashMap<>();

        boolean lastPageReached = false;
        // Stops at the first index past the end, which marks the last menu page.
        for (int slot = 0; slot < DESC_PER_PAGE; slot ++) {
            int lineIndex = slot + (linePageIndex * DESC_PER_PAGE);

            if (lineIndex >= itemDescription.size()) {
                //All lines have been printed
                lastPageReached = true;
                break;
            }

            String line = itemDescription.get(lineIndex);

            ItemStack is = Utils.createItem(Material.NAME_TAG, (lineIndex % 64) + 1, 0, "Line " + ((lineIndex % 64) + 1), ChatColor.AQUA + line, "&c&oYou can right click", "&c&oto remove this line");

            //Save this slot for later
            descriptionInSlots.put(slot, line);

            invContents[slot] = is;
        }
        boolean lastPage = lastPageReached;

        //Buttons to switch between displayed lines
        if (itemDescription.size() > DESC_PER_PAGE) {
            if (lastPage) {
                //Last page
                PAGE_SELECT_BACK.insert(invContents);
            } else if (linePageIndex == 0) {
                //First page
                PAGE_SELECT_NEXT.insert(invContents);
            } else {
                //Intermediate page
                PAGE_SELECT_BACK.insert(invContents);
                PAGE_SELECT_NEXT.insert(invContents);
            }
        }

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change description line", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {}

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) {
                    return true;
                }
                if (BACK_ITEM.isSlot(slot)) {
                    // A static item matches none of these branches, so back does nothing for it.
                    if (guiItem instanceof TradableGUIItem) {
                        editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof CommandsGUIItem) {
                        editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradeGUIItem) {
                        editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradeGUIItem) guiItem, guiSlot);
                    }
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    if (linePageIndex > 0) {
                        selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex-1);
                    }
                } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                    if (!lastPage) {
                        selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex+1);
                    }
                } else if (SID_ADD_DESCRIPTION.isSlot(slot)) {
                    addDescriptionLine_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                } else {
                    // Empty slots and stacks other than name tags are ignored.
                    if (item == null) {
                        return true;
                    }
                    if (!item.getType().equals(Material.NAME_TAG)) {
                        return true;
                    }

                    String descriptionLine = descriptionInSlots.get(slot);
                    if (descriptionLine != null) {
                        // Full description index of the clicked line: slot 5 on page 1 is 5 + 27 =
                        // 32.
                        int lineIndex = linePageIndex * DESC_PER_PAGE + slot;

                        if (clickMethod.equals(ClickMethod.RIGHT)) {
                            //Remove Line

                            ItemStack[] invContents = Utils.getConfirmationInventory(5);
                            plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Are you sure?", new DtlCustomInventoryListener() {
                                @Override
                                public void onClose(ItemStack[] contents) {}

                                @Override
                                public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                                    if (!clickedInGUI) {
                                        return true;
                                    }
                                    if (YES.isSimilar(item)) {
                                        // Removes the line in the clicked slot by its index, also
                                        // when another line has equal text.
                                        guiItem.getItemDescription().remove(lineIndex);
                                        plugin.getGuiListService().saveGUI(shop);
                                        sendPlayerMessage(player, "Items.description-deleted", "%line%", descriptionLine);
                                        selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                                    } else if (NO.isSimilar(item)) {
                                        //Not deleting
                                        selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                                    }
                                    return true;
                                }
                            });

                        } else {
                            //Edit text
                            if (slot < 0 || slot >= guiItem.getItemDescription().size()) {
                                //Slot lies beyond the description; nothing to edit
                                return true;
                            }
                            String lineDescription = descriptionInSlots.get(slot);

                            if (lineDescription == null) {
                                throw new IllegalStateException("Couldn't find line with text '"+ChatColor.AQUA+lineDescription+RED+"' after a player selected it!");
                            }

                            // The index is passed along so that the edit replaces the clicked
                            // line.
                            editItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex,lineDescription, lineIndex);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Appends a line entered in an anvil, saves and reopens the list at the same page. Closing
     * without input reopens it one tick later.
     */
    private void addDescriptionLine_general(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int linePageIndex) {
        final String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, "new line")
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose(pl -> {
                    if (response[0] == null) {
                        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                            @Override
                            public void run() {
                                selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                            }
                        }, 1L);
                    } else {
                        // Adds directly to the list the item returns, without calling
                        // setItemDescription afterwards.
                        guiItem.getItemDescription().add(response[0]);

                        plugin.getGuiListService().saveGUI(shop);
                        Utils.sendPlayerMessage(player, "Items.description-added", "%line%", response[0]);

                        selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                    }
                }).open(player);
    }

    /**
     * Replaces the line at the given index with the player's input, using the old line as the
     * starting text.
     */
    private void editItemDescription_general(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int linePageIndex, String lineToEdit, int lineIndex) {
        // Anvil seeded with the old line; closing without input reopens the list one tick later.
        final String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, lineToEdit)
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose(pl -> {
                    if (response[0] == null) {
                        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                            @Override
                            public void run() {
                                selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                            }
                        }, 1L);
                    } else {
                        // The line is written back at the clicked line's index, so with duplicate
                        // lines only the clicked one is replaced.
                        if (lineIndex >= 0) {
                            guiItem.getItemDescription().set(lineIndex, response[0]);
                        }

                        plugin.getGuiListService().saveGUI(shop);
                        Utils.sendPlayerMessage(player, "Items.description-changed", "%line%", response[0]);

                        selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                    }
                }).open(player);
    }

    /**
     * Only sends NEED_PREMIUM_MESSAGE.
     */
    private void selectCommand(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, CommandsGUIItem guiItem, int guiSlot, int commandsPageIndex) {
        player.sendMessage(NEED_PREMIUM_MESSAGE);
    }
    private void editCommand(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, CommandsGUIItem guiItem, int guiSlot, int commandsPageIndex, ItemCommand itemCmd) {
        player.closeInventory();
    }





    /*
    This is the inventory item view for commands items.
    The purpose of this GUI is to set different variables for the GUIItem for the shop to display.
     */
    private void editCommandsItemView(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, CommandsGUIItem guiItem, int guiSlot){
        // Six rows, with the same layout as the tradable item view.
        final int amountRows = 6;
        ItemStack[] invContents = new ItemStack[amountRows * 9];
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);

        //Edit item name
        ii_addToLore(ETIV_EDIT_ITEM_NAME,ChatColor.GRAY + "Current name: " + ChatColor.YELLOW + guiItem.getDisplayName(),BOTTOM).insert(invContents);
        //Edit item description
        InventoryItem descriptionItem = ETIV_EDIT_ITEM_DESCRIPTION;
        if(guiItem.getItemDescription() != null && !guiItem.getItemDescription().isEmpty()){
            descriptionItem = ii_addToLore(descriptionItem,ChatColor.GRAY + "Current descritpion: ",BOTTOM);
            for(String s : guiItem.getItemDescription()){
                descriptionItem = ii_addToLore(descriptionItem,ChatColor.YELLOW + s,BOTTOM);
            }
        }
        descriptionItem.insert(invContents);
        //Toggle show description
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DESCRIPTION,guiItem.isShowDescription()).insert(invContents);
        //Toggle all show attributes
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_PRICE,guiItem.isShowPriceEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_PRICE,guiItem.isShowDiscountPriceEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_START,guiItem.isShowDiscountStartEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_DURATION,guiItem.isShowDiscountDurationEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_END,guiItem.isShowDiscountEndEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM,guiItem.isCustomDisplayTextEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LORE,guiItem.isShowLoreEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_LEFT,guiItem.isShowLimitLeftEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT,guiItem.isShowLimitTimeEnabled()).insert(invContents);

        //Add item preview
        ItemStack mainItemCopy = guiItem.getMainItem().clone();
        // The preview is built from the main item, the display name and this player's custom lore
        // for the mode.
        List<String> lore = guiItem.getCustomLore(player,shop,shopMode,false);
        ETIV_PREVIEW_ITEM = new InventoryItem(1,2,Utils.createItem(mainItemCopy.getType(),mainItemCopy.getAmount(),0,guiItem.getDisplayName(),lore));
        ETIV_PREVIEW_ITEM.insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item view", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) return true;
                if(BACK_ITEM.isSlot(slot)){
                    editItemSettings_commands(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_EDIT_ITEM_NAME.isSlot(slot)){
                    String[] response = new String[1];
                    // Seeded with the name or a placeholder, with U+FFFD turned back into &.
                    plugin.getTextInputService().openTextGUI(player, guiItem.getDisplayName().isEmpty() ? "itemName" : guiItem.getDisplayName().replace("\ufffd","&"))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            })
                            .onClose(pl -> {
                                // With no input the reopen is only scheduled; the else branch
                                // stores, saves and reopens.
                                if (response[0] == null)
                                    Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                                        @Override
                                        public void run() {
                                            editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                                        }
                                    }, 1L);
                                else {
                                    guiItem.setDisplayName(ChatColor.translateAlternateColorCodes('&',response[0]));
                                    Utils.sendPlayerMessage(player, "Items.item-name-changed", "%name%", response[0]);
                                    plugin.getGuiListService().saveGUI(shop);
                                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                                }
                            }).open(player);
                } else if(ETIV_EDIT_ITEM_DESCRIPTION.isSlot(slot)){
                    selectItemDescription_general(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode,guiItem,guiSlot,0);
                } else if(ETIV_TOGGLE_SHOW_DESCRIPTION.isSlot(slot)){
                    guiItem.setShowDescriptionEnabled(!guiItem.isShowDescription());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_PRICE.isSlot(slot)){
                    guiItem.setShowPriceEnabled(!guiItem.isShowPriceEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_DISCOUNT_PRICE.isSlot(slot)){
                    guiItem.setShowDiscountPrice(!guiItem.isShowDiscountPriceEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_DISCOUNT_START.isSlot(slot)){
                    guiItem.setShowDiscountStart(!guiItem.isShowDiscountStartEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_DISCOUNT_DURATION.isSlot(slot)){
                    guiItem.setShowDiscountDuration(!guiItem.isShowDiscountDurationEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_DISCOUNT_END.isSlot(slot)){
                    guiItem.setShowDiscountEnd(!guiItem.isShowDiscountEndEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM.isSlot(slot)){
                    guiItem.setCustomDisplayTextEnabled(!guiItem.isCustomDisplayTextEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_LIMIT_LEFT.isSlot(slot)){
                    guiItem.setShowLimitLeft(!guiItem.isShowLimitLeftEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT.isSlot(slot)){
                    guiItem.setShowLimitTime(!guiItem.isShowLimitTimeEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_LORE.isSlot(slot)){
                    guiItem.setShowLoreEnabled(!guiItem.isShowLoreEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                }
                return true;
            }
        });
    }




	/**
	 * Six-row view menu for a trade item: name, description, preview and which parts of the lore
	 * are shown, including the obtainable and needed items.
	 */
	private void editTradeItemView(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage,
			int pageListPage, String shopMode, TradeGUIItem guiItem, int guiSlot) {
		int amountRows = 6;
		ItemStack[] invContents = new ItemStack[9 * amountRows];
		InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
		BACK_ITEM.insert(invContents);
		ii_addToLore(ETRIV_EDIT_ITEM_NAME,
				ChatColor.GRAY + "Current name: " + ChatColor.YELLOW + guiItem.getDisplayName(), BOTTOM).insert(invContents);
		InventoryItem descriptionItem = ETRIV_EDIT_ITEM_DESCRIPTION;
		if (guiItem.getItemDescription() != null && !guiItem.getItemDescription().isEmpty()) {
			descriptionItem = ii_addToLore(descriptionItem, ChatColor.GRAY + "Current descritpion: ", BOTTOM);
			for (String s : guiItem.getItemDescription()) {
				descriptionItem = ii_addToLore(descriptionItem, ChatColor.YELLOW + s, BOTTOM);
			}
		}
		descriptionItem.insert(invContents);
		ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_DESCRIPTION, guiItem.isShowDescription()).insert(invContents);
		ItemStack mainItemCopy = guiItem.getMainItem().clone();
		// The trade item's getCustomLore takes only the player and a flag, no shop or mode.
		List<String> lore = guiItem.getCustomLore(player, false);
		ETIV_PREVIEW_ITEM = new InventoryItem(1, 2, Utils.createItem(mainItemCopy.getType(), mainItemCopy.getAmount(), 0,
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
						// Clicks outside the menu skip every branch.
						if (clickedInGUI) {
							if (BACK_ITEM.isSlot(slot)) {
								editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_EDIT_ITEM_NAME.isSlot(slot)) {
								final String[] response = new String[1];
								plugin.getTextInputService()
										.openTextGUI(player,
												guiItem.getDisplayName().isEmpty() ? "itemName"
														: guiItem.getDisplayName().replace("\ufffd", "&")).onComplete((pl, text) -> {
															response[0] = text;
															return AnvilGUI.Response.close();
														}).onClose((pl) -> {
															if (response[0] == null) {
																Bukkit.getScheduler().runTaskLater(plugin,
																		new Runnable() {
																			@Override
																			public void run() {
																				editTradeItemView(player, shop, page,
																						pageIndex, shopListPage,
																						pageListPage, shopMode,
																						guiItem, guiSlot);
																			}
																		}, 1L);
																return;
															}
															guiItem.setDisplayName(
																	ChatColor.translateAlternateColorCodes('&',
																			response[0]));
															Utils.sendPlayerMessage(player,
																	"Items.item-name-changed",
																	"%name%", response[0]);
															plugin.getGuiListService().saveGUI(shop);
															editTradeItemView(player, shop, page, pageIndex,
																	shopListPage, pageListPage, shopMode, guiItem,
																	guiSlot);
														}).open(player);
							} else if (ETRIV_EDIT_ITEM_DESCRIPTION.isSlot(slot)) {
								selectItemDescription_general(player, shop, page, pageIndex, shopListPage,
										pageListPage, shopMode, guiItem, guiSlot, 0);
							} else if (ETRIV_TOGGLE_SHOW_DESCRIPTION.isSlot(slot)) {
								guiItem.setShowDescriptionEnabled(!guiItem.isShowDescription());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_TOGGLE_SHOW_OBTAINABLE_ITEMS.isSlot(slot)) {
								guiItem.setShowObtainableItems(!guiItem.isShowObtainableItemsEnabled());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_TOGGLE_SHOW_NEEDED_ITEMS.isSlot(slot)) {
								guiItem.setShowNeededItems(!guiItem.isShowNeededItemsEnabled());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_TOGGLE_SHOW_LORE.isSlot(slot)) {
								guiItem.setShowLoreEnabled(!guiItem.isShowLoreEnabled());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_TOGGLE_SHOW_LIMIT_LEFT.isSlot(slot)) {
								guiItem.setShowLimitLeftEnabled(!guiItem.isShowLimitLeftEnabled());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_TOGGLE_SHOW_LIMIT_TIME_LEFT.isSlot(slot)) {
								guiItem.setShowLimitTimeEnabled(!guiItem.isShowLimitTimeEnabled());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage,
										shopMode, guiItem, guiSlot);
							} else if (ETRIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM.isSlot(slot)) {
								guiItem.setCustomDisplayTextEnabled(!guiItem.isCustomDisplayTextEnabled());
								plugin.getGuiListService().saveGUI(shop);
								editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage,
										shopMode, guiItem, guiSlot);
							}
						}
						return true;
					}

					@Override
					public void onClose(ItemStack[] contents) {
					}
				});
	}

	/**
	 * Opens a 54-slot editor holding the obtainable or needed stacks of a trade item, plus an exit
	 * selector. Stacks can be moved freely. When the menu closes, the contents are written back
	 * into the stored array and the shop is saved. Exit returns to the trade item menu.
	 */
	private void editTradeItems(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage,
			int pageListPage, String shopMode, TradeGUIItem guiItem, int guiSlot, String mode) {
		final ItemStack[] invContents = generateTradeItemInventory(
				mode.equals("obtainable") ? guiItem.getObtainableItems() : guiItem.getNeededItems());
		// The exit selector is read from the page-selectors.exit section of the plugin config, the
		// same way generateTradeItemInventory places it.
		Selector exitSelector = Selector.getByConfigWithoutActive(plugin,
				plugin.getConfig().getConfigurationSection("page-selectors.exit"));

		plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change " + mode + " items",
				new DtlCustomInventoryListener() {
					@Override
					public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
						if (!clickedInGUI) {
							return false;
						}
						// Only the exit slot is handled; other clicks return false.
						if (exitSelector.isInSlot(invContents.length, slot)) {
							editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage,
									shopMode, guiItem, guiSlot);
							return true;
						}
						return false;
					}

					@Override
					public void onClose(ItemStack[] contents) {
						// The stored array itself is updated in place and then set back on the
						// item.
						ItemStack[] guiItems = mode.equalsIgnoreCase("obtainable") ? guiItem.getObtainableItems()
								: guiItem.getNeededItems();
						// Walks all menu slots, skipping the exit selector's; each index also
						// addresses the stored array.
						for (int i = 0; i < contents.length; i++) {
							if (exitSelector.isInSlot(contents.length, i)) {
								continue;
							}
							// An emptied slot clears the stored stack, and a new stack is stored
							// as the menu's own object.
							if (contents[i] == null && guiItems[i] != null) {
								guiItems[i] = null;
							} else if (contents[i] != null && guiItems[i] == null) {
								guiItems[i] = contents[i];
							} else if (contents[i] != null && guiItems[i] != null) {
								ItemStack storedItem = guiItems[i];
								ItemStack contentsItem = contents[i];
								// A different stack replaces the stored one; the same stack only
								// takes over the amount, so 4 diamonds changed to 10 stores 10.
								if (!storedItem.isSimilar(contentsItem)) {
									guiItems[i] = contents[i];
								} else if (storedItem.getAmount() != contentsItem.getAmount()) {
									storedItem.setAmount(contentsItem.getAmount());
								}
							}
						}
						if (mode.equals("obtainable")) {
							guiItem.setObtainableItems(guiItems);
						} else {
							guiItem.setNeededItems(guiItems);
						}

						// Saved once, after the whole array has been written.
						plugin.getGuiListService().saveGUI(shop);
					}
				});
	}

	/**
	 * Builds the 54 contents for editTradeItems: the exit selector first, then every non-null
	 * stored stack at its own index, so a stack at the selector's index overwrites it. A null
	 * array throws.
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
				inv.setItem(slot, items[slot]);
			}
		}
		// Only the contents array is returned; the inventory itself is not kept.
		return inv.getContents();
	}

	/**
	 * Asks for a trade item's price, with the same parsing rules as editItemPrice, and returns to
	 * the trade item menu.
	 */
	private void editTradePrice(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage,
			int pageListPage, String shopMode, TradeGUIItem guiItem, int guiSlot) {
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
								editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage,
										shopMode, guiItem, guiSlot);
							}
						}, 1L);
						return;
					}
					String priceText = response[0];
					// A comma is accepted as the decimal separator, and negative values are
					// refused.
					priceText = priceText.replace(",", ".");
					double newPrice;
					try {
						newPrice = Double.parseDouble(priceText);
						if (newPrice < 0) {
							Utils.sendPlayerMessage(player, "Errors.negative-price");
							editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage,
									shopMode, guiItem, guiSlot);
							return;
						}
					} catch (NumberFormatException e) {
						Utils.sendPlayerMessage(player, "Errors.invalid-price", "%input%", response[0]);
						e.printStackTrace();
						editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
								guiItem, guiSlot);
						return;
					}
					guiItem.setTradePrice(newPrice);
					plugin.getGuiListService().saveGUI(shop);
					editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
							guiItem, guiSlot);
				}).open(player);
	}

	/**
	 * Returns a locked copy of a button with the same slot: the name gets grey strikethrough codes
	 * in front, and the lore is replaced by NEED_PREMIUM_LORE. The template is not changed.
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
	 * Returns a copy of a button with one lore line added at BOTTOM or TOP; the template is not
	 * changed. Example: lore [A, B] with C at BOTTOM gives [A, B, C], and at TOP gives [C, A, B].
	 */
	private InventoryItem ii_addToLore(InventoryItem item, String loreToAdd, int position) {
		int slot = item.slot;
		ItemStack is = item.item.clone();
		ItemMeta im = is.getItemMeta();
		List<String> lore = new ArrayList<String>();
		if (im.hasLore()) {
			if (position == BOTTOM) {
				lore.addAll(im.getLore());
				lore.add(loreToAdd);
			} else {
				if (position != TOP) {
					throw new IllegalArgumentException("Invalid position!");
				}
				lore.add(loreToAdd);
				lore.addAll(im.getLore());
			}
		} else {
			// Without existing lore, the line becomes the only line, whatever the position.
			lore.add(loreToAdd);
		}
		im.setLore(lore);
		is.setItemMeta(im);
		return new InventoryItem(slot, is);
	}

	/**
	 * When condition holds, returns a copy named with a SELECTED suffix and given a level 1
	 * enchantment glow. When it does not, the same template object is returned, not a copy.
	 */
	private InventoryItem ii_updateSelectedIf(InventoryItem item, boolean condition) {
		if (condition) {
			int slot = item.slot;
			ItemStack is = item.item.clone();
			ItemMeta im = is.getItemMeta();
			im.setDisplayName(im.getDisplayName() + ChatColor.DARK_GRAY + " [" + ChatColor.GRAY + ChatColor.BOLD
					+ "SELECTED" + ChatColor.DARK_GRAY + "]");
			// The third argument lets the enchantment be added whatever its level restrictions;
			// here it only serves as a glow.
			im.addEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, 1, true);
			is.setItemMeta(im);
			return new InventoryItem(slot, is);
		}
		return item;
	}

	/**
	 * Close handler for an item permission anvil. Without input it reopens the tradable or trade
	 * item menu one tick later; otherwise it stores the permission on a tradable or trade item,
	 * saves and reopens. Other item classes are left unchanged.
	 */
	private void onPermissionClose(final String[] response, AGUIItem guiItem, Player player, TradeGUI shop,
			TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, int guiSlot,
			Player pl) {
		if (response[0] == null) {
			Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
				@Override
				public void run() {
					if (guiItem instanceof TradableGUIItem) {
						editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage,
								shopMode, (TradableGUIItem) guiItem, guiSlot);
					} else if (guiItem instanceof TradeGUIItem) {
						editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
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
			editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
					(TradableGUIItem) guiItem, guiSlot);
		} else if (guiItem instanceof TradeGUIItem) {
			((TradeGUIItem) guiItem).setPermission(response[0]);
			Utils.sendPlayerMessage(player, "Items.item-permission-changed",
					"%permission%", response[0]);
			plugin.getGuiListService().saveGUI(shop);
			editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
					(TradeGUIItem) guiItem, guiSlot);
		}
	}

	/**
	 * Stores the text for onPermissionClose and closes the anvil.
	 */
	private static AnvilGUI.Response onPermissionComplete(String[] response, Player pl, String text) {
		response[0] = text;
		return AnvilGUI.Response.close();
	}


    /**
     * Handles cloning the shop with a specified name.
     *
     * @param response     The response from the anvil GUI.
     * @param player       The player who is editing the shop.
     * @param shop         The shop to be cloned.
     * @param shopListPage The current page of the shop list.
     * @param clicker      The player clicking in the anvil GUI.
     */
    private void handleCloneName(String[] response, Player player, TradeGUI shop, int shopListPage, Player clicker) {
        // If the player didn't input a name, return to the shop settings one tick later
        if (response[0] == null) {
            Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                @Override
                public void run() {
                    editShopSettings(player, shop, shopListPage);
                }
            }, 1);
            return;
        }
        // A name already in use is refused, and the settings of the source shop reopen.
        if (plugin.getGuiListService().getGUI(response[0]) != null) {
            Utils.sendPlayerMessage(player, "Shop.shop-already-created", "%input%", response[0]);
            editShopSettings(player, shop, shopListPage);
        } else {
            // The clone copies the permission, the default shop and the three mode switches. Its
            // page 0 is then removed, and each source page is recreated with the same size,
            // permission and name and a clone of each mode's item array. Those array clones share
            // the GUI item objects with the source.
            TradeGUI newShop = TradeGUI.createNew(plugin);
            newShop.setShopName(ChatColor.translateAlternateColorCodes('&', response[0]));
            newShop.setShopPermission(shop.getPermission());
            newShop.setDefaultShop(shop.getDefaultShop());
            newShop.setBuyShopEnabled(shop.isBuyShopEnabled());
            newShop.setSellShopEnabled(shop.isSellShopEnabled());
            newShop.setTradeShopEnabled(shop.isTradeShopEnabled());
            newShop.removePage(0);
            for (int i = 0; i < shop.getPages().size(); i++) {
                TradeGUIPage oldPage = shop.getPage(i);
                TradeGUIPage newPage = newShop.addPage(oldPage.getSize());
                newPage.setPagePermission(oldPage.getPagePermission());
                newPage.setPageName(oldPage.getPageName());
                newPage.setItems(oldPage.getItems("buy").clone(), "buy");
                newPage.setItems(oldPage.getItems("sell").clone(), "sell");
                newPage.setItems(oldPage.getItems("trade").clone(), "trade");
            }
            // Saved under the raw input, while the shop name is the colour-translated form; the
            // new and the source shop are then both reloaded by name.
            plugin.getGuiListService().saveGUI(response[0], newShop);
            editShopSettings(player, newShop, shopListPage);
            plugin.getGuiListService().reloadGUIs(newShop.getShopName());
            plugin.getGuiListService().reloadGUIs(shop.getShopName());
        }
    }

    /**
     * Read the clone shop name from the anvil GUI.
     *
     * @param response The response from the anvil GUI.
     * @param clicker  The player clicking in the anvil GUI.
     * @param text     The text to be read.
     * @return The response from the anvil GUI.
     */
    private static AnvilGUI.Response readCloneName(String[] response, Player clicker, String text) {
        response[0] = text;
        return AnvilGUI.Response.close();
    }

    /**
     * Handles the command name.
     *
     * @param response     The response from the anvil GUI.
     * @param player       The player who is editing the shop.
     * @param shop         The shop being edited.
     * @param shopListPage The current page of the shop list.
     * @param clicker      The player clicking in the anvil GUI.
     */
    private void handleCommandName(String[] response, Player player, TradeGUI shop, int shopListPage, Player clicker) {
        // If the player didn't input a name, return to the shop settings one tick later
        if (response[0] == null) {
            Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                @Override
                public void run() {
                    editShopSettings(player, shop, shopListPage);
                }
            }, 1);
            return;

            // A command containing a space is rejected
        } else if (response[0].contains(" ")) {
            Utils.sendPlayerMessage(player, "Error.contains-space");
        } else {
            // Stored as typed, then saved and announced, and the settings reopen.
            shop.setShopCommand(response[0]);
            plugin.getGuiListService().saveGUI(shop);

            Utils.sendPlayerMessage(player, "Shop.shop-command-changed", "%shop-command%", response[0]);
            editShopSettings(player, shop, shopListPage);
        }
    }

    /**
     * Reads the name of the shop command from the anvil GUI.
     *
     * @param response The response from the anvil GUI.
     * @param clicker  The player clicking in the anvil GUI.
     * @param text     The text to read the name from.
     * @return The response from the anvil GUI.
     */
    private static AnvilGUI.Response readCommandName(String[] response, Player clicker, String text) {
        response[0] = text;
        return AnvilGUI.Response.close();
    }


}
