package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.RunMode;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;

import net.wesjd.anvilgui.AnvilGUI;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Builds the settings screen for a single CommandsGUIItem. Every change is written to the item,
 * then saved to its shop, and the screen is rebuilt.
 */
public class ShopEditService {

    /**
     * Buttons shared by every call. The two numbers give each button's place in the grid, and the
     * lore lines here are the part that never changes.
     */
    private static final InventoryItem BACK = new InventoryItem(4,3, Utils.createItem(
            Material.REDSTONE_BLOCK,1,0, ChatColor.RED + "Save and go back", new ArrayList<>()));

    private static final InventoryItem GENERAL_EDIT_ITEM_TYPE = new InventoryItem(1,0, Utils.createItem(Material.
            POTION, 1, 0,"&bChange item function",
            Arrays.asList(ChatColor.GOLD + "Change the item type")));

    private static final InventoryItem ISC_EDIT_ITEM_PERMISSION = new InventoryItem(3,0, Utils.createItem(Material.
            PAPER, 1, 0,"&bChange item permission",
            Arrays.asList(ChatColor.GOLD + "Change the item permission")));
    private static final InventoryItem ISC_EDIT_BROADCAST_MESSAGE = new InventoryItem(7,0, Utils.createItem(
            Material.PAPER, 1, 0,"&bChange broadcast message",
            Arrays.asList(ChatColor.GOLD + "Change the broadcast message")));
    private static final InventoryItem ISC_EDIT_ITEM_VIEW = new InventoryItem(0,2, Utils.createItem("ender_eye",
            1,0,"&bChange item view",
            Arrays.asList(ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD +
                    "that will be shown", ChatColor.GOLD + "in the shop!")));
    private static final InventoryItem ISC_EDIT_TRADE_PRICE = new InventoryItem(2,2, Utils.createItem(
            Material.GOLD_BLOCK, 1,0, "&bChange trade price",
            Arrays.asList(ChatColor.GOLD + "Change the trade price of the item.")));

    private static final InventoryItem ISC_TOGGLE_CUSTOM_INPUT = new InventoryItem(4,2, Utils.createItem(
            Material.BOOK, 1,0, "&bChange allow input amount",
            Arrays.asList(ChatColor.GOLD + "When active the", ChatColor.GOLD + "player can choose a custom amount")));
    private static final InventoryItem ISC_TOGGLE_LOGGING = new InventoryItem(8,2, Utils.createItem(
            Material.BOOK, 1,0, "&bChange logging",
            Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction",
                    ChatColor.GOLD + "of this item")));

    private static final InventoryItem ISC_EDIT_DISCOUNT_TIME = new InventoryItem(2,4, Utils.createItem(
            "CLOCK", 1,0, "&bDuration",
            Arrays.asList(ChatColor.GOLD + "How long does this discount go for")));
    private static final InventoryItem ISC_EDIT_TRADE_LIMIT = new InventoryItem(4,4, Utils.createItem(
            Material.MELON_SEEDS, 1,0, "&bTrade limit",
            Arrays.asList(ChatColor.GOLD + "Change how many times a player", ChatColor.GOLD + "can trade this item.")));
    private static final InventoryItem ISC_EDIT_LIMIT_TIME = new InventoryItem(5,4, Utils.createItem(
            "CLOCK", 1,0, "&bLimit reset time",
            Arrays.asList(ChatColor.GOLD + "After how many time this limit gets reset.")));

    private static final InventoryItem ISC_EDIT_COMMANDS_RUNMODE_RUN = new InventoryItem(7,4, Utils.createItem(
            Material.REDSTONE, 1,0, "&bBuy and run",
            Arrays.asList(ChatColor.GOLD + "Don't give the item, but",
                    ChatColor.GRAY + "run the commands instantly.")));
    private static final InventoryItem ISC_EDIT_COMMANDS_COMMANDS = new InventoryItem(8,4, Utils.createItem(
            "COMMAND_BLOCK", 1,0, "&bCommands",
            Arrays.asList(ChatColor.GOLD + "The list of commands to run,", ChatColor.GRAY + "either as the player or as console.")));

    private final Main plugin;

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
        // A chest row holds 9 slots, so 6 rows give a 54-slot contents array.
        int amountRows = 6;
        ItemStack[] invContents = new ItemStack[amountRows*9];

        // The back button is built from the row count, so it follows amountRows if the screen size
        // changes.
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);


        // Buttons that show a current value get an extra lore line, built fresh from guiItem each
        // time the screen opens.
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
            if (guiItem.getRunMode() == RunMode.BUY_AND_RUN) {
                ISC_EDIT_COMMANDS_RUNMODE_RUN.insert(invContents);
            } else if (guiItem.getRunMode() == RunMode.BUY_AND_KEEP) {
                ISC_EDIT_COMMANDS_RUNMODE_KEEP.insert(invContents);
            }
            ii_addToLore(ISC_EDIT_COMMANDS_COMMANDS,
                    ChatColor.WHITE + "Command amount: " + ChatColor.GREEN + guiItem.getCommands().size(),
                    0).insert(invContents);
        }

        // The same button constants are checked in onClick, so a button's place must be the same
        // when drawing it and when handling its click.
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener() {
            // Each click handler saves as soon as it changes something, so closing the screen has
            // nothing left to save.
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Clicks in the player's own inventory do not match any button.
                if (!clickedInGUI) {
                    return true;
                }
                // Nothing is saved here, because each change was already saved when it was made.
                if (BACK_ITEM.isSlot(slot)) {
                    editPageContentsFunctions(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode);
                } else if (GENERAL_EDIT_ITEM_TYPE.isSlot(slot)) {
                    editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                } else if (ISC_EDIT_ITEM_PERMISSION.isSlot(slot)) {
                    editItemPermission(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);

                } else if (ISC_TOGGLE_BROADCAST_MESSAGE.isSlot(slot)) {
                    // Toggles follow one pattern: flip the flag, save the shop, then reopen this
                    // screen so the button shows its new state.
                    guiItem.setBroadcastMessage(!guiItem.isBroadcastMessageEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode, guiItem, guiSlot);


                } else if (ISC_EDIT_BROADCAST_MESSAGE.isSlot(slot)) {
                    // A one-element array lets the onComplete lambda hand the typed text to
                    // onClose, since a captured local cannot be reassigned. If it is still null in
                    // onClose, the anvil was closed without confirming, and nothing changes.
                    String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getLimitResetSeconds()))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((pl) -> {
                                if (response[0] == null) {return;}
                                // The stored message gets colour codes such as '&a' translated,
                                // but the confirmation message shows the raw input.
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
                    // Same hand-off as above. Valid input saves the shop and reopens this screen.
                    // Invalid input closes the inventory and returns before the save, so the item
                    // is left as it was.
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
                                    // Setting either a price or a percentage also switches the
                                    // discount on.
                                    guiItem.setDiscountEnabled(true);
                                    guiItem.setDiscountPrice(newPrice);
                                } else {
                                    // The % becomes a space rather than being removed.
                                    // Double.parseDouble ignores surrounding whitespace, so "15%"
                                    // turns into "15 " and is read as 15.0.
                                    text = text.replace('%', ' ');
                                    text = text.replace(",", ".");
                                    double newPercentage;
                                    try {
                                        newPercentage = Double.parseDouble(text);
                                        // Only negative percentages are refused here.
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
                                // Utils.parseTime returning -1 is treated as unparseable input.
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
                                // The discount end is counted from the moment of input.
                                // Re-entering the same duration later pushes the end time back.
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
                                // The message reports the value actually stored, which may be -1
                                // rather than what was typed.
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
                                // Only unparseable input is refused. Any other result from
                                // parseTime, including 0, is stored as is.
                                int seconds = Utils.parseTime(response[0]);
                                if (seconds == -1) {
                                    Utils.sendPlayerMessage(player, "Errors.invalid-time-format");
                                    player.closeInventory();
                                    return;
                                }
                                guiItem.setLimitResetSeconds(seconds);
                                plugin.getGuiListService().saveGUI(shop);

                                editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode,
                                        guiItem, guiSlot);
                            }).open(player);

                } else if (ISC_EDIT_COMMANDS_RUNMODE_RUN.isSlot(slot)) {
                    // Toggle between buy-and-run and buy-and-keep
                    RunMode currRunMode = guiItem.getRunMode();
                    if (currRunMode == RunMode.BUY_AND_RUN) {
                        guiItem.setRunMode(RunMode.BUY_AND_KEEP);
                    } else if (currRunMode == RunMode.BUY_AND_KEEP) {
                        guiItem.setRunMode(RunMode.BUY_AND_RUN);
                    }
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_commands(player,shop,page,pageIndex,shopListPage, pageListPage,shopMode, guiItem, guiSlot);

                } else if (ISC_EDIT_COMMANDS_COMMANDS.isSlot(slot)) {
                    // The last argument is the starting page of the command list, so the list
                    // always opens on its first page.
                    selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                }
                return true;
            }
        });
    }

}
