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

import java.util.ArrayList;
import java.util.Arrays;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Builds the chest-style editors for shop items. Every change is saved to the shop and the editor
 * is rebuilt from scratch, rather than patched in place.
 */
public class ShopEditService {
    private final Main plugin;

    /**
     * Sent by buttons whose feature is reserved for the plus edition. Those clicks change and save
     * nothing.
     */
    private static final String NEED_PREMIUM_MESSAGE = Utils.PREFIX + ChatColor.RED + "Unlock this feature with dtlTradersPlus!";

    /**
     * Positioned through Utils.generateUtilButton with the screen's row count before use, so these
     * coordinates are an input to that call.
     */
    private static final InventoryItem BACK = new InventoryItem (4,3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<>()));

    private static final InventoryItem GENERAL_EDIT_ITEM_TYPE = new InventoryItem (1,0, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(new String[]{ChatColor.GOLD + "Change the item type"})));

    /**
     * Same coordinates as ISC_TOGGLE_DISCOUNT. The editor draws this item but matches clicks
     * against that one, so both must keep the same position.
     */
    private static final InventoryItem IST_TOGGLE_DISCOUNT = new InventoryItem(0,4, Utils.createItem(Material.BOOK, 1, 0, "&bDiscount toggle", Arrays.asList(new String[] {ChatColor.GOLD + "Enable/disable discount!"})));

    private static final InventoryItem ISC_EDIT_ITEM_PERMISSION = new InventoryItem (3,0, Utils.createItem(Material.PAPER, 1, 0, "&bChange item permission", Arrays.asList(new String[]{ChatColor.GOLD + "Change the item permission"})));

    private static final InventoryItem ISC_EDIT_BROADCAST_MESSAGE = new InventoryItem (7,0, Utils.createItem(Material.PAPER, 1, 0, "&bChange broadcast message", Arrays.asList(new String[]{ChatColor.GOLD + "Change the broadcast message"})));

    private static final InventoryItem ISC_EDIT_ITEM_VIEW = new InventoryItem(0,2, Utils.createItem("ender_eye", 1, 0, "&bChange item view", Arrays.asList(new String[]{ChatColor.GOLD + "Change the view of the item", ChatColor.GOLD + "that will be shown", ChatColor.GOLD + "in the shop!"})));

    private static final InventoryItem ISC_EDIT_TRADE_PRICE = new InventoryItem(2,2, Utils.createItem(Material.GOLD_BLOCK, 1, 0, "&bChange trade price", Arrays.asList(new String[]{ChatColor.GOLD + "Change the trade price of the item."})));

    private static final InventoryItem ISC_TOGGLE_CUSTOM_INPUT = new InventoryItem(4,2, Utils.createItem(Material.BOOK, 1, 0, "&bChange allow input amount", Arrays.asList(new String[]{ChatColor.GOLD + "When active the", ChatColor.GOLD + "player can choose a custom amount"})));
    
    private static final InventoryItem ISC_TOGGLE_LOGGING = new InventoryItem(8,2, Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(new String[]{ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item"})));

    private static final InventoryItem ISC_TOGGLE_DISCOUNT = new InventoryItem(0,4, Utils.createItem(Material.BOOK, 1, 0, "&bDiscount toggle", Arrays.asList(new String[] {ChatColor.GOLD + "Enable/disable discount!"})));

    /**
     * ISC_EDIT_DISCOUNT_TIME and ISC_EDIT_LIMIT_TIME share row 4 with the discount toggle, trade
     * limit and command buttons. Moving one can make two click checks match the same slot.
     */
    private static final InventoryItem ISC_EDIT_DISCOUNT_TIME = new InventoryItem(2,4, Utils.createItem("CLOCK", 1, 0, "&bDuration", Arrays.asList(new String[] {ChatColor.GOLD + "How long does this discount go for"})));

    private static final InventoryItem ISC_EDIT_TRADE_LIMIT = new InventoryItem(4,4, Utils.createItem(Material.MELON_SEEDS, 1, 0, "&bTrade limit", Arrays.asList(new String[] {ChatColor.GOLD + "Change how many times a player", ChatColor.GOLD + "can trade this item."})));

    private static final InventoryItem ISC_EDIT_LIMIT_TIME = new InventoryItem(5,4, Utils.createItem("CLOCK", 1, 0, "&bLimit reset time", Arrays.asList(new String[] {ChatColor.GOLD + "After how many time this limit gets reset."})));

    private static final InventoryItem ISC_EDIT_COMMANDS_RUNMODE_RUN = new InventoryItem(7,4, Utils.createItem(Material.REDSTONE, 1, 0, "&bBuy and run", Arrays.asList(new String[] {ChatColor.GOLD + "Don't give the item, but", ChatColor.GRAY + "run the commands instantly."})));

    private static final InventoryItem ISC_EDIT_COMMANDS_COMMANDS = new InventoryItem(8,4, Utils.createItem("COMMAND_BLOCK", 1, 0, "&bCommands", Arrays.asList(new String[] {ChatColor.GOLD + "The list of commands to run,", ChatColor.GRAY + "either as the player or as console."})));

    /**
     * Editor for a commands item. Every change path ends by calling this method again, so the lore
     * and selected states always reflect the stored values.
     */
    private void editItemSettings_commands(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, CommandsGUIItem guiItem, int guiSlot) {
        // Also passed to generateUtilButton, so the back button moves with the screen height.
        int amountRows = 6;
        // 6 rows of 9 gives 54 slots. Every InventoryItem coordinate must fall inside this array.
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        // Kept as a local because the click handler must test the resolved position, not the raw
        // BACK template.
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);

        ii_addToLore(GENERAL_EDIT_ITEM_TYPE, ChatColor.GRAY + "Current type: " + ChatColor.YELLOW + guiItem.getType(), 0).insert(invContents);

        // Wrapped as premium. Its click handler only sends NEED_PREMIUM_MESSAGE.
        ii_premium(ii_addToLore(ISC_EDIT_ITEM_PERMISSION, ChatColor.GRAY + "Current permission: " + ChatColor.YELLOW + guiItem.getPermission(), 0)).insert(invContents);

        ii_updateSelectedIf(ISC_TOGGLE_BROADCAST_MESSAGE, guiItem.isBroadcastMessageEnabled()).insert(invContents);
        ISC_EDIT_BROADCAST_MESSAGE.insert(invContents);

        ISC_EDIT_ITEM_VIEW.insert(invContents);

        ii_addToLore(ISC_EDIT_TRADE_PRICE, ChatColor.WHITE + "Current buy price: " + ChatColor.GREEN + Utils.formatPrice(guiItem.getTradePrice()), 0).insert(invContents);

        ii_updateSelectedIf(ISC_TOGGLE_CUSTOM_INPUT, guiItem.isCustomInputEnabled()).insert(invContents);

        ii_updateSelectedIf(ISC_TOGGLE_STACK_SALE, guiItem.isStackSaleEnabled()).insert(invContents);

        ii_updateSelectedIf(ISC_TOGGLE_DROP_ON_FULL_INV, guiItem.isDropItemOnFullInventoryEnabled()).insert(invContents);

        ii_updateSelectedIf(ISC_TOGGLE_SELL_ALL_WITH_HIGHER_NUMBER, guiItem.isSellAllWhenNotEnoughItemsEnabled()).insert(invContents);
        
        ii_premium(ii_updateSelectedIf(ISC_TOGGLE_LOGGING, guiItem.isLoggingEnabled())).insert(invContents);

        ii_premium(ii_updateSelectedIf(IST_TOGGLE_DISCOUNT, guiItem.isDiscountEnabled())).insert(invContents);

        ii_premium(ii_addToLore(ISC_EDIT_DISCOUNT_PERCENTAGE_PRICE, ChatColor.GRAY + "Current discount price: " + ChatColor.YELLOW + guiItem.getDiscountPrice(), 0)).insert(invContents);

        ii_premium(ii_addToLore(ISC_EDIT_DISCOUNT_TIME, ChatColor.GRAY + "Current time: " + ChatColor.YELLOW + guiItem.getDiscountDurationSeconds()+"s", 0)).insert(invContents);

        ii_addToLore(ISC_EDIT_TRADE_LIMIT, ChatColor.GRAY + "Current trade limit: " + ChatColor.YELLOW + (guiItem.hasTradeLimit() ? guiItem.getTradeLimit() : "none"), 0).insert(invContents);

        ii_addToLore(ISC_EDIT_LIMIT_TIME, ChatColor.GRAY + "Current reset time: " + ChatColor.YELLOW + (guiItem.hasLimitResetSeconds() ? guiItem.getLimitResetSeconds() + " seconds" : "none"), 0).insert(invContents);

        // Run-mode and command-list buttons are drawn only in "buy" mode.
        if(shopMode.equals("buy")) {
            // Only BUY_AND_RUN and BUY_AND_KEEP get a button. Any other mode leaves the slot
            // empty.
            if(guiItem.getRunMode() == RunMode.BUY_AND_RUN) ISC_EDIT_COMMANDS_RUNMODE_RUN.insert(invContents);
            else if(guiItem.getRunMode() == RunMode.BUY_AND_KEEP) ISC_EDIT_COMMANDS_RUNMODE_KEEP.insert(invContents);
            ii_addToLore(ISC_EDIT_COMMANDS_COMMANDS, ChatColor.WHITE + "Command amount: " + ChatColor.GREEN + guiItem.getCommands().size(), 0).insert(invContents);
        }

        // The close-inventory toggle is drawn only when commands run instantly on purchase.
        if(guiItem.getRunMode() == RunMode.BUY_AND_RUN) {
            ii_updateSelectedIf(ISC_TOGGLE_CLOSE_INVENTORY, guiItem.isCloseInventoryEnabled()).insert(invContents);
        }
 
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener(){

            @Override
            public void onClose(ItemStack[] contents) {}

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Clicks in the player's own inventory do nothing. Like every other path, this
                // returns true.
                if(!clickedInGUI) return true;

                //Back
                if(BACK_ITEM.isSlot(slot)) {
                    // Leaves this editor for the page contents editor with the same navigation
                    // state.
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
                    // Toggle, then save, then rebuild. The rebuild reads from guiItem, so the save
                    // order doesn't change what is shown, but skipping the save loses the change
                    // on reload.
                    guiItem.setBroadcastMessage(!guiItem.isBroadcastMessageEnabled());

                    plugin.getGuiListService().saveGUI(shop);

                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }
                else if(ISC_EDIT_BROADCAST_MESSAGE.isSlot(slot)) {

                    // A one-slot array lets the completion and close lambdas share the typed text.
                    // It stays null when the anvil is closed without confirming.
                    String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, String.valueOf(guiItem.getLimitResetSeconds())).onComplete((pl, text) -> {
                        response[0] = text;
                        return AnvilGUI.Response.close();
                    }).onClose(pl -> {
                        // A null response means the input was cancelled. The item stays as it was
                        // and the editor reopens.
                        if(response[0] == null) {
                            // Deferred one tick so the anvil finishes closing before another
                            // inventory opens.
                            Bukkit.getScheduler().runTaskLater(plugin, new Runnable(){ 
                                @Override
                                public void run() {
                                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                                }
                            }, 1);
                            return;
                        }

                        // Stored with '&' colour codes translated. The confirmation below sends
                        // the raw typed text.
                        guiItem.setMessageToBroadcast(ChatColor.translateAlternateColorCodes('&', response[0]));

                        Utils.sendPlayerMessage(player, "Items.broadcast-message-changed", "%message", response[0]);

                        plugin.getGuiListService().saveGUI(shop);

                        editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    }).open(player);
                }

                //Change Item trade price
                else if(ISC_EDIT_TRADE_PRICE.isSlot(slot)) {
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
                    // "5" is only the pre-filled suggestion shown in the anvil.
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

                        // Falls back to -1 when the text isn't an integer, and anything below -1
                        // is raised to -1. For example, "abc" and "-7" both store -1, while "3"
                        // stores 3.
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
                    // "8h" is a sample of the format Utils.parseTime accepts.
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
                
                        // Utils.parseTime returns -1 for unreadable text. The player gets an
                        // error, the inventory closes without reopening, and nothing is saved.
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
                    // Flips between the two known modes. Any other mode is left unchanged but is
                    // still saved.
                    RunMode currRunMode = guiItem.getRunMode();

                    if(currRunMode == RunMode.BUY_AND_RUN) guiItem.setRunMode(RunMode.BUY_AND_KEEP);
                    else if(currRunMode == RunMode.BUY_AND_KEEP) guiItem.setRunMode(RunMode.BUY_AND_RUN);

                    plugin.getGuiListService().saveGUI(shop);

                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                else if(ISC_EDIT_COMMANDS_COMMANDS.isSlot(slot)) {
                    // Opens the command list at its first page (index 0).
                    selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                }

                else if(ISC_TOGGLE_CLOSE_INVENTORY.isSlot(slot)) {
                    guiItem.setCloseInventory(!guiItem.isCloseInventoryEnabled());

                    plugin.getGuiListService().saveGUI(shop);

                    editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                // Every handled click ends here with true, including the ones that reopen or leave
                // the editor.
                return true;
            }
        });
    }
}
