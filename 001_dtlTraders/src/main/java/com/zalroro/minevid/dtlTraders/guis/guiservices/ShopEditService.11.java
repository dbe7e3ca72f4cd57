package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommand;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommandExecutor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.wesjd.anvilgui.AnvilGUI;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Shop editing menus. Each text prompt or confirmation reopens the menu it came from, so the
 * context arguments are passed unchanged through every step.
 */
public class ShopEditService {

    private static final InventoryItem PREVIOUS = new InventoryItem(3, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Previous page", new ArrayList<String>()));
    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<String>()));
    private static final InventoryItem NEXT = new InventoryItem(5, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Next page", new ArrayList<String>()));
    private static final InventoryItem SC_EDIT_COMMANDS_COMMANDS_ADD = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "&bAdd command", Arrays.asList(ChatColor.GOLD + "Adds a command.")));

    private final Main plugin;

    private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Yes", new ArrayList<String>());
    private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "No", new ArrayList<String>());

    private void editItemPermission(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage, final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot) {
        // Holds the text from onComplete so onClose can read it, since lambdas only capture
        // effectively final locals. It stays null when the anvil is closed without submitting.
        final String[] response = new String[1];
        // The text box starts with the item's current permission, so submitting it unchanged keeps
        // the same value.
        plugin.getTextInputService().openTextGUI(player, (guiItem instanceof TradableGUIItem) ? ((TradableGUIItem) guiItem).getPermission() : (guiItem instanceof CommandsGUIItem) ? ((CommandsGUIItem) guiItem).getPermission() : ((TradeGUIItem) guiItem).getPermission()).onComplete((pl, text) -> {
            response[0] = text;
            return AnvilGUI.Response.close();
        }).onClose((pl) -> {
            // Closing without submitting changes nothing, does not save and does not reopen the
            // settings menu.
            if(response[0] == null) return;
            if(guiItem instanceof TradableGUIItem) {
                ((TradableGUIItem) guiItem).setPermission(response[0]);
                Utils.sendPlayerMessage(player, "Items.item-permission-changed", "%permission%", response[0]);
                // Saves before reopening the settings menu, so the reopened view and the stored
                // shop agree.
                plugin.getGuiListService().saveGUI(shop);
                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem)guiItem, guiSlot);
            } else if (guiItem instanceof CommandsGUIItem) {
                ((CommandsGUIItem) guiItem).setPermission(response[0]);
                Utils.sendPlayerMessage(player, "Items.item-permission-changed", "%permission%", response[0]);
                plugin.getGuiListService().saveGUI(shop);
                editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
            } else if (guiItem instanceof TradeGUIItem) {
                ((TradeGUIItem) guiItem).setPermission(response[0]);
                Utils.sendPlayerMessage(player, "Items.item-permission-changed", "%permission%", response[0]);
                plugin.getGuiListService().saveGUI(shop);
                editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradeGUIItem) guiItem, guiSlot);
            }
        }).open(player);
    }

    private void editItemPrice(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage, final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot) {
        final String[] response = new String[1];
        // Only tradable and command items have a price here, and the box starts with the current
        // price.
        plugin.getTextInputService().openTextGUI(player, (guiItem instanceof TradableGUIItem) ? String.valueOf(((TradableGUIItem) guiItem).getTradePrice()) : String.valueOf(((CommandsGUIItem) guiItem).getTradePrice())).onComplete((pl, text) -> {
            response[0] = text;
            return AnvilGUI.Response.close();
        }).onClose((pl) -> {
            if(response[0] == null) return;
            String text = response[0];
            // Accepts a comma as the decimal separator, so "2,5" is parsed as 2.5.
            text = text.replace(",", ".");
            final double newPrice;
            try {
                newPrice = Double.parseDouble(text);
                // Negative prices are rejected, but zero is accepted.
                if (newPrice < 0) {
                    Utils.sendPlayerMessage(player, "Errors.negative-price");
                    // After an error the settings menu reopens and the stored price is left
                    // unchanged.
                    if(guiItem instanceof TradableGUIItem) editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
                    else editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
                    return;
                }
            } catch (final NumberFormatException e) {
                Utils.sendPlayerMessage(player, "Errors.invalid-price", "%input%", response[0]);
                if(guiItem instanceof TradableGUIItem) editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
                else editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
                return;
            }

            if(guiItem instanceof TradableGUIItem) {
                ((TradableGUIItem) guiItem).setTradePrice(newPrice);
                plugin.getGuiListService().saveGUI(shop);
                editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
            } else {
                ((CommandsGUIItem) guiItem).setTradePrice(newPrice);
                plugin.getGuiListService().saveGUI(shop);
                editItemSettings_commands(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
            }
        }).open(player);
    }

    private void editCommandsOnBuyOrSellOrTrade_selectCommand(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage, final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot, final int commandsPageIndex) {
        // Three rows list commands and the fourth row holds the controls.
        final int amountRows = 4;

        // 9 * (4 - 1) = 27 commands per page.
        final int COMMANDS_PER_PAGE = (9 * (amountRows - 1));

        // 27 command slots plus the 9-slot control row makes 36 slots.
        final ItemStack[] invContents = new ItemStack[COMMANDS_PER_PAGE + 9];

        final InventoryItem PAGE_SELECT_BACK = Utils.generateUtilButton(4, PREVIOUS);
        final InventoryItem BACK_ITEM = Utils.generateUtilButton(4, BACK);
        final InventoryItem PAGE_SELECT_NEXT = Utils.generateUtilButton(4, NEXT);

        BACK_ITEM.insert(invContents);
        SC_EDIT_COMMANDS_COMMANDS_ADD.insert(invContents);

        // Item types without buy or sell commands show an empty list.
        List<ItemCommand> itemCommands = new ArrayList<>();

        if(guiItem instanceof TradableGUIItem) {
            itemCommands = ((TradableGUIItem) guiItem).getOnBuyOrSellCommands();
        } else if(guiItem instanceof TradeGUIItem) {
            itemCommands = ((TradeGUIItem) guiItem).getOnBuyOrSellCommands();
        }

        // Maps each visible slot to its command, so a click finds the command without recomputing
        // the page offset.
        final Map<Integer, ItemCommand> commandsInSlots = new HashMap<>();

        boolean _lastPage = false;
        for(int slot = 0; slot < COMMANDS_PER_PAGE; slot++) {
            // Page 1, slot 0 maps to command index 27.
            final int commandIndex = slot + commandsPageIndex * COMMANDS_PER_PAGE;
            // The first empty slot marks this page as the last one.
            if(commandIndex >= itemCommands.size()) {
                _lastPage = true;
            } else {
                final ItemCommand itemCommand = itemCommands.get(commandIndex);

                // Stack size and label run from 1 to 64 and then repeat. Index 0 shows 1, index 63
                // shows 64, and index 64 shows 1 again.
                final ItemStack is = Utils.createItem(Material.NAME_TAG, (commandIndex % 64) + 1, 0, "Command " + String.valueOf((commandIndex % 64) + 1), Arrays.asList(ChatColor.AQUA + itemCommand.getCommand(), ChatColor.RED + "You can click right click", ChatColor.RED + "to remove this command"));

                commandsInSlots.put(slot, itemCommand);
                invContents[slot] = is;
            }
        }
        // Effectively final copy, so the click listener can capture it.
        final boolean lastPage = _lastPage;

        // Navigation appears only when there are more than 27 commands. The last page gets only
        // Previous, the first page only Next, and middle pages get both.
        if(itemCommands.size() > COMMANDS_PER_PAGE) {
            if (lastPage) {
                PAGE_SELECT_BACK.insert(invContents);
            } else if (commandsPageIndex == 0) {
                PAGE_SELECT_NEXT.insert(invContents);
            } else {
                PAGE_SELECT_BACK.insert(invContents);
                PAGE_SELECT_NEXT.insert(invContents);
            }
        }

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change commands", new DtlCustomInventoryListener() {

            @Override
            public void onClose(final ItemStack[] contents) {

            }

            @Override
            public boolean onClick(final ItemStack item, final int slot, final boolean clickedInGUI, final ClickMethod clickMethod) {
                // Only clicks inside the menu are handled. Every click returns true.
                if (!clickedInGUI) return true;

                if (BACK_ITEM.isSlot(slot)) {
                    if (guiItem instanceof TradableGUIItem) {
                        editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradeGUIItem) {
                        editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradeGUIItem) guiItem, guiSlot);
                    }
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    // Keeps the page index from going below zero.
                    if(commandsPageIndex > 0) editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex - 1);
                } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                    // Never moves past the page found to be last.
                    if(!lastPage) editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex + 1);
                } else if (SC_EDIT_COMMANDS_COMMANDS_ADD.isSlot(slot)) {
                    final String[] response = new String[1];
                    // The text box starts with a sample command for the player to overwrite.
                    plugin.getTextInputService().openTextGUI(player, "say %player%").onComplete((pl, text) -> {
                        response[0] = text;
                        return AnvilGUI.Response.close();
                    }).onClose((pl) -> {
                        if(response[0] == null) return;
                        // Commands added here always run as the console.
                        final ItemCommand newCommand = new ItemCommand(ItemCommandExecutor.CONSOLE, response[0]);
                        if (guiItem instanceof TradableGUIItem) {
                            ((TradableGUIItem) guiItem).getOnBuyOrSellCommands().add(newCommand);
                        } else if (guiItem instanceof TradeGUIItem) {
                            ((TradeGUIItem) guiItem).getOnBuyOrSellCommands().add(newCommand);
                        }
                        Utils.sendPlayerMessage(player, "Items.command-added", "%command%", response[0]);
                        plugin.getGuiListService().saveGUI(shop);
                        // Reopens the same page so the new command is visible when it falls on
                        // this page.
                        editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                    }).open(player);
                } else {
                    if(item == null) return true;
                    if(guiItem instanceof TradableGUIItem) {
                        // Only the name tags that stand for commands react. Empty slots and
                        // control buttons are handled above.
                        if (!item.getType().equals(Material.NAME_TAG)) return true;
                        final TradableGUIItem tradableGUIItem = (TradableGUIItem) guiItem;
                        if(slot < 0 || slot >= tradableGUIItem.getOnBuyOrSellCommands().size()) return true;
                        // Slots with no command on this page are ignored.
                        final ItemCommand itemCommand = commandsInSlots.get(slot);
                        if (itemCommand == null) return true;
                        // A right click removes the command after a confirmation. Any other click
                        // opens the command editor.
                        if (clickMethod.equals(ClickMethod.RIGHT)) {
                            final ItemStack[] invContents = Utils.getConfirmationInventory(5);
                            plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Are you sure?", new DtlCustomInventoryListener() {

                                @Override
                                public void onClose(final ItemStack[] contents) {

                                }

                                @Override
                                public boolean onClick(final ItemStack item, final int slot, final boolean clickedInGUI, final ClickMethod clickMethod) {
                                    if (!clickedInGUI) return true;

                                    // Buttons are recognised by similarity to YES and NO, not by
                                    // slot. Clicks on anything else leave the prompt open.
                                    if (YES.isSimilar(item)) {
                                        // List.remove(Object) removes the first element equal to
                                        // this command.
                                        tradableGUIItem.getOnBuyOrSellCommands().remove(itemCommand);
                                        plugin.getGuiListService().saveGUI(shop);
                                        Utils.sendPlayerMessage(player, "Items.command-deleted", "%command%", itemCommand.getCommand());
                                        // Both answers return to the same command page.
                                        editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                                    } else if (NO.isSimilar(item)) {
                                        editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                                    }
                                    return true;
                                }
                            });
                        } else {
                            // This command was already found non-null for this slot above.
                            final ItemCommand itemCmd = commandsInSlots.get(slot);
                            if(itemCmd == null) throw new IllegalStateException("Couldn't find command with name '" + ChatColor.AQUA + itemCommand.getCommand() + ChatColor.RED + "' after a player selected it!");
                            editCommandsOnBuyOrSellOrTrade_editCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex, itemCmd);
                        }
                    } else if(guiItem instanceof TradeGUIItem) {
                        if(item == null) return true;
                        final TradeGUIItem tradeGUIItem = (TradeGUIItem) guiItem;

                        // Same rules as for tradable items: only name tags react, and right click
                        // asks before removing.
                        if(!item.getType().equals(Material.NAME_TAG)) return true;
                        if(slot < 0 || slot >= tradeGUIItem.getOnBuyOrSellCommands().size()) return true;
                        final ItemCommand itemCommand = commandsInSlots.get(slot);
                        if(itemCommand == null) return true;
                        if (clickMethod.equals(ClickMethod.RIGHT)) {
                            final ItemStack[] invContents = Utils.getConfirmationInventory(5);
                            plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Are you sure?", new DtlCustomInventoryListener() {

                                @Override
                                public void onClose(final ItemStack[] contents) {

                                }

                                @Override
                                public boolean onClick(final ItemStack item, final int slot, final boolean clickedInGUI, final ClickMethod clickMethod) {
                                    if (!clickedInGUI) return true;

                                    if (YES.isSimilar(item)) {
                                        // List.remove(Object) removes the first element equal to
                                        // this command.
                                        tradeGUIItem.getOnBuyOrSellCommands().remove(itemCommand);
                                        plugin.getGuiListService().saveGUI(shop);
                                        Utils.sendPlayerMessage(player, "Items.command-deleted", "%command%", itemCommand.getCommand());
                                        editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                                    } else if (NO.isSimilar(item)) {
                                        editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                                    }
                                    return true;
                                }
                            });
                        } else {
                            final ItemCommand itemCmd = commandsInSlots.get(slot);
                            if(itemCmd == null) throw new IllegalStateException("Couldn't find command with name '" + ChatColor.AQUA + itemCommand.getCommand() + ChatColor.RED + "' after a player selected it!");
                            editCommandsOnBuyOrSellOrTrade_editCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex, itemCmd);
                        }
                    }
                }
                return true;
            }
        });
    }
}
