package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommand;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommandExecutor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.wesjd.anvilgui.AnvilGUI;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Builds the edit screens for a command item's commands and for how the item appears in the shop.
 * Every change is saved at once through saveGUI, and the screen is then reopened so it shows the
 * new state.
 */
public class ShopEditService {

    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0,
            ChatColor.RED + "Save and go back", new ArrayList<>()));
    
    // ##############################################
    // ##################    Edit commands inv
    // ##############################################

    private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_EDIT_CMD = new InventoryItem(1, 1, Utils.createItem(Material.ANVIL, 1, 0,
            "&bEdit command", Arrays.asList(ChatColor.GOLD + "Edit the command.", ChatColor.GOLD + "Current command:")));

    private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER = new InventoryItem(3, 1, Utils.createItem("SKULL_ITEM", 1, 0,
            "&bExecute as player", Arrays.asList(ChatColor.GOLD + "This will execute the command", ChatColor.GOLD + "as a player.")));

    private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_DELETE = new InventoryItem(5, 1, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0,
            "&bDelete command", Arrays.asList(ChatColor.GOLD + "Warning! This deletes the command", ChatColor.GOLD + "without question.")));

    // ##############################################
    // ##################    Edit item settings
    // ##############################################

    private static InventoryItem ETIV_PREVIEW_ITEM;

    private static final InventoryItem ETIV_EDIT_ITEM_NAME = new InventoryItem(4, 1, Utils.createItem(Material.FEATHER, 1, 0,
            "&bChange name", Arrays.asList(ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop.")));

    private static final InventoryItem ETIV_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0,
            "&bChange description", Arrays.asList(ChatColor.GOLD + "Change the description")));
    private static final InventoryItem ETIV_TOGGLE_SHOW_DESCRIPTION = new InventoryItem(6, 1, Utils.createItem(Material.BOOK, 1, 0,
            "&bChange show description", Arrays.asList(ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore.")));

    private static final InventoryItem ETIV_TOGGLE_SHOW_PRICE = new InventoryItem(3, 2, Utils.createItem(Material.BOOK, 1, 0,
            "&bChange show price", Arrays.asList(ChatColor.GOLD + "When this is active the price/reward", ChatColor.GOLD + "will show in the item's lore.")));

    private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_PRICE = new InventoryItem(4, 2, Utils.createItem(Material.BOOK, 1, 0,
            "&bChange show discount price", Arrays.asList(ChatColor.GOLD + "When this is active the discount price", ChatColor.GOLD + "will show in the item's lore.")));
    private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_START = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0,
            "&bChange show discount start", Arrays.asList(ChatColor.GOLD + "When this is active the discount start", ChatColor.GOLD + "will show in the item's lore.")));
    private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_END = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0,
            "&bChange show discount end", Arrays.asList(ChatColor.GOLD + "When this is active the discount end", ChatColor.GOLD + "will show in the item's lore.")));

    private static final InventoryItem ETIV_TOGGLE_SHOW_LORE = new InventoryItem(4, 3, Utils.createItem(Material.BOOK, 1, 0,
            "&bChange show item lore", Arrays.asList(ChatColor.GOLD + "When this is active the item lore", ChatColor.GOLD + "will show in the item's lore.")));
    private static final InventoryItem ETIV_TOGGLE_SHOW_LIMIT_LEFT = new InventoryItem(5, 3, Utils.createItem(Material.BOOK, 1, 0,
            "&bChange show trade limit", Arrays.asList(ChatColor.GOLD + "When this is active the trade limit", ChatColor.GOLD + "will show in the item's lore.")));
    
    private final Main plugin;

    private void editCommand(Player p, TradeGUI pageInv, TradeGUIPage pageInvPage, int shopsListPage, int pageNum, int pagesPageNum, String invName, CommandsGUIItem guiItem,
            int guiSlot, int commandsPage, ItemCommand itemCmd) {

        // 3 rows of 9 give a 27-slot inventory.
        int amountRows = 3;

        ItemStack[] invContents = new ItemStack[amountRows * 9];
        // Kept as a local so the click listener tests the same slot that was filled.
        InventoryItem BACK_ITEM = Utils.generateUtilButton(3, BACK);
        BACK_ITEM.insert(invContents);

        ii_addToLore(EC_EDIT_COMMANDS_COMMAND_EDIT_CMD, ChatColor.YELLOW + itemCmd.getCommand(), 0).insert(invContents);
        // Only the button for the current executor is shown. The click handler tests only the
        // player button's slot, so the console and op buttons must sit at the same position for
        // cycling to work in every state.
        if (itemCmd.getExecutor() == ItemCommandExecutor.PLAYER) {
            EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER.insert(invContents);
        } else if (itemCmd.getExecutor() == ItemCommandExecutor.CONSOLE) {
            EC_EDIT_COMMANDS_COMMAND_EXECUTE_CONSOLE.insert(invContents);
        } else if (itemCmd.getExecutor() == ItemCommandExecutor.OP) {
            EC_EDIT_COMMANDS_COMMAND_EXECUTE_OP.insert(invContents);
        }
        EC_EDIT_COMMANDS_COMMAND_DELETE.insert(invContents);

        // Closing saves nothing, because every change is already saved when it is clicked.
        plugin.getDtlCustomInventoryService().openInventory(p, invContents, "Change command", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // ignore clicks outside the GUI
                if (!clickedInGUI) {
                    // Clicks outside the GUI are still answered with true, the same as every other
                    // click here.
                    return true;
                }

                if (BACK_ITEM.isSlot(slot)) {
                    // No save is needed here even though the button says "Save and go back",
                    // because each change below saved itself.
                    selectCommand(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot, commandsPage);
                } else
                // CHANGE COMMAND
                if (EC_EDIT_COMMANDS_COMMAND_EDIT_CMD.isSlot(slot)) {
                    // A one-element array lets both lambdas share the typed text while the local
                    // stays effectively final.
                    final String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(p, itemCmd.getCommand())
                            .onComplete((Player player, String text) -> {
                                response[0] = text;
                                // Closing the anvil fires onClose, which applies the text. The
                                // text must be stored before this returns.
                                return AnvilGUI.Response.close();
                            })
                            .onClose((player) -> {
                                // onClose also runs when the player leaves without completing. A
                                // null response means nothing was entered, and the command stays
                                // unchanged.
                                if (response[0] == null) {
                                    return;
                                }

                                itemCmd.setCommand(response[0]);

                                plugin.getGuiListService().saveGUI(pageInv);
                                Utils.sendPlayerMessage(p, "Items.command-changed", "%command%", response[0]);
                                // Reopens the editor with the same command object so the lore
                                // shows the new command.
                                editCommand(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot, commandsPage, itemCmd);
                            })
                            .open(p);
                }

                else
                // CYCLE EXECUTOR: PLAYER / CONSOLE / OP
                if (EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER.isSlot(slot)) {
                    // Cycles PLAYER to CONSOLE to OP and back to PLAYER. Any other executor is
                    // left as it is but still saved.
                    ItemCommandExecutor currExecutor = itemCmd.getExecutor();
                    if (currExecutor == ItemCommandExecutor.PLAYER) {
                        itemCmd.setExecutor(ItemCommandExecutor.CONSOLE);
                    } else if (currExecutor == ItemCommandExecutor.CONSOLE) {
                        itemCmd.setExecutor(ItemCommandExecutor.OP);
                    } else if (currExecutor == ItemCommandExecutor.OP) {
                        itemCmd.setExecutor(ItemCommandExecutor.PLAYER);
                    }
                    plugin.getGuiListService().saveGUI(pageInv);
                    editCommand(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot, commandsPage, itemCmd);
                }

                else
                // DELETE COMMAND
                if (EC_EDIT_COMMANDS_COMMAND_DELETE.isSlot(slot)) {

                    // After removal this command no longer belongs to the item, so the editor goes
                    // back to the command list instead of reopening.
                    guiItem.getCommands().remove(itemCmd);
                    plugin.getGuiListService().saveGUI(pageInv);

                    selectCommand(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot, commandsPage);
                }
                return true;
            }
        });

    }

    private void editCommandsItemView(Player p, TradeGUI pageInv, TradeGUIPage pageInvPage, int shopsListPage, int pageNum, int pagesPageNum, String invName, CommandsGUIItem guiItem,
            int guiSlot) {

        // 6 rows of 9 give a 54-slot inventory.
        int amountRows = 6;

        ItemStack[] invContents = new ItemStack[amountRows * 9];
        InventoryItem BACK_ITEM = Utils.generateUtilButton(6, BACK);
        BACK_ITEM.insert(invContents);

        ii_addToLore(ETIV_EDIT_ITEM_NAME, ChatColor.GRAY + "Current name: " + ChatColor.YELLOW + guiItem.getDisplayName(), 0).insert(invContents);
        // A null description and an empty description both skip the header and the lines.
        if (!(guiItem.getItemDescription() == null || guiItem.getItemDescription().isEmpty())) {
            ii_addToLore(ETIV_EDIT_ITEM_DESCRIPTION, ChatColor.GRAY + "Current descritpion: ", 0);
            for (String s : guiItem.getItemDescription()) {
                ii_addToLore(ETIV_EDIT_ITEM_DESCRIPTION, ChatColor.YELLOW + s, 0);
            }
        }
        ETIV_EDIT_ITEM_DESCRIPTION.insert(invContents);
        // Each toggle is drawn from the item's current flag, so reopening after a flip shows the
        // new state.
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DESCRIPTION, guiItem.isShowDescription()).insert(invContents);

        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_PRICE, guiItem.isShowPriceEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_PRICE, guiItem.isShowDiscountPriceEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_START, guiItem.isShowDiscountStartEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_DURATION, guiItem.isShowDiscountDurationEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_END, guiItem.isShowDiscountEndEnabled()).insert(invContents);

        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM, guiItem.isCustomDisplayTextEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LORE, guiItem.isShowLoreEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_LEFT, guiItem.isShowLimitLeftEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT, guiItem.isShowLimitTimeEnabled()).insert(invContents);

        // Only the type and amount are read from the clone, so the stored main item is not
        // touched.
        ItemStack guiItemItem = guiItem.getMainItem().clone();
        List<String> lore = guiItem.getCustomLore(p, pageInv, invName, false);
        // The preview uses the item's display name and its custom lore, so it shows roughly what
        // the shop will display.
        ETIV_PREVIEW_ITEM = new InventoryItem(1, 2, Utils.createItem(guiItemItem.getType(), guiItemItem.getAmount(), 0,
                guiItem.getDisplayName(), lore));
        ETIV_PREVIEW_ITEM.insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(p, invContents, "Change item view", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // ignore clicks outside the GUI
                if (!clickedInGUI) {
                    return true;
                }
                if (BACK_ITEM.isSlot(slot)) {
                    // No save is needed here, because every edit in this view is saved when it is
                    // made.
                    editItemSettings_commands(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot);

                }

                else
                // CHANGE ITEM NAME
                if (ETIV_EDIT_ITEM_NAME.isSlot(slot)) {
                    final String[] response = new String[1];
                    // The stored name has its '&' codes translated. U+FFFD, the Unicode
                    // replacement character, is turned back into '&' so the player edits codes
                    // rather than raw formatting.
                    plugin.getTextInputService().openTextGUI(p, guiItem.getDisplayName().replace("\uFFFD", "&"))
                            .onComplete((Player player, String text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            })
                            .onClose((player) -> {
                                // A null response means the anvil was closed without completing,
                                // and the name stays unchanged.
                                if (response[0] == null) {
                                    return;
                                }

                                // The typed '&' codes are translated before storing, so the name
                                // keeps its colours. A name with no '&' is stored as typed.
                                guiItem.setDisplayName(ChatColor.translateAlternateColorCodes('&', response[0]));
                                // The message shows the untranslated text, with the '&' codes
                                // still in it.
                                Utils.sendPlayerMessage(p, "Items.item-name-changed", "%name%", response[0]);
                                plugin.getGuiListService().saveGUI(pageInv);
                                editCommandsItemView(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot);
                            })
                            .open(p);
                }

                else
                // CHANGE ITEM DESCRIPTION
                if (ETIV_EDIT_ITEM_DESCRIPTION.isSlot(slot)) {
                    // Description editing always starts on the first page, index 0.
                    selectItemDescription_general(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot, 0);
                }

                else
                // TOGGLE SHOW ITEM DESCRIPTION
                if (ETIV_TOGGLE_SHOW_DESCRIPTION.isSlot(slot)) {
                    // Each toggle flips its flag, saves the whole GUI and redraws this view. The
                    // same pattern repeats for every toggle below.
                    guiItem.setShowDescriptionEnabled(!guiItem.isShowDescription());
                    plugin.getGuiListService().saveGUI(pageInv);
                    editCommandsItemView(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW ITEM PRICE
                if (ETIV_TOGGLE_SHOW_PRICE.isSlot(slot)) {
                    guiItem.setShowPriceEnabled(!guiItem.isShowPriceEnabled());
                    plugin.getGuiListService().saveGUI(pageInv);
                    editCommandsItemView(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW ITEM DISCOUNT PRICE
                if (ETIV_TOGGLE_SHOW_DISCOUNT_PRICE.isSlot(slot)) {

                    guiItem.setShowDiscountPrice(!guiItem.isShowDiscountPriceEnabled());
                    plugin.getGuiListService().saveGUI(pageInv);
                    editCommandsItemView(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW ITEM DISCOUNT START
                if (ETIV_TOGGLE_SHOW_DISCOUNT_START.isSlot(slot)) {
                    guiItem.setShowDiscountStart(!guiItem.isShowDiscountStartEnabled());
                    plugin.getGuiListService().saveGUI(pageInv);
                    editCommandsItemView(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW ITEM DISCOUNT DURATION
                if (ETIV_TOGGLE_SHOW_DISCOUNT_DURATION.isSlot(slot)) {
                    guiItem.setShowDiscountDuration(!guiItem.isShowDiscountDurationEnabled());
                    plugin.getGuiListService().saveGUI(pageInv);
                    editCommandsItemView(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW ITEM DISCOUNT END
                if (ETIV_TOGGLE_SHOW_DISCOUNT_END.isSlot(slot)) {
                    guiItem.setShowDiscountEnd(!guiItem.isShowDiscountEndEnabled());
                    plugin.getGuiListService().saveGUI(pageInv);
                    editCommandsItemView(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW CUSTOM DISPLAY TEXT
                if (ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM.isSlot(slot)) {
                    guiItem.setCustomDisplayTextEnabled(!guiItem.isCustomDisplayTextEnabled());
                    plugin.getGuiListService().saveGUI(pageInv);
                    editCommandsItemView(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot);
                }

                else if (ETIV_TOGGLE_SHOW_LIMIT_LEFT.isSlot(slot)) {
                    guiItem.setShowLimitLeft(!guiItem.isShowLimitLeftEnabled());
                    plugin.getGuiListService().saveGUI(pageInv);
                    editCommandsItemView(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot);
                }

                else if (ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT.isSlot(slot)) {
                    guiItem.setShowLimitTime(!guiItem.isShowLimitTimeEnabled());
                    plugin.getGuiListService().saveGUI(pageInv);
                    editCommandsItemView(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot);
                }

                else
                // TOGGLE SHOW LORE
                if (ETIV_TOGGLE_SHOW_LORE.isSlot(slot)) {
                    guiItem.setShowLoreEnabled(!guiItem.isShowLoreEnabled());
                    plugin.getGuiListService().saveGUI(pageInv);
                    editCommandsItemView(p, pageInv, pageInvPage, shopsListPage, pageNum, pagesPageNum, invName, guiItem, guiSlot);
                }

                // Every click is answered with true, whether or not it matched a button.
                return true;
            }
        });
    }
    
}
