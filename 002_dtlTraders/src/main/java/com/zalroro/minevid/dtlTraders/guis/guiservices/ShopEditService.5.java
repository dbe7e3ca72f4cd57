package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUISession;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.StaticGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * These are menus for editing a TradeGUI page's name, contents and item functions. Each change is
 * written through saveGUI.
 */
public class ShopEditService {

    private static final String NEED_PREMIUM_MESSAGE = Utils.PREFIX + ChatColor.RED + "Unlock this feature with dtlTradersPlus!";

    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0,
            ChatColor.RED + "Save and go back", new ArrayList<>()));

    private static final InventoryItem EPS_EDIT_PAGE_NAME = new InventoryItem(1, 1, Utils.createItem(Material.ANVIL, 1, 0,
            "&bChange title", Arrays.asList(
            ChatColor.GOLD + "Change the title of the page", ChatColor.GOLD + "through an anvil GUI.")));

    private static final InventoryItem EPS_EDIT_PAGE_CONTENT_FUNCTIONS = new InventoryItem(5, 1, Utils.createItem(Material.IRON_INGOT, 1, 0,
            "&bChange content functions", Arrays.asList(
                    ChatColor.GOLD + "Change the functions of each item.")));

    private static final InventoryItem EPS_EDIT_PAGE_SIZE = new InventoryItem(7, 1, Utils.createItem("BOOK_AND_QUILL", 1, 0,
            "&bChange page size", Arrays.asList(
            ChatColor.GOLD + "Change the amount of rows",ChatColor.GOLD + "in the page.")));

    private static final InventoryItem EPS_EDIT_PAGE_PERMISSION = new InventoryItem(2, 3, Utils.createItem(Material.PAPER, 1, 0,
            "&bChange page permission", Arrays.asList(
            ChatColor.GOLD + "Change the page permission")));

    private static final InventoryItem EPS_MIRROR_PAGE = new InventoryItem(4, 3, Utils.createItem(Material.GLASS, 1, 0,
            "&bMirror shop", Arrays.asList(
            ChatColor.GOLD + "Copy content of the shop")));

    private static final InventoryItem EPS_DELETE_PAGE = new InventoryItem(6, 3, Utils.createItem(Material.BARRIER, 1, 0,
            ChatColor.AQUA + "Delete page", Arrays.asList(
             ChatColor.RED + "WARNING!" + ChatColor.GOLD + " This will delete", ChatColor.GOLD + "the page without question.")));

    private final Main plugin;

    /**
     * This receives the name and instance of the GUI the player picked in selectShop.
     */
    public interface GUICallback {
        void callback(String guiName, AGUI gui);
    }

    /**
     * This builds a fixed 6-row settings menu for one page. The page-edit permission is required
     * before anything opens, and each button checks its own permission again.
     */
    public void editPageSettings(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage) {
        if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        final int amountRows = 6;

        // 9 slots per row × 6 rows = 54 slots.
        ItemStack[] invContents = new ItemStack[9 * amountRows];
        // The back button's position is computed from the row count rather than taken directly
        // from BACK.
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);
        EPS_EDIT_PAGE_NAME.insert(invContents);
        EPS_EDIT_PAGE_CONTENTS.insert(invContents);
        EPS_EDIT_PAGE_CONTENT_FUNCTIONS.insert(invContents);
        EPS_EDIT_PAGE_SIZE.insert(invContents);
        // These three buttons go through ii_premium, and clicking them only sends
        // NEED_PREMIUM_MESSAGE.
        ii_premium(EPS_EDIT_PAGE_PERMISSION).insert(invContents);
        ii_premium(EPS_MIRROR_PAGE).insert(invContents);
        ii_premium(EPS_DELETE_PAGE).insert(invContents);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Page settings (" + page.getPageName() + ChatColor.RESET + ")", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI)  {
                    return true;
                }
                if (BACK_ITEM.isSlot(slot)) {
                    // Back goes to shop selection starting at list page 0. The cast below relies
                    // on selectShop being asked for TradeGUI.class.
                    selectShop(player, new GUICallback() {
                        @Override
                        public void callback(String guiName, AGUI gui) {
                            final TradeGUI tradeGui = (TradeGUI) gui;
                            editShopSettings(player, tradeGui, 0);
                        }
                    }, 0, TradeGUI.class);
                } else if (EPS_EDIT_PAGE_NAME.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-name")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editPageName(player, shop, page, pageIndex, shopListPage, pageListPage);
                } else if (EPS_EDIT_PAGE_CONTENTS.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-contents")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "buy");
                } else if (EPS_EDIT_PAGE_CONTENT_FUNCTIONS.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-contents-functions")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "buy");
                } else if (EPS_EDIT_PAGE_SIZE.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-size")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editPageSize(player, shop, page, pageIndex, shopListPage, pageListPage);
                } else if (EPS_EDIT_PAGE_PERMISSION.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                } else if (EPS_MIRROR_PAGE.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                } else if (EPS_DELETE_PAGE.isSlot(slot)) {
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                }
                return true;
            }
        });
    }

    public void editPageName(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage) {
        // This is a one-element array because the lambdas can only capture effectively final
        // variables. It stays null if the anvil closes without the text being completed.
        final String[] response = new String[1];
        plugin.getTextInputService()
                .openTextGUI(player, page.getPageName()).onComplete((completedPlayer, text) -> {
            response[0] = text;

            return AnvilGUI.Response.close();
        }).onClose(closedPlayer -> {
            // A null response means the anvil was closed without confirming. The settings menu is
            // reopened one tick later, from the scheduler, instead of inside the close handler.
            if (response[0] == null)    {
                Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                    @Override
                    public void run() {
                        editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                    }
                }, 1L);
                return;
            }
            // Duplicates are checked against the raw input, before '&' codes are translated, while
            // the stored name is the translated text.
            if (shop.getPageWithNames().containsKey(response[0])) {
                Utils.sendPlayerMessage(player, "Page.page-already-created", "%input%", response[0]);
                editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
            } else {
                page.setPageName(ChatColor.translateAlternateColorCodes('&', response[0]));
                Utils.sendPlayerMessage(player, "Page.page-name-changed", "%page-name%", response[0]);
                plugin.getGuiListService().saveGUI(shop);
                editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
            }
        }).open(player);
    }

    public void editPageContents(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode) {
        ItemStack[] invContents = shop.generateInventoryForEditing(player, pageIndex, shopMode);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change contents", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
                // The page is re-read by index rather than taken from the outer parameter.
                // aguiItems is an untouched snapshot used to find where an item came from, and
                // guiItems is the working copy being rewritten. Both are clones, so the page's own
                // array stays unchanged until setItems.
                TradeGUIPage page = shop.getPage(pageIndex);
                AGUIItem[] aguiItems = page.getItems(shopMode).clone();
                AGUIItem[] guiItems = page.getItems(shopMode).clone();

                AGUIItem removedItem = null;

                // This session is only used to render each item's display stack the way the
                // editing inventory showed it, so those stacks can be compared with what the
                // player left in the slots.
                final TradeGUISession dummySession = new TradeGUISession(player, shop, pageIndex, shopMode);
                dummySession.isEditing = true;
                for (int i = 0; i < contents.length; i++) {
                    // Selector slots are skipped, so navigation buttons never become page items.
                    if (shop.getBackSelector().isInSlot(contents.length, i)
                        || shop.getNextSelector().isInSlot(contents.length, i)
                        || shop.getExitSelector().isInSlot(contents.length, i)
                        || shop.getShopSelector().isInSlot(contents.length, i)) {
                        continue;
                    }
                    // The slot was emptied, so the item is dropped from the page. Only the last
                    // item removed in this pass is remembered for the inventory fix-up below.
                    if (contents[i] == null && guiItems[i] != null) {
                        removedItem = guiItems[i];
                        guiItems[i] = null;
                    } else if (contents[i] != null && guiItems[i] == null) {
                        boolean movedItem = false;
                        for(int j = 0; j < aguiItems.length; j++) {
                            if(aguiItems[j] != null) {
                                AGUIItem aguiItem = aguiItems[j];
                                ItemStack guiItem = aguiItems[j].getDisplayItem(dummySession);
                                if(guiItem.isSimilar(contents[i])) {
                                    guiItems[i] = aguiItem;
                                    movedItem = true;
                                    break;
                                }
                            }
                        }
                        if(!movedItem){
                            if (contents[i] != null && guiItems[i] == null) {
                                guiItems[i] = StaticGUIItem.createNew(plugin, contents[i]);
                            }
                        }
                    } else if (contents[i] != null && guiItems[i] != null) {
                        // Both sides hold an item. The display name is applied to a copy of the
                        // main item because the slot shows the named stack. isItemSimilar edits
                        // the lore of its second argument, hence the extra clone.
                        ItemStack contentsItem = contents[i].clone();
                        ItemStack mainItem = guiItems[i].getMainItem().clone();
                        if (guiItems[i].hasDisplayName()) {
                            ItemMeta mainItemMeta = mainItem.getItemMeta();
                            mainItemMeta.setDisplayName(guiItems[i].getDisplayName());
                            mainItem.setItemMeta(mainItemMeta);
                        }

                        boolean isSimilar = isItemSimilar(mainItem, contentsItem.clone());

                        if (!isSimilar) {
                            boolean movedItem = false;
                            for(int j = 0; j < aguiItems.length; j++) {
                                if(aguiItems[j] != null) {
                                    AGUIItem aguiItem = aguiItems[j];
                                    ItemStack guiItem = aguiItems[j].getDisplayItem(dummySession);
                                    if(guiItem.isSimilar(contents[i])) {
                                        guiItems[i] = aguiItem;
                                        movedItem = true;
                                        break;
                                    }
                                }
                            }
                            if(!movedItem){
                                guiItems[i] = StaticGUIItem.createNew(plugin, contents[i]);
                            } else {
                                // isSimilar ignores stack size, so the amount is the only thing
                                // copied from the slot.
                                ItemStack is = guiItems[i].getMainItem();
                                is.setAmount(contentsItem.getAmount());
                                guiItems[i].setMainItem(is);
                            }
                        } else {
                            ItemStack is = guiItems[i].getMainItem();
                            is.setAmount(contentsItem.getAmount());
                            guiItems[i].setMainItem(is);
                        }
                    }
                }
                // The page is replaced and saved before the player's inventory is touched.
                page.setItems(guiItems, shopMode);
                plugin.getGuiListService().saveGUI(shop);

                // An item taken out of the page is still its display stack. Each stack similar to
                // the last removed item is swapped for that item's main stack.
                ItemStack[] inventoryContents = player.getOpenInventory().getBottomInventory().getContents();
                for (int i = 0; i < inventoryContents.length; i++) {
                    if (inventoryContents[i] != null && removedItem != null) {
                        ItemStack is = inventoryContents[i];
                        if (removedItem.getDisplayItem(dummySession).isSimilar(is)) {
                            player.getOpenInventory().getBottomInventory().setItem(i, removedItem.getMainItem());
                        }
                    }
                }
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Only selector slots return true here. Other slots and clicks outside the GUI
                // return false, unlike in the settings and functions menus, which return true for
                // every click.
                if (!clickedInGUI) {
                    return false;
                }
                // A selector slot that is empty in the generated inventory is treated as handled
                // and does nothing.
                if (shop.getBackSelector().isInSlot(invContents.length, slot)) {
                    if (invContents[slot] == null) {
                        return true;
                    }
                } else if (shop.getNextSelector().isInSlot(invContents.length, slot)) {
                    if (invContents[slot] == null) {
                        return true;
                    }
                    player.sendMessage(NEED_PREMIUM_MESSAGE);

                } else if (shop.getExitSelector().isInSlot(invContents.length, slot)) {
                    // The inventory is closed first so the contents edit ends before the settings
                    // menu opens.
                    player.closeInventory();
                    editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);

                } else if (shop.getShopSelector().isInSlot(invContents.length, slot)) {
                    // Left click cycles buy → sell → trade → buy, and right click cycles the other
                    // way. Any other mode string does nothing.
                    if (clickMethod.equals(ClickMethod.LEFT)) {
                        switch (shopMode) {
                            case "buy":
                                editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "sell");
                                break;
                            case "sell":
                                editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "trade");
                                break;
                            case "trade":
                                editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "buy");
                                break;
                        }
                    } else if (clickMethod.equals(ClickMethod.RIGHT)) {
                        switch (shopMode) {
                            case "buy":
                                editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "trade");
                                break;
                            case "sell":
                                editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "buy");
                                break;
                            case "trade":
                                editPageContents(player, shop, page, pageIndex, shopListPage, pageListPage, "sell");
                                break;
                        }
                    }
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * This mutates contentsItem's meta, so callers pass a clone. Stack size is not compared.
     */
    public boolean isItemSimilar(ItemStack guiItem, ItemStack contentsItem) {
        // The GUI item has no lore, so any lore on the slot item is cleared before comparing.
        if (!guiItem.getItemMeta().hasLore()) {
            ItemMeta im = contentsItem.getItemMeta();
            im.setLore(new ArrayList<>());
            contentsItem.setItemMeta(im);
            return guiItem.isSimilar(contentsItem);
        } else {
            // Only the slot item's lore lines that also appear in the GUI item's lore are kept, in
            // the slot item's order. For example, GUI lore ["A","B"] and slot lore ["A","Price:
            // 5","B"] are compared as ["A","B"].
            if (contentsItem.getItemMeta().hasLore()) {
                List<String> guiItemLore = guiItem.getItemMeta().getLore();
                List<String> contentsItemLore = contentsItem.getItemMeta().getLore();

                List<String> newLore = new ArrayList<>();
                int amountLoreIncluded = 0;
                List<Integer> loreIndexes = new ArrayList<>();
                for (int i = 0; i < contentsItem.getItemMeta().getLore().size(); i++) {
                    String lore = contentsItemLore.get(i);
                    if (guiItemLore.contains(lore)) {
                        amountLoreIncluded ++;
                        loreIndexes.add(i);
                    }
                }
                // If no line overlaps, the items count as different without calling isSimilar.
                if (amountLoreIncluded != 0) {
                    for (int i = 0; i < contentsItem.getItemMeta().getLore().size(); i++) {
                        if (loreIndexes.contains(i)) {
                            newLore.add(contentsItemLore.get(i));
                        }
                    }
                    ItemMeta im = contentsItem.getItemMeta();
                    im.setLore(newLore);
                    contentsItem.setItemMeta(im);
                    return guiItem.isSimilar(contentsItem);
                }
                return false;
            } else {
                return guiItem.isSimilar(contentsItem);
            }
        }
    }



    public void editPageContentsFunctions(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode) {
        ItemStack[] invContents = shop.generateInventoryForEditing(player, pageIndex, shopMode);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change functions", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) {
                    return true;
                }

                if (shop.getBackSelector().isInSlot(invContents.length, slot)) {
                    if (invContents[slot] == null) {
                        return true;
                    }
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                } else if (shop.getNextSelector().isInSlot(invContents.length, slot)) {
                    if (invContents[slot] == null) {
                        return true;
                    }
                    player.sendMessage(NEED_PREMIUM_MESSAGE);
                    return true;
                } else if (shop.getExitSelector().isInSlot(invContents.length, slot)) {
                    editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                    return true;
                } else if (shop.getShopSelector().isInSlot(invContents.length, slot)) {
                    if (clickMethod.equals(ClickMethod.LEFT)) {
                        switch (shopMode) {
                            case "buy":
                                editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "sell");
                                break;
                            case "sell":
                                editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "trade");
                                break;
                            case "trade":
                                editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "buy");
                                break;
                        }
                    } else if (clickMethod.equals(ClickMethod.RIGHT)) {
                        switch (shopMode) {
                            case "buy":
                                editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "trade");
                                break;
                            case "sell":
                                editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "buy");
                                break;
                            case "trade":
                                editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, "sell");
                                break;
                        }
                    }
                    return true;
                } else {
                    //Normal slots
                    if (shop.getPage(pageIndex).getItems(shopMode)[slot] == null) {
                        return true;
                    }
                    AGUIItem guiItem = page.getItems(shopMode)[slot];
                    if (guiItem instanceof StaticGUIItem) {
                        editItemSettings_static(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (StaticGUIItem) guiItem, slot);
                    } else if (guiItem instanceof TradableGUIItem) {
                        editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradableGUIItem) guiItem, slot);
                    } else if (guiItem instanceof TradeGUIItem) {
                        editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, (TradeGUIItem) guiItem, slot);
                    }
                }
                return true;
            }
        });
    }

}
