package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.StaticGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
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
 * Builds the chest menus and text prompts that edit a single shop item: its type, its name and its
 * description lines. Every change is saved with saveGUI before the next menu opens.
 */
public class ShopEditService {

    private static final InventoryItem PREVIOUS = new InventoryItem(3, 3,
            Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Previous page", new ArrayList<String>()));
    private static final InventoryItem BACK = new InventoryItem(4, 3,
            Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<String>()));
    private static final InventoryItem NEXT = new InventoryItem(5, 3,
            Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Next page", new ArrayList<String>()));

    // Dialog
    private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Yes", new ArrayList<String>());
    private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "No", new ArrayList<String>());

    // Select item type
    private static final InventoryItem TYPE_STATIC = new InventoryItem(1, 1,
            Utils.createItem(Material.BEDROCK, 1, 0, "Static item", Arrays.asList(ChatColor.GRAY + "An item that is purely for",
                    ChatColor.GRAY + "aesthetic purposes.")));
    /**
     * TYPE_TRADEABLE and TYPE_TRADE share slot (3, 1). Only one of them is placed, depending on
     * the shop mode, so both must stay on the same slot or the layout shifts between modes.
     */
    private static final InventoryItem TYPE_TRADEABLE = new InventoryItem(3, 1,
            Utils.createItem(Material.GOLD_INGOT, 1, 0, "Tradable item", Arrays.asList(ChatColor.GRAY + "An item people can buy/sell for",
                    ChatColor.GRAY + "a certain price.")));
    private static final InventoryItem TYPE_TRADE = new InventoryItem(3, 1,
            Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "Trade item", Arrays.asList(ChatColor.GRAY + "An item people can get by",
                    ChatColor.GRAY + "trading in other items")));
    private static final InventoryItem SID_ADD_DESCRIPTION = new InventoryItem(8, 3,
            Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Add line",
                    Arrays.asList(ChatColor.translateAlternateColorCodes('&', "&7&oAdds a line to the description."))));
    private final Main plugin;
    
    private void editItemType(Player player, TradeGUI shop, TradeGUIPage page,
                              int pageIndex, int shopListPage, int pageListPage, String shopMode,
                              AGUIItem guiItem, int guiSlot) {
        // The menu has three rows, and generateUtilButton places BACK relative to this row count.
        int amountRows = 3;
        ItemStack[] invContents = new ItemStack[amountRows * 9];
        // Back button
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);

        // The static option is offered in every mode. The tradable and command options appear only
        // in buy mode, tradable alone in sell mode, and the trade option in any other mode.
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
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Clicks in the player's own inventory are answered with true and do nothing else.
                if (!clickedInGUI) return true;
                // The branch order matters. TYPE_TRADEABLE.isSlot also matches the trade slot, so
                // that branch excludes trade mode and the click falls through to the TYPE_TRADE
                // branch.
                if (BACK_ITEM.isSlot(slot)) {
                    // Back returns to the settings menu that matches the item's current type.
                    if (guiItem instanceof StaticGUIItem) {
                        editItemSettings_static(player, shop, page, pageIndex, shopListPage,
                                                pageListPage, shopMode, (StaticGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradableGUIItem) {
                        editItemSettings_tradable(player, shop, page, pageIndex, shopListPage,
                                                  pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof CommandsGUIItem) {
                        editItemSettings_commands(player, shop, page, pageIndex, shopListPage,
                                                  pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradeGUIItem) {
                        editItemSettings_trade(player, shop, page, pageIndex, shopListPage,
                                               pageListPage, shopMode, (TradeGUIItem) guiItem, guiSlot);
                    }
                    return true;
                } else if (TYPE_STATIC.isSlot(slot)) {
                    // Each type change is checked against its own permission node before anything
                    // is altered.
                    if (!plugin.getPermissions().hasPermission(player, "inventories.items.static")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    // A null description becomes an empty list, so the converted item always
                    // receives a non-null description.
                    List<String> oldDescription;
                    if(guiItem.getItemDescription() != null)
                        oldDescription = guiItem.getItemDescription();
                    else oldDescription = new ArrayList<>();

                    // Clicking the type the item already has changes nothing. A conversion
                    // replaces the array entry at guiSlot, saves the shop, and reopens this menu
                    // with the new item so the selection marker follows it.
                    if (!(guiItem instanceof StaticGUIItem)) {
                        StaticGUIItem newItem = StaticGUIItem.createNew(plugin, guiItem.getMainItem());
                        newItem.setDescription(oldDescription);
                        // The entry is replaced in the page fetched by pageIndex, not in the page
                        // parameter.
                        shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;
                        plugin.getGuiListService().saveGUI(shop);
                        editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
                                newItem, guiSlot);
                    }
                } else if (TYPE_TRADEABLE.isSlot(slot) && !shopMode.equals("trade")) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.items.tradable")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    List<String> oldDescription;
                    if(guiItem.getItemDescription() != null)
                        oldDescription = guiItem.getItemDescription();
                    else oldDescription = new ArrayList<>();

                    if (!(guiItem instanceof TradableGUIItem)) {
                        TradableGUIItem newItem = TradableGUIItem.createNew(plugin, shop.getPage(pageIndex),
                                guiItem.getMainItem());
                        newItem.setItemDescription(oldDescription);
                        shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;
                        plugin.getGuiListService().saveGUI(shop);
                        editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
                                newItem, guiSlot);
                    }
                } else if (TYPE_COMMANDS.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.items.commands")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    List<String> oldDescription;
                    if(guiItem.getItemDescription() != null)
                        oldDescription = guiItem.getItemDescription();
                    else oldDescription = new ArrayList<>();

                    if (!(guiItem instanceof CommandsGUIItem)) {
                        CommandsGUIItem newItem = CommandsGUIItem.createNew(plugin, shop.getPage(pageIndex),
                                guiItem.getMainItem());
                        newItem.setDescription(oldDescription);
                        shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;
                        plugin.getGuiListService().saveGUI(shop);
                        editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
                                newItem, guiSlot);
                    }
                } else if (TYPE_TRADE.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.items.trade")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    List<String> oldDescription;
                    if(guiItem.getItemDescription() != null)
                        oldDescription = guiItem.getItemDescription();
                    else oldDescription = new ArrayList<>();

                    if (!(guiItem instanceof TradeGUIItem)) {
                        TradeGUIItem newItem = TradeGUIItem.createNew(plugin, shop.getPage(pageIndex), guiItem.getMainItem());
                        newItem.setDescription(oldDescription);
                        shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;
                        plugin.getGuiListService().saveGUI(shop);
                        editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode,
                                newItem, guiSlot);
                    }
                }
                return true;
            }
        });
    }

    private void editItemName(Player player, TradeGUI shop, TradeGUIPage page,
                              int pageIndex, int shopListPage, int pageListPage, String shopMode,
                              AGUIItem guiItem, int guiSlot) {
        // A one-element array lets the completion lambda hand its text to onClose. If the anvil is
        // closed without completing, the entry stays null and nothing is changed.
        String[] response = new String[1];
        // Every U+FFFD in the stored name is shown as '&' in the prefilled text. The entered text
        // is then translated back from '&' colour codes on save.
        plugin.getTextInputService().openTextGUI(player, guiItem.getDisplayName().replace("\ufffd", "&"))
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose(pl -> {
                    if (response[0] == null) return;
                    guiItem.setDisplayName(ChatColor.translateAlternateColorCodes('&', response[0]));
                    Utils.sendPlayerMessage(player, "Items.item-name-changed", "%name%", response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    // After a rename, the settings menu for the item's type reopens.
                    if (guiItem instanceof StaticGUIItem) {
                        editItemSettings_static(player, shop, page, pageIndex, shopListPage,
                                                pageListPage, shopMode, (StaticGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradableGUIItem) {
                        editItemSettings_tradable(player, shop, page, pageIndex, shopListPage,
                                                  pageListPage, shopMode, (TradableGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof CommandsGUIItem) {
                        editItemSettings_commands(player, shop, page, pageIndex, shopListPage,
                                                  pageListPage, shopMode, (CommandsGUIItem) guiItem, guiSlot);
                    } else if (guiItem instanceof TradeGUIItem) {
                        editItemSettings_trade(player, shop, page, pageIndex, shopListPage,
                                               pageListPage, shopMode, (TradeGUIItem) guiItem, guiSlot);
                    }
                })
                .open(player);
    }

    private void selectItemDescription(Player player, TradeGUI shop, TradeGUIPage page,
                                       int pageIndex, int shopListPage, int pageListPage, String shopMode,
                                       AGUIItem guiItem, int guiSlot, int linePageIndex) {
        int amountRows = 4;
        // The top three rows hold description lines, 27 per page, and the bottom row holds the
        // buttons. For example, linePageIndex 1 shows lines 27 to 53.
        int DESC_PER_PAGE = (amountRows - 1) * 9;
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        // Back and page buttons
        InventoryItem PAGE_SELECT_BACK = Utils.generateUtilButton(amountRows, PREVIOUS);
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        InventoryItem PAGE_SELECT_NEXT = Utils.generateUtilButton(amountRows, NEXT);

        BACK_ITEM.insert(invContents);
        SID_ADD_DESCRIPTION.insert(invContents);

        // Add all description lines
        List<String> itemDescription = guiItem.getItemDescription();
        Map<Integer, String> descriptionInSlots = new HashMap<>();
        boolean _lastPage = false;
        for (int slot = 0; slot < (amountRows - 1) * 9; slot++) {
            // This converts the slot to a line index. With linePageIndex 2, slot 4 maps to line
            // 58.
            int lineIndex = slot + (linePageIndex * DESC_PER_PAGE);
            // lastPage becomes true only when the lines run out before all 27 slots on this page
            // are filled.
            if (lineIndex >= itemDescription.size()) {
                _lastPage = true;
                break;
            }
            String line = itemDescription.get(lineIndex);
            // The stack amount and the label both wrap at 64, the maximum stack size. Line index
            // 64 shows as "Line 1" with one item.
            ItemStack is = Utils.createItem(Material.NAME_TAG, lineIndex % 64 + 1, 0, "Line " + (lineIndex % 64 + 1), ChatColor.AQUA + line,
                    "&c&oYou can right click", "&c&oto remove this line");
            // This records which text sits in which slot, so clicks can be resolved without
            // reading the item back.
            descriptionInSlots.put(slot, line);
            invContents[slot] = is;
        }
        // This is copied into a final local so the click listener can read it.
        boolean lastPage = _lastPage;
        // Page switching
        if (itemDescription.size() > 27) {
            if (lastPage) {
                PAGE_SELECT_BACK.insert(invContents);
            } else if (linePageIndex == 0) {
                PAGE_SELECT_NEXT.insert(invContents);
            } else {
                PAGE_SELECT_BACK.insert(invContents);
                PAGE_SELECT_NEXT.insert(invContents);
            }
        }

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change description line",
                new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                System.out.println("Clicked in gui?"+clickedInGUI);
                if (!clickedInGUI) return true;
                if (BACK_ITEM.isSlot(slot)) {
                    editItemSettings_static(player, shop, page, pageIndex, shopListPage,
                            pageListPage, shopMode, (StaticGUIItem) guiItem, guiSlot);
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    // These guards stop paging past the first or last page, even if the button's
                    // slot is clicked when the button is not shown.
                    if (linePageIndex > 0) {
                        selectItemDescription(player, shop, page, pageIndex, shopListPage,
                                pageListPage, shopMode, guiItem, guiSlot, linePageIndex - 1);
                    }
                } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                    if (!lastPage) {
                        selectItemDescription(player, shop, page, pageIndex, shopListPage,
                                pageListPage, shopMode, guiItem, guiSlot, linePageIndex + 1);
                    }
                } else if (SID_ADD_DESCRIPTION.isSlot(slot)) {
                    addDescriptionLine(player, shop, page, pageIndex, shopListPage,
                            pageListPage, shopMode, guiItem, guiSlot,
                            linePageIndex);
                } else {
                    // Empty slots and bottom-row slots without a button map to null and are
                    // ignored.
                    String descriptionLine = descriptionInSlots.get(slot);
                    if(descriptionLine == null) return true;

                    // A right click asks for confirmation before deleting. Any other click edits
                    // the line.
                    if(clickMethod.equals(ClickMethod.RIGHT)) {
                        ItemStack[] invContents = Utils.getConfirmationInventory(5);
                        plugin.getDtlCustomInventoryService().openInventory(player, invContents,
                                "Are you sure?", new DtlCustomInventoryListener() {
                            @Override
                            public void onClose(ItemStack[] contents) {
                            }

                            @Override
                            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                                if (!clickedInGUI) return true;
                                if (YES.isSimilar(item)) {
                                    // Removal is by text, so when lines are duplicated the
                                    // earliest equal line is the one removed.
                                    guiItem.getItemDescription().remove(descriptionLine);
                                    plugin.getGuiListService().saveGUI(shop);

                                    Utils.sendPlayerMessage(player, "Items.description-deleted", "%line%", descriptionLine);

                                    // Yes and No both return to the same description page.
                                    selectItemDescription(player, shop, page, pageIndex, shopListPage,
                                            pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                                } else if (NO.isSimilar(item)) {
                                    selectItemDescription(player, shop, page, pageIndex, shopListPage,
                                            pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                                }

                                return true;
                            }
                        });
                    } else if (slot >= 0 && slot < guiItem.getItemDescription().size()) {
                        // Only slots holding a name tag, which are the description lines, can be
                        // edited.
                        if (!item.getType().equals(Material.NAME_TAG)) return true;

                        String lineDescription = descriptionInSlots.get(slot);
                        if(lineDescription == null)
                            throw new IllegalStateException("Couldn't find line with text '" + ChatColor.AQUA + lineDescription + ChatColor.RED + "' after a player selected it!");

                        // The chest menu is closed before the anvil text prompt is opened.
                        player.closeInventory();

                        String[] response = new String[1];
                        plugin.getTextInputService().openTextGUI(player, descriptionLine)
                                .onComplete((pl, text) -> {
                                    response[0] = text;
                                    return AnvilGUI.Response.close();
                                })
                                .onClose(pl -> {
                                    // If the prompt is closed without completing, the description
                                    // is left unchanged.
                                    if (response[0] == null) return;

                                    // The absolute index is the page offset plus the slot, using
                                    // the same 27-per-page rule as the display loop.
                                    guiItem.getItemDescription().set(linePageIndex * (amountRows - 1) * 9 + slot, response[0]);

                                    Utils.sendPlayerMessage(player, "Items.description-changed", "%line%", response[0]);
                                    plugin.getGuiListService().saveGUI(shop);
                                    player.closeInventory();
                                    selectItemDescription(player, shop, page, pageIndex, shopListPage,
                                            pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                                })
                                .open(player);
                    }
                }

                return true;
            }
        });
    }

    /**
     * Prompts for a new description line and appends it to the end of the list. The description
     * menu then reopens on the same page, so the new line may sit on a later page.
     */
    private void addDescriptionLine(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex,
                                    int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot,
                                    int linePageIndex) {
        String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, "new line")
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose(pl -> {
                    // Closing the prompt without completing adds nothing.
                    if (response[0] == null) return;

                    guiItem.getItemDescription().add(response[0]);
                    plugin.getGuiListService().saveGUI(shop);

                    Utils.sendPlayerMessage(player, "Items.description-added", "%line%", response[0]);
                    selectItemDescription(player, shop, page, pageIndex, shopListPage,
                            pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                })
                .open(player);
    }

    /**
     * Prompts with lineToEdit prefilled and writes the answer into the description at index
     * linePageIndex. A closed prompt with no answer changes nothing.
     */
    private void editItemDescription(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage,
                                             int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot,
                                             int linePageIndex, String lineToEdit) {
        String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, lineToEdit)
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose(pl -> {
                    if (response[0] == null) return;
                    guiItem.getItemDescription().set(linePageIndex, response[0]);
                    Utils.sendPlayerMessage(player, "Items.description-changed", "%line%", response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    selectItemDescription(player, shop, page, pageIndex, shopListPage,
                            pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
                })
                .open(player);
    }
}
