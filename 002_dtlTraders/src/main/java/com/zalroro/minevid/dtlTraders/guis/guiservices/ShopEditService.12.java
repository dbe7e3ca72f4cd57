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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import static com.zalroro.minevid.dtlTraders.utils.Utils.PREFIX;
import static com.zalroro.minevid.dtlTraders.utils.Utils.generateUtilButton;
import static com.zalroro.minevid.dtlTraders.utils.Utils.sendPlayerMessage;
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.RED;
import static org.bukkit.ChatColor.translateAlternateColorCodes;

/**
 * Builds the chest views that let a player page through and change a shop item's description
 * lines. Each action saves the shop and reopens the view.
 */
public class ShopEditService {
    private static final String NEED_PREMIUM_MESSAGE = PREFIX + RED + "Unlock this feature with dtlTradersPlus!";

    //System item descriptions
    private static final InventoryItem PREVIOUS = new InventoryItem(3,3,Utils.createItem(Material.EMERALD_BLOCK,1,0,(GREEN+"Previous page"),new ArrayList<>()));
    private static final InventoryItem BACK = new InventoryItem(4,3,Utils.createItem(Material.REDSTONE_BLOCK,1,0,(RED+"Save and go back"),new ArrayList<>()));
    private static final InventoryItem NEXT = new InventoryItem(5,3,Utils.createItem(Material.EMERALD_BLOCK,1,0,(GREEN+"Next page"),new ArrayList<>()));
    private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK,1,0,(GREEN+"Yes"),new ArrayList<>());
    private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK,1,0,(RED+"No"),new ArrayList<>());
    private static final InventoryItem SID_ADD_DESCRIPTION = new InventoryItem(8,3,Utils.createItem(Material.EMERALD_BLOCK,1,0,(GREEN+"Add line"),Arrays.asList(translateAlternateColorCodes('&',"&7&oAdds a line to the description."))));

    private final Main plugin;

    //Lists the description lines of any GUI item type
    private void selectItemDescription_general(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int linePageIndex) {
        final int amountRows = 4;
        // Four rows of nine give 36 slots, and the bottom row is kept for buttons, so each page
        // shows 4*9-9 = 27 lines in slots 0-26.
        final int DESC_PER_PAGE = amountRows *9-9;
        ItemStack[] invContents = new ItemStack[4*9];

        InventoryItem PAGE_SELECT_BACK = generateUtilButton(4,PREVIOUS);
        InventoryItem BACK_ITEM = generateUtilButton(4,BACK);
        InventoryItem PAGE_SELECT_NEXT = generateUtilButton(4, NEXT);

        //Build GUI items
        BACK_ITEM.insert(invContents);
        // The add button sits in the last slot of the bottom row and is shown on every page.
        SID_ADD_DESCRIPTION.insert(invContents);

        List<String> itemDescription = guiItem.getItemDescription();

        //Fill GUI with item description lines
        Map<Integer, String> descriptionInSlots = new HashMap<>();

        // Set only when the loop runs out of lines before filling the page.
        boolean lastPageReached = false;
        for (int slot = 0; slot < DESC_PER_PAGE; slot ++) {
            int lineIndex = slot + (linePageIndex * DESC_PER_PAGE);

            if (lineIndex >= itemDescription.size()) {
                //All lines have been printed
                lastPageReached = true;
                break;
            }

            String line = itemDescription.get(lineIndex);

            // A stack can hold at most 64, so the amount and label wrap: line index 0 shows as
            // "Line 1" with one tag, while index 64 shows as "Line 1" again.
            ItemStack is = Utils.createItem(Material.NAME_TAG, (lineIndex % 64) + 1, 0, "Line " + ((lineIndex % 64) + 1), ChatColor.AQUA + line, "&c&oYou can right click", "&c&oto remove this line");

            //Save this slot for later
            descriptionInSlots.put(slot, line);

            invContents[slot] = is;
        }
        // Copied into a variable assigned once so the anonymous click listener below can capture
        // it.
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
                // Item types are tested in this order, and the first match wins. An item of none
                // of these types leaves this view open.
                if (BACK_ITEM.isSlot(slot)) {
                    if (guiItem instanceof TradableGUIItem) {
                        editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof CommandsGUIItem) {
                        editCommandsItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradeGUIItem) {
                        editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradeGUIItem) guiItem, guiSlot);
                    }
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    // The slot is matched even when no button was placed there, so this guard
                    // keeps the page index from going below zero.
                    if (linePageIndex > 0) {
                        selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex-1);
                    }
                } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                    // Same guard for the forward direction. This only moves on when this page did
                    // not reach the end of the lines.
                    if (!lastPage) {
                        selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex+1);
                    }
                } else if (SID_ADD_DESCRIPTION.isSlot(slot)) {
                    addDescriptionLine_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                } else {
                    if (item == null) {
                        return true;
                    }
                    // Only name tags are description lines. Clicks on empty slots or other items
                    // in the upper area are ignored.
                    if (!item.getType().equals(Material.NAME_TAG)) {
                        return true;
                    }

                    // Only slots filled on this page have an entry, so any other slot yields null.
                    String descriptionLine = descriptionInSlots.get(slot);
                    if (descriptionLine != null) {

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
                                    // Any item other than YES or NO is ignored, and the
                                    // confirmation stays open.
                                    if (YES.isSimilar(item)) {
                                        // Removes the first line with equal text. With duplicate
                                        // lines, that may not be the line in the clicked slot.
                                        guiItem.getItemDescription().remove(descriptionLine);
                                        plugin.getGuiListService().saveGUI(shop);
                                        sendPlayerMessage(player, "Items.description-deleted", "%line%", descriptionLine);
                                        // Reopens the same page of lines, not the first one.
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

                            editItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex,lineDescription);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Asks for a new description line in an anvil text input, then returns to the same page of
     * lines whether or not text was entered.
     */
    private void addDescriptionLine_general(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int linePageIndex) {
        // A one-element array lets the lambdas pass the text from onComplete to onClose. Null
        // means the anvil was closed without completing.
        final String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, "new line")
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose(pl -> {
                    if (response[0] == null) {
                        // Reopening is delayed by one tick so the new inventory opens after the
                        // anvil's close has been handled.
                        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                            @Override
                            public void run() {
                                selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                            }
                        }, 1L);
                    } else {
                        // The text is appended as entered, at the end of the description. It may
                        // land on a later page than the one reopened.
                        guiItem.getItemDescription().add(response[0]);

                        plugin.getGuiListService().saveGUI(shop);
                        Utils.sendPlayerMessage(player, "Items.description-added", "%line%", response[0]);

                        selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                    }
                }).open(player);
    }

    /**
     * Replaces the line with the given text by the player's input, using the old line as the
     * starting text.
     */
    private void editItemDescription_general(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int linePageIndex, String lineToEdit) {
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
                        // The line is found again by its text. If no line with that text remains,
                        // nothing is changed, but the shop is still saved and the message still
                        // sent. With duplicates, only the first match is replaced.
                        int lineIndex = guiItem.getItemDescription().indexOf(lineToEdit);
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
     * Only tells the player this feature needs dtlTradersPlus. No command is selected.
     */
    private void selectCommand(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, CommandsGUIItem guiItem, int guiSlot, int commandsPageIndex) {
        player.sendMessage(NEED_PREMIUM_MESSAGE);
    }
    private void editCommand(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, CommandsGUIItem guiItem, int guiSlot, int commandsPageIndex, ItemCommand itemCmd) {
        player.closeInventory();
    }

}
