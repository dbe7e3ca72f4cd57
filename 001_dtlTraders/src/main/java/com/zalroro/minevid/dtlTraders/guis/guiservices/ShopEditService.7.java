package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;

import net.wesjd.anvilgui.AnvilGUI;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Static templates and builders for the shop item editing screens. The first two InventoryItem
 * arguments run from 0 to 8 and from 0 to 4 here, which fits a nine-column grid.
 */
public class ShopEditService {

    /**
     * This is a template. The editor positions it through Utils.generateUtilButton before
     * inserting it.
     */
    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<>()));


    // Items
    private static final InventoryItem GENERAL_EDIT_ITEM_TYPE = new InventoryItem(1, 0, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(ChatColor.GOLD + "Change the item type")));

    private static final InventoryItem IST_EDIT_ITEM_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange item permission", Arrays.asList(ChatColor.GOLD + "Change the item permission")));
    private static final InventoryItem IST_TOGGLE_BROADCAST_MESSAGE = new InventoryItem(5, 0, Utils.createItem(Material.BOOK, 1, 0, "&bBroadcast message toggle", Arrays.asList(ChatColor.GOLD + "Enable/disable broadcast ", ChatColor.GOLD + "of a message on buy/sell")));
    private static final InventoryItem IST_EDIT_BROADCAST_MESSAGE = new InventoryItem(7, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange broadcast message", Arrays.asList(ChatColor.GOLD + "Change the broadcast message")));

    private static final InventoryItem IST_EDIT_ITEM_VIEW = new InventoryItem(0, 2, Utils.createItem("ender_eye", 1, 0, "&bChange item view", Arrays.asList(ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD + "that will be shown", ChatColor.GOLD + "in the shop!")));
    private static final InventoryItem IST_EDIT_TRADE_PRICE = new InventoryItem(2, 2, Utils.createItem(Material.GOLD_BLOCK, 1, 0, "&bChange trade price", Arrays.asList(ChatColor.GOLD + "Change the trade price of the item.")));
    private static final InventoryItem IST_TOGGLE_CUSTOM_INPUT = new InventoryItem(4, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange allow input amount", Arrays.asList(ChatColor.GOLD + "When active the", ChatColor.GOLD + "player can choose a custom amount")));
    private static final InventoryItem IST_TOGGLE_LOGGING = new InventoryItem(8, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item")));

    private static final InventoryItem IST_EDIT_DISCOUNT_TIME = new InventoryItem(2, 4, Utils.createItem("CLOCK", 1, 0, "&bDuration", Arrays.asList(ChatColor.GOLD + "How long does this discount go for")));
    private static final InventoryItem IST_EDIT_TRADE_LIMIT = new InventoryItem(4, 4, Utils.createItem(Material.MELON_SEEDS, 1, 0, "&bTrade limit", Arrays.asList(ChatColor.GOLD + "Change how many times a player", ChatColor.GOLD + "can trade this item.")));
    private static final InventoryItem IST_EDIT_LIMIT_TIME = new InventoryItem(5, 4, Utils.createItem("CLOCK", 1, 0, "&bLimit reset time", Arrays.asList(ChatColor.GOLD + "After how many time this limit gets reset.")));
    private static final InventoryItem IST_EDIT_COMMANDS_ON_BUY = new InventoryItem(7, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bChange commands on buy/sell", Arrays.asList(ChatColor.GOLD + "Change which commands", ChatColor.GOLD + "to execute on buy/sell")));


    private final Main plugin;

    /**
     * Builds and opens the settings editor for a single tradable shop item. The page and list
     * indices are only passed through, so Back and the sub-editors can return to the same place.
     * Each branch of the click handler either edits guiItem and saves the whole shop, or opens a
     * sub-editor.
     */
    private void editItemSettings_tradable(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, TradableGUIItem guiItem, final int guiSlot) {
        int amountRows = 6;

        // 54 slots make six rows of nine, matching amountRows.
        final ItemStack[] invContents = new ItemStack[54];
        // The Back button is placed relative to the row count rather than at the template's fixed
        // position. It is kept in a local so the click handler tests the placed slot.
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);

        // Set the items
        ii_addToLore(GENERAL_EDIT_ITEM_TYPE, ChatColor.GRAY + "Current type: " + ChatColor.YELLOW + guiItem.getType(), 0).insert(invContents);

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
        // hasTradeLimit decides between the number and "none". A stored -1 is the no-limit value
        // written by the trade limit editor.
        ii_addToLore(IST_EDIT_TRADE_LIMIT, ChatColor.GRAY + "Current trade limit: " + ChatColor.YELLOW + (guiItem.hasTradeLimit() ? guiItem.getTradeLimit() : "none"), 0).insert(invContents);
        // The reset time is shown in raw seconds, which is the value setLimitResetSeconds stores.
        ii_addToLore(IST_EDIT_LIMIT_TIME, ChatColor.GRAY + "Current reset time: " + ChatColor.YELLOW + (guiItem.hasLimitResetSeconds() ? guiItem.getLimitResetSeconds() + " seconds" : "none"), 0).insert(invContents);

        ii_premium(IST_EDIT_COMMANDS_ON_BUY).insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener() {

            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Clicks outside the editor grid trigger no action. The listener still returns
                // true, as on every other path.
                if (!clickedInGUI) {
                    return true;
                }

                // Go back & save
                if (BACK_ITEM.isSlot(slot)) {
                    // "Save" needs no extra call here. Every edit path in this listener calls
                    // saveGUI as soon as a value changes.
                    editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode);

                    // Edit the item type
                } else if (GENERAL_EDIT_ITEM_TYPE.isSlot(slot)) {
                    editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    // Edit the item permission
                } else if (IST_EDIT_ITEM_PERMISSION.isSlot(slot)) {
                    editItemPermission(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    // Toggle broadcast message
                } else if (IST_TOGGLE_BROADCAST_MESSAGE.isSlot(slot)) {
                    guiItem.setBroadcastMessage(!guiItem.isBroadcastMessageEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    // Reopening the editor rebuilds the lore and selection markers from guiItem,
                    // so the toggle shows its new state. The same pattern follows every toggle
                    // below.
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    // Edit broadcast message
                } else if (IST_EDIT_BROADCAST_MESSAGE.isSlot(slot)) {
                    // Lambdas can only capture effectively final locals, so this one-element array
                    // carries the typed text from onComplete to onClose. It stays null when the
                    // anvil is closed without completing, and the close handler then leaves the
                    // item untouched.
                    String[] response = new String[1];

                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getLimitResetSeconds()))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((pl) -> {
                                if (response[0] == null) {
                                    return;
                                }

                                // The stored message has '&' colour codes translated. The chat
                                // confirmation below echoes the raw input instead.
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

                    // The prompt is prefilled with the current trade price as a starting point for
                    // the discount.
                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getTradePrice()))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((pl) -> {
                                if (response[0] == null) {
                                    return;
                                }

                                String text = response[0];

                                // Input without a trailing '%' is an absolute price. Commas become
                                // dots first, so "4,5" is read as 4.5.
                                if (!text.endsWith("%")) {
                                    text = text.replace(",", ".");
                                    double newPrice;

                                    try {
                                        newPrice = Double.parseDouble(text);

                                        // A negative discount price is refused before the
                                        // comparison with the trade price.
                                        if (newPrice < 0) {
                                            Utils.sendPlayerMessage(player, "Errors.negative-price");
                                            player.closeInventory();
                                            return;
                                        }

                                        // The discount price may equal the trade price but not
                                        // exceed it. With a trade price of 10, an input of 10 is
                                        // accepted and 10.01 is refused.
                                        if (guiItem.getTradePrice() < newPrice) {
                                            Utils.sendPlayerMessage(player, "Errors.discount-price-higher");
                                            player.closeInventory();
                                            return;
                                        }

                                    } catch (NumberFormatException exception) {
                                        // The error quotes the player's original text, not the
                                        // comma-normalised copy.
                                        Utils.sendPlayerMessage(player, "Errors.invalid-price", "%input%", response[0]);
                                        player.closeInventory();
                                        return;
                                    }

                                    // The discount is only enabled after the input passes every
                                    // check. Any rejected input returns early and leaves the item
                                    // unchanged and unsaved.
                                    guiItem.setDiscountEnabled(true);
                                    guiItem.setDiscountPrice(newPrice);

                                } else {
                                    // The '%' becomes a space, which Double.parseDouble trims, so
                                    // "15%" parses as 15. Only negatives are rejected here; no
                                    // upper bound is checked.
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

                                    } catch (NumberFormatException exception) {
                                        // The error quotes the original input including the '%',
                                        // not the stripped text that failed to parse.
                                        Utils.sendPlayerMessage(player, "Errors.invalid-percentage", "%input%", response[0]);
                                        player.closeInventory();
                                        return;
                                    }

                                    guiItem.setDiscountEnabled(true);
                                    guiItem.setDiscountPercentage(newPercentage);
                                }

                                // Both discount branches fall through to this single save and
                                // reopen. Only the error paths return early.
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

                                // parseTime signals a format it cannot read with -1. That case is
                                // reported to the player and the screen is closed.
                                final int seconds = Utils.parseTime(response[0]);
                                if (seconds == -1) {
                                    Utils.sendPlayerMessage(player, "Errors.invalid-time-format");
                                    player.closeInventory();
                                    return;
                                }

                                // A zero-second discount is refused. The limit reset time further
                                // down accepts 0.
                                if (seconds == 0) {
                                    Utils.sendPlayerMessage(player, "Errors.discount-0-seconds");
                                    player.closeInventory();
                                    return;
                                }

                                guiItem.setDiscountEnabled(true);
                                // The end time is measured from the moment of the edit, so
                                // entering a duration again restarts the discount. For example,
                                // 3600 seconds ends one hour after this edit.
                                guiItem.calculateEndTime(LocalDateTime.now(), seconds);

                                plugin.getGuiListService().saveGUI(shop);
                                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                            })
                            .open(player);

                    // trade limit
                } else if (IST_EDIT_TRADE_LIMIT.isSlot(slot)) {
                    String[] response = new String[1];

                    // The prompt is prefilled with the current limit, which is -1 when none is
                    // set.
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
                                    limit = Integer.parseInt(response[0]);

                                    // Anything below -1 is clamped to -1, so "-5" is stored as no
                                    // limit. A NumberFormatException leaves limit at its initial
                                    // -1, because parseInt throws before the assignment.
                                    if (limit < -1) {
                                        limit = -1;
                                    }

                                } catch (NumberFormatException exception) {
                                }

                                guiItem.setTradeLimit(limit);
                                plugin.getGuiListService().saveGUI(shop);
                                // The confirmation shows the stored value, so after an invalid or
                                // too-small input the player sees -1.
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

                                final int seconds = Utils.parseTime(response[0]);
                                if (seconds == -1) {
                                    Utils.sendPlayerMessage(player, "Errors.invalid-time-format");
                                    player.closeInventory();
                                    return;
                                }

                                // Any non-negative result from parseTime is stored, including 0.
                                // Only the -1 parse failure is rejected.
                                guiItem.setLimitResetSeconds(seconds);

                                Utils.sendPlayerMessage(player, "Items.trade-limit-time-changed", "%limit-time%", String.valueOf(seconds));
                                plugin.getGuiListService().saveGUI(shop);
                                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                            })
                            .open(player);

                    // Edit the commands to execute
                } else if (IST_EDIT_COMMANDS_ON_BUY.isSlot(slot)) {

                    editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                }

                return true;
            }

        });

    }
}
