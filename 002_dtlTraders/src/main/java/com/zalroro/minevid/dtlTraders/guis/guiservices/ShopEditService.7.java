package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Builds the in-game menus that edit a shop item's settings. Each setting change saves the whole
 * shop and reopens the menu.
 */
public class ShopEditService {
    /**
     * Sent when a premium-only button is clicked. Those buttons never change the item.
     */
    private static final String NEED_PREMIUM_MESSAGE = Utils.PREFIX + ChatColor.RED + "Unlock this feature with dtlTradersPlus!";
    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<String>()));
    // Edit function/type menu
    private static final InventoryItem GENERAL_EDIT_ITEM_TYPE = new InventoryItem(1, 0, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(new String[]{ChatColor.GOLD + "Change the item type"})));
    private static final InventoryItem IST_EDIT_ITEM_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange item permission", Arrays.asList(new String[]{ChatColor.GOLD + "Change the item permission"})));
    private static final InventoryItem IST_TOGGLE_BROADCAST_MESSAGE = new InventoryItem(5, 0, Utils.createItem(Material.BOOK, 1, 0, "&bBroadcast message toggle", Arrays.asList(new String[]{ChatColor.GOLD + "Enable/disable broadcast ", ChatColor.GOLD + "of a message on buy/sell"})));
    private static final InventoryItem IST_EDIT_BROADCAST_MESSAGE = new InventoryItem(7, 0, Utils.createItem(Material.PAPER, 1, 0, "&bChange broadcast message", Arrays.asList(new String[]{ChatColor.GOLD + "Change the broadcast message"})));
    // Edit item settings for both type
    private static final InventoryItem IST_EDIT_ITEM_VIEW = new InventoryItem(0, 2, Utils.createItem("ender_eye", 1, 0, "&bChange item view",
            Arrays.asList(new String[]{
                    ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD + "that will be shown", ChatColor.GOLD + "in the shop!"
            })
    ));
    private static final InventoryItem IST_EDIT_TRADE_PRICE = new InventoryItem(2, 2, Utils.createItem(Material.GOLD_BLOCK, 1, 0, "&bChange trade price", Arrays.asList(new String[]{ChatColor.GOLD + "Change the trade price of the item."})));
    private static final InventoryItem IST_TOGGLE_CUSTOM_INPUT = new InventoryItem(4, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange allow input amount", Arrays.asList(new String[]{ChatColor.GOLD + "When active the", ChatColor.GOLD + "player can choose a custom amount"})));
    private static final InventoryItem IST_TOGGLE_LOGGING = new InventoryItem(8, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(new String[]{ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item"})));
    // Tradable items settings
    private static final InventoryItem IST_TOGGLE_DISCOUNT = new InventoryItem(0, 4, Utils.createItem(Material.BOOK, 1, 0, "&bDiscount toggle", Arrays.asList(new String[]{ChatColor.GOLD + "Enable/disable discount!"})));
    private static final InventoryItem IST_EDIT_DISCOUNT_TIME = new InventoryItem(2, 4, Utils.createItem("CLOCK", 1, 0, "&bDuration", Arrays.asList(new String[]{ChatColor.GOLD + "How long does this discount go for"})));
    private static final InventoryItem IST_EDIT_TRADE_LIMIT = new InventoryItem(4, 4, Utils.createItem(Material.MELON_SEEDS, 1, 0, "&bTrade limit", Arrays.asList(new String[]{ChatColor.GOLD + "Change how many times a player",  ChatColor.GOLD + "can trade this item."})));
    private static final InventoryItem IST_EDIT_LIMIT_TIME = new InventoryItem(5, 4, Utils.createItem("CLOCK", 1, 0, "&bLimit reset time", Arrays.asList(new String[]{ChatColor.GOLD + "After how many time this limit gets reset."})));
    private static final InventoryItem IST_EDIT_COMMANDS_ON_BUY = new InventoryItem(7, 4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bChange commands on buy/sell", Arrays.asList(new String[]{ChatColor.GOLD + "Change which commands", ChatColor.GOLD + "to execute on buy/sell"})));

    private final Main plugin;

    private void editItemSettings_tradable(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, TradableGUIItem guiItem, int guiSlot) {
        int amountRows = 6;

        // 54 slots is six rows of nine, the size of a double-chest inventory.
        ItemStack[] invContents = new ItemStack[54];

        // Kept as a local so the click handler tests the same button instance that was placed in
        // the menu.
        InventoryItem BACK_ITEM = Utils.generateUtilButton(6, BACK);
        BACK_ITEM.insert(invContents);
        // Lore lines show the item's current value, so the menu must be rebuilt after every change
        // to stay accurate.
        ii_addToLore(GENERAL_EDIT_ITEM_TYPE, ChatColor.GRAY + "Current type: " + ChatColor.YELLOW + guiItem.getType(), 0).insert(invContents);
        // Buttons wrapped in ii_premium pair with click branches that only send
        // NEED_PREMIUM_MESSAGE.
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
        ii_premium(ii_updateSelectedIf(IST_TOGGLE_DISCOUNT, guiItem.isDiscountEnabled())).insert(invContents);
        ii_premium(ii_addToLore(IST_EDIT_DISCOUNT_PERCENTAGE_PRICE, ChatColor.GRAY + "Current discount price: " + ChatColor.YELLOW + guiItem.getDiscountPrice(), 0)).insert(invContents);
        ii_premium(ii_addToLore(IST_EDIT_DISCOUNT_TIME, ChatColor.GRAY + "Current time: " + ChatColor.YELLOW + guiItem.getDiscountDurationSeconds() + "s", 0)).insert(invContents);
        // An item without a trade limit shows "none" instead of its stored number.
        ii_addToLore(IST_EDIT_TRADE_LIMIT, ChatColor.GRAY + "Current trade limit: " + ChatColor.YELLOW + (guiItem.hasTradeLimit() ? guiItem.getTradeLimit() : "none"), 0).insert(invContents);
        // An item without a reset time shows "none". Otherwise the value is shown in seconds.
        ii_addToLore(IST_EDIT_LIMIT_TIME, ChatColor.GRAY + "Current reset time: " + ChatColor.YELLOW + (guiItem.hasLimitResetSeconds() ? guiItem.getLimitResetSeconds() + " seconds" : "none"), 0).insert(invContents);
        ii_premium(IST_EDIT_COMMANDS_ON_BUY).insert(invContents);
        ii_updateSelectedIf(IST_TOGGLE_CLOSE_AFTER_PURCHASE, guiItem.isCloseAfterPurchase()).insert(invContents);

        // The handler below captures every argument, so a submenu or the back button returns to
        // the same shop, page and list positions.
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Clicks in the player's own inventory do nothing. Every path through this handler
                // returns true.
                if (!clickedInGUI)
                    return true;

                // Leaves without a further save, because each change below is saved when it is
                // made.
                if (BACK_ITEM.isSlot(slot)) {
                    editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode);

                    return true;
                }

                if (GENERAL_EDIT_ITEM_TYPE.isSlot(slot)) {
                    editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    return true;
                }

                // A premium-only button: it sends a message and changes no setting.
                if (IST_EDIT_ITEM_PERMISSION.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);

                    return true;
                }

                // Toggles follow the same order each time: flip the value, save the shop, then
                // reopen the menu so the selected state matches.
                if (IST_TOGGLE_BROADCAST_MESSAGE.isSlot(slot)) {
                    guiItem.setBroadcastMessage(!guiItem.isBroadcastMessageEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                    return true;
                }

                if (IST_EDIT_BROADCAST_MESSAGE.isSlot(slot)) {
                    // Holds the entered text; stays null when the input is closed without completing
                    final String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(
                            player,
                            String.valueOf(guiItem.getLimitResetSeconds())
                    ).onComplete((pl, text) -> {
                        // Only records the text here. Closing the anvil then runs the close
                        // callback, which handles both completed and abandoned input in one place.
                        response[0] = text;
                        return AnvilGUI.Response.close();
                    })
                    .onClose(player1 -> {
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

                        // Stored with '&' colour codes turned into colours. The confirmation below
                        // echoes the raw input.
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
                    // A one-element array lets the lambdas share a result, since a lambda can only
                    // capture effectively final locals.
                    final String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(
                            player,
                            String.valueOf(guiItem.getTradeLimit())
                    ).onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            })
                            .onClose(player1 -> {
                                // Closed without entering text: the menu is reopened on the next
                                // tick and the limit is left unchanged.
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

                                    // Anything below -1 is clamped to -1, which also means no
                                    // limit. For example, "-5" becomes -1, "abc" stays -1 and "10"
                                    // gives 10.
                                    if (limit < -1) {
                                        limit = -1;
                                    }
                                } catch (NumberFormatException e) {

                                }

                                // Always saved, even when the input fell back to -1. So invalid
                                // text removes an existing limit.
                                guiItem.setTradeLimit(limit);
                                plugin.getGuiListService().saveGUI(shop);
                                // Reports the value actually stored, not the raw input.
                                Utils.sendPlayerMessage(player, "Items.trade-limit-changed", "%limit%", String.valueOf(limit));
                                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                            })
                            .open(player);
                    return true;
                }

                if (IST_EDIT_LIMIT_TIME.isSlot(slot)) {
                    final String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(
                            player,
                            String.valueOf(guiItem.getLimitResetSeconds())
                            ).onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            })
                            .onClose(player1 -> {
                                // Closed without entering text: the menu is reopened on the next
                                // tick and the reset time is left unchanged.
                                if (response[0] == null) {
                                    Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                                        @Override
                                        public void run() {
                                            editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                                        }
                                    }, 1);

                                    return;
                                }

                                // Utils.parseTime returns -1 when the text cannot be read as a
                                // time.
                                int seconds = Utils.parseTime(response[0]);

                                // On unreadable input the reset time is neither changed nor saved.
                                if (seconds == -1) {
                                    Utils.sendPlayerMessage(player, "Errors.invalid-time-format");
                                    // Unlike the other paths, a bad time closes the view and does
                                    // not reopen the settings menu.
                                    player.closeInventory();
                                    return;
                                }

                                guiItem.setLimitResetSeconds(seconds);
                                // Reports the parsed number of seconds rather than the text the
                                // player typed.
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

                // Clicks on empty slots, or on slots with no matching button, land here and do
                // nothing.
                return true;
            }
        });
    }
}
