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

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Menus for editing one item of a shop page: its type, name and description lines. Every method
 * carries the full navigation context (shop, page, list pages, shopMode, guiSlot) so each menu can
 * reopen the one it came from, and every change is saved through saveGUI right away.
 */
public class ShopEditService {
    private final static String NEED_PREMIUM_MESSAGE = Utils.PREFIX + ChatColor.RED + "Unlock this feature with dtlTradersPlus!";

    private final static InventoryItem PREVIOUS = //
            new InventoryItem(3, 3,
                    Utils.createItem(
                            Material.EMERALD_BLOCK,
                            1,
                            0,
                            ChatColor.GREEN + "Previous page",//
                            new ArrayList<>()//
                    )//
            );

    private final static InventoryItem BACK = //
            new InventoryItem(4, 3,
                    Utils.createItem(
                            Material.REDSTONE_BLOCK,
                            1,
                            0,
                            ChatColor.RED + "Save and go back",//
                            new ArrayList<>()//
                    )//
            );

    private final static InventoryItem NEXT = //
            new InventoryItem(5, 3,
                    Utils.createItem(
                            Material.EMERALD_BLOCK,
                            1,
                            0,
                            ChatColor.GREEN + "Next page",//
                            new ArrayList<>()//
                    )//
            );
    private final static ItemStack YES = Utils.createItem(
            Material.EMERALD_BLOCK,
            1,
            0,
            ChatColor.GREEN + "Yes",//
            new ArrayList<>()//
    );
    private final static ItemStack NO = Utils.createItem(
            Material.REDSTONE_BLOCK,
            1,
            0,
            ChatColor.RED + "No",//
            new ArrayList<>()//
    );

    private final static InventoryItem TYPE_STATIC = new InventoryItem(
            1,
            1,
            Utils.createItem(
                    Material.BEDROCK,
                    1,
                    0,
                    "Static item",
                    Arrays.asList(
                            ChatColor.GRAY + "An item that is purely for",
                            ChatColor.GRAY + "aesthetic purposes."//
                    )//
            ) //
    );
    private final static InventoryItem TYPE_TRADEABLE = new InventoryItem(
            3,
            1,
            Utils.createItem(
                    Material.GOLD_INGOT,
                    1,
                    0,
                    "Tradable item",
                    Arrays.asList(
                            ChatColor.GRAY + "An item people can buy/sell for",
                            ChatColor.GRAY + "a certain price."//
                    )//
            ) //
    );
    /**
     * Shares its position with TYPE_TRADEABLE. editItemType places only one of the two for a given
     * shop mode, and the click handler tells them apart by mode.
     */
    private final static InventoryItem TYPE_TRADE = new InventoryItem(
            3,
            1,
            Utils.createItem(
                    Material.DIAMOND_BLOCK,
                    1,
                    0,
                    "Trade item",
                    Arrays.asList(
                            ChatColor.GRAY + "An item people can get by",
                            ChatColor.GRAY + "trading in other items"//
                    )//
            ) //
    );

    private final static InventoryItem SID_ADD_DESCRIPTION = new InventoryItem(
            8,
            3,
            Utils.createItem(
                    Material.EMERALD_BLOCK,
                    1,
                    (short) 0,
                    ChatColor.GREEN + "Add line",//
                    Arrays.asList(ChatColor.translateAlternateColorCodes('&', "&7&oAdds a line to the description."))//
            )//
    );

    private final Main plugin;

    /**
     * Opens a 3-row menu of the item types allowed in this shop mode. Buy offers static, tradable
     * and commands; sell offers static and tradable; any other mode offers static and trade. Each
     * button is passed to ii_updateSelectedIf with whether guiItem already has that type.
     */
    private void editItemType(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage,
            final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot) {
        final int amountRows = 3;
        // 3 rows of 9 give 27 slots.
        final ItemStack[] invContents = new ItemStack[amountRows * 9];

        final InventoryItem BACK_ITEM = Utils.generateUtilButton(3, BACK);

        BACK_ITEM.insert(invContents);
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

                // Goes back to the settings menu for the item's current type. After a conversion
                // this is the new type, because the menu is reopened with newItem.
                if (BACK_ITEM.isSlot(slot)) {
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

                    // A null description becomes an empty list, so the converted item never gets a
                    // null description.
                    final List<String> oldDescription;
                    if (guiItem.getItemDescription() != null) {
                        oldDescription = guiItem.getItemDescription();
                    } else {
                        oldDescription = new ArrayList<>();
                    }

                    // Clicking the type the item already has changes nothing. A conversion builds
                    // a fresh item from the same main item and carries the description over.
                    if (!(guiItem instanceof StaticGUIItem)) {
                        final StaticGUIItem newItem = StaticGUIItem.createNew(plugin, guiItem.getMainItem());
                        newItem.setItemDescription(oldDescription);
                        // The new item replaces the old one in the page's array at guiSlot. It is
                        // saved before the menu reopens with it, so the selection marker follows
                        // the new type.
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
                        final TradableGUIItem newItem = TradableGUIItem.createNew(plugin, shop.getPage(pageIndex), guiItem.getMainItem());
                        newItem.setItemDescription(oldDescription);
                        shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;
                        plugin.getGuiListService().saveGUI(shop);
                        editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, newItem, guiSlot);
                    }
                } else if (TYPE_COMMANDS.isSlot(slot)) {
                    // The commands type is only a gated button here. Clicking it only sends the
                    // premium message.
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
     * Asks for a new display name through the text input, then returns to the settings menu for
     * the item's type.
     */
    private void editItemName(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage,
            final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot) {
        // One-element array because the lambdas cannot assign a captured local. It stays null
        // unless the player submits text, which lets onClose tell a cancel from a submit.
        final String[] response = new String[1];
        plugin.getTextInputService()
                .openTextGUI(player, guiItem.getDisplayName().isEmpty() ? "customName" : guiItem.getDisplayName().replace("\ufffd", "&"))//
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })//
                .onClose(pl -> {
                    if (response[0] == null) {
                        // Closed without a submit: nothing is saved, and the settings menu reopens
                        // one tick (1L) later instead of inside the close callback.
                        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {

                            @Override
                            public void run() {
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

                    // The stored name has its & color codes translated, while the confirmation
                    // message shows the text as typed.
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
     * Lists the item's description lines, 27 per page, starting at line linePageIndex * 27. A left
     * click on a line edits it, a right click deletes it after confirmation, and the bottom
     * buttons add a line or change the page.
     */
    private void selectItemDescription(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage,
            final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot, final int linePageIndex) {
        final int amountRows = 4;
        final int DESC_PER_PAGE = 3 * 9;
        // 4 rows give 36 slots. The first 27 hold lines, and the last row is left for the buttons.
        final ItemStack[] invContents = new ItemStack[amountRows * 9];

        final InventoryItem PAGE_SELECT_BACK = Utils.generateUtilButton(4, PREVIOUS);
        final InventoryItem BACK_ITEM = Utils.generateUtilButton(4, BACK);
        final InventoryItem PAGE_SELECT_NEXT = Utils.generateUtilButton(4, NEXT);

        BACK_ITEM.insert(invContents);
        SID_ADD_DESCRIPTION.insert(invContents);

        final List<String> itemDescription = guiItem.getItemDescription();
        // Maps each slot to the line text shown at render time. Clicks are resolved through this
        // map, and slots with no line are absent from it.
        final Map<Integer, String> descriptionInSlots = new HashMap<>();
        boolean _lastPage = false;

        for (int slot = 0; slot < DESC_PER_PAGE; slot++) {
            // Line index is slot plus page offset, e.g. page 1, slot 2 gives line 27 + 2 = 29.
            final int lineIndex = slot + linePageIndex * DESC_PER_PAGE;
            if (lineIndex >= itemDescription.size()) {
                _lastPage = true;
            } else {
                final String line = itemDescription.get(lineIndex);
                // Stack amount and label wrap at 64 so the amount stays within 1..64. Index 0
                // gives 1, index 63 gives 64, and index 64 gives 1 again.
                final ItemStack is = Utils.createItem(Material.NAME_TAG, (lineIndex % 64) + 1, 0, "Line " + ((lineIndex % 64) + 1), ChatColor.AQUA + line,
                        "&c&oYou can right click", "&c&oto remove this line");

                descriptionInSlots.put(slot, line);
                invContents[slot] = is;
            }
        }
        // The page is the last one if it has at least one empty line slot
        final boolean lastPage = _lastPage;

        // Page buttons appear only when the lines don't fit on one page. With 27 lines there are
        // none; with 28, page 0 shows Next and page 1 shows Previous.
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
                    editItemSettings_static(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (StaticGUIItem) guiItem, guiSlot);
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    // Previous does nothing on the first page and Next does nothing on the last,
                    // since either button can be absent from the slot.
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
                    // Clicks on empty line slots are ignored.
                    final String descriptionLine = descriptionInSlots.get(slot);
                    if (descriptionLine == null) {
                        return true;
                    }
                    // A right click deletes; any other click method falls through to editing.
                    if (clickMethod.equals(ClickMethod.RIGHT)) {
                        // Delete line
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
                                // The clicked stack is compared with the YES and NO templates. Any
                                // other click leaves the dialog open. Both answers return to the
                                // same line page.
                                if (YES.isSimilar(item)) {
                                    // List.remove(Object) removes the first equal line, so with
                                    // duplicate lines the earliest copy is the one removed.
                                    guiItem.getItemDescription().remove(descriptionLine);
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
                        // Only name tags are line entries; other stacks in these slots are
                        // ignored.
                        if (!item.getType().equals(Material.NAME_TAG)) {
                            return true;
                        }
                        final String lineDescription = descriptionInSlots.get(slot);
                        if (lineDescription == null) {
                            throw new IllegalStateException("Couldn't find line with text '" + ChatColor.AQUA + lineDescription + ChatColor.RED
                                    + "' after a player selected it!");
                        }
                        // The selector is closed before the anvil input opens in its place.
                        player.closeInventory();
                        final String[] response = new String[1];
                        // The input is prefilled with the current text of the clicked line.
                        plugin.getTextInputService().openTextGUI(player, descriptionLine).onComplete((pl, text) -> {
                            response[0] = text;
                            return AnvilGUI.Response.close();
                        }).onClose(pl -> {
                            // Closed without a submit: the line is kept and the selector reopens
                            // on the same page one tick later.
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

                            // Writes back at the absolute line index, e.g. page 1, slot 2 replaces
                            // line 29.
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
     * Asks for a new line of text and appends it to the item's description.
     */
    private void addDescriptionLine(final Player player, final TradeGUI shop, final TradeGUIPage page, final int pageIndex, final int shopListPage,
            final int pageListPage, final String shopMode, final AGUIItem guiItem, final int guiSlot, final int linePageIndex) {
        final String[] response = new String[1];

        plugin.getTextInputService().openTextGUI(player, "new line").onComplete((pl, text) -> {
            response[0] = text;
            return AnvilGUI.Response.close();
        }).onClose(pl -> {
            // Closed without a submit: nothing is added and the selector reopens one tick later.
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
            // Appended at the end, so it can land on a later page than the one reopened. With 27
            // lines the new one becomes index 27 on page 1, while the selector returns to
            // linePageIndex.
            itemDesc.add(response[0]);
            guiItem.setItemDescription(itemDesc);
            plugin.getGuiListService().saveGUI(shop);
            Utils.sendPlayerMessage(player, "Items.description-added", "%line%", response[0]);
            selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, linePageIndex);
        }).open(player);
    }

    /**
     * Asks for a replacement for lineToEdit through the text input, then returns to the selector.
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
                    // Closed without a submit: the description is unchanged and the selector
                    // reopens one tick later.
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
}
