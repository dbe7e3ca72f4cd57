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
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Builds the chest menus that edit a shop's items; each button is an InventoryItem holding its own
 * column, row and display stack.
 */
public class ShopEditService {

    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, (byte) 0, ChatColor.RED + "Save and go back", new ArrayList<>()));


    /**
     * Items in GUI
     */
    private static final InventoryItem GENERAL_EDIT_ITEM_TYPE = new InventoryItem(1, 0, Utils.createItem(Material.POTION, 1, (byte) 0, "&bChange item function", Arrays.asList(ChatColor.GOLD + "Change the item type")));
    private static final InventoryItem ISTR_EDIT_ITEM_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, (byte) 0, "&bChange item permission", Arrays.asList(ChatColor.GOLD + "Change the item permission")));
    private static final InventoryItem ISTR_EDIT_BROADCAST_MESSAGE = new InventoryItem(7, 0, Utils.createItem(Material.PAPER, 1, (byte) 0, "&bChange broadcast message", Arrays.asList(ChatColor.GOLD + "Change the broadcast message")));
    private static final InventoryItem ISTR_EDIT_ITEM_VIEW = new InventoryItem(1, 2, Utils.createItem("ender_eye", 1, (byte) 0, "&bChange item view", Arrays.asList(ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD + "that will be shown", ChatColor.GOLD + "in the shop!")));
    private static final InventoryItem ISTR_TOGGLE_LOGGING = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, (byte) 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item")));
    private static final InventoryItem ISTR_EDIT_OBTAINABLE_ITEMS = new InventoryItem(1, 4, Utils.createItem(Material.GOLD_BLOCK, 1, (byte) 0, "&bChange obtainable items", Arrays.asList(ChatColor.GOLD + "Change the obtainable items of the item.")));
    private static final InventoryItem ISTR_EDIT_NEEDED_ITEMS = new InventoryItem(2, 4, Utils.createItem(Material.DIAMOND_BLOCK, 1, (byte) 0, "&bChange needed items", Arrays.asList(ChatColor.GOLD + "Change the needed items of the item.")));
    private static final InventoryItem ISTR_EDIT_TRADE_LIMIT = new InventoryItem(4, 4, Utils.createItem(Material.MELON_SEEDS, 1, (byte) 0, "&bTrade limit", Arrays.asList(ChatColor.GOLD + "Change how many times a player", ChatColor.GRAY + "can trade this item.")));
    private static final InventoryItem ISTR_EDIT_TRADE_LIMIT_RESET = new InventoryItem(5, 4, Utils.createItem("CLOCK", 1, (byte) 0, "&bLimit reset time", Arrays.asList(ChatColor.GOLD + "After how many time this limit gets reset.")));
    private static final InventoryItem ISTR_EDIT_COMMANDS_ON_BUY = new InventoryItem(7, 4, Utils.createItem("COMMAND_BLOCK", 1, (byte) 0, "&bChange commands on buy/sell", Arrays.asList(ChatColor.GOLD + "Change which commands", ChatColor.GOLD + "to execute on buy/sell")));

    private final Main plugin;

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
        // Nine slots per row, so six rows give 54 slots; every button's column and row must fall
        // inside this array.
        ItemStack[] invContents = new ItemStack[9 * amountRows];

        // The back button's position is worked out from the row count, so it moves if amountRows
        // changes.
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
        ii_addToLore(ISTR_EDIT_OBTAINABLE_ITEMS, ChatColor.WHITE + "Current obtainable items: ", 0);
        // The item lists and their entries may be null; only non-null stacks are named in the
        // lore.
        if (guiItem.getObtainableItems() != null)
            for (ItemStack is : guiItem.getObtainableItems())
                if (is != null)
                    ii_addToLore(ISTR_EDIT_OBTAINABLE_ITEMS, ChatColor.GREEN + Utils.getItemName(is), 0);
        ISTR_EDIT_OBTAINABLE_ITEMS.insert(invContents);

        // Needed items
        ii_addToLore(ISTR_EDIT_NEEDED_ITEMS, ChatColor.WHITE + "Current needed items: ", 0);
        if (guiItem.getNeededItems() != null)
            for (ItemStack is : guiItem.getNeededItems())
                if (is != null)
                    ii_addToLore(ISTR_EDIT_NEEDED_ITEMS, ChatColor.GREEN + Utils.getItemName(is), 0);
        ISTR_EDIT_NEEDED_ITEMS.insert(invContents);

        ISTR_EDIT_ITEM_VIEW.insert(invContents);

        // Shows "none" when no limit is set, rather than the stored number.
        ii_addToLore(ISTR_EDIT_TRADE_LIMIT, ChatColor.WHITE + "Current trade limit: " + ChatColor.GREEN + (guiItem.hasTradeLimit() ? guiItem.getTradeLimit() : "none"), 0).insert(invContents);
        ii_addToLore(ISTR_EDIT_TRADE_LIMIT_RESET, ChatColor.WHITE + "Current reset time: " + ChatColor.GREEN + (guiItem.hasLimitResetSeconds() ? guiItem.getLimitResetSeconds() + " seconds" : "none"), 0).insert(invContents);

        ii_premium(ISTR_EDIT_COMMANDS_ON_BUY).insert(invContents);

        // Open inventory
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener() {
            // Closing this menu stores nothing; each change below is saved as soon as it is
            // clicked.
            @Override
            public void onClose(final ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, final int slot, final boolean clickedInGUI, final ClickMethod clickMethod) {
                // Only handle clicks inside the GUI
                if (!clickedInGUI) {
                    return true;
                }

                // The first matching slot wins, so every button in this chain must sit in its own
                // slot.
                if (BACK_ITEM.isSlot(slot)) {
                    editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode);
                } else if (GENERAL_EDIT_ITEM_TYPE.isSlot(slot)) {
                    editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ISTR_EDIT_ITEM_PERMISSION.isSlot(slot)) {
                    editItemPermission(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ISTR_TOGGLE_BROADCAST_MESSAGE.isSlot(slot)) {
                    // Each toggle flips the flag, saves the whole shop, then reopens this menu so
                    // the lore and selection show the new state.
                    guiItem.setBroadcastMessageEnabled(!guiItem.isBroadcastMessageEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ISTR_EDIT_BROADCAST_MESSAGE.isSlot(slot)) {
                    // A one-element array lets the lambdas share the typed text, since captured
                    // locals must be effectively final.
                    final String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getLimitResetSeconds())).onComplete((pl, text) -> {
                        response[0] = text;
                        return AnvilGUI.Response.close();
                    }).onClose(pl -> {
                        // The text is only set when the player completed the input; closing the
                        // anvil without it leaves null and changes nothing.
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
                    editTradeItems(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, "obtainable");
                } else if (ISTR_EDIT_NEEDED_ITEMS.isSlot(slot)) {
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
                        // Text that is not a whole number, including values too large for an int,
                        // leaves the limit at -1.
                        try {
                            limit = Integer.parseInt(response[0]);
                            // Anything below -1 is clamped, so "-5" and "abc" both store -1, while
                            // "10" stores 10.
                            if (limit < -1) {
                                limit = -1;
                            }
                        } catch (NumberFormatException ignore) {
                        }

                        // The parsed limit is stored even when parsing failed, so bad input
                        // overwrites the previous limit with -1.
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
                        // parseTime gives -1 for text it cannot read; the old reset time is kept
                        // and the menu is closed instead of reopened.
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
                    // Starts the command editor at index 0.
                    editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                }

                return true;
            }
        });
    }
}
