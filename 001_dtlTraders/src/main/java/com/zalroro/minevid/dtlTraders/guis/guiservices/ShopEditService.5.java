package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUISession;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.StaticGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;

import net.wesjd.anvilgui.AnvilGUI;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ShopEditService {

    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<String>()));
    private static final InventoryItem EPS_EDIT_PAGE_NAME = new InventoryItem(1,1,Utils.createItem(Material.ANVIL,1,0,"&bChange title", Arrays.asList(ChatColor.GOLD + "Change the title of the page", ChatColor.GOLD + "through an anvil GUI.")));
    private static final InventoryItem EPS_EDIT_PAGE_CONTENTS = new InventoryItem(3,1,Utils.createItem("WOOD_AXE",1,0,"&bChange contents", Arrays.asList(ChatColor.GOLD + "Change the contents of the GUI.")));
    private static final InventoryItem EPS_EDIT_PAGE_CONTENT_FUNCTIONS = new InventoryItem(5,1, Utils.createItem(Material.IRON_INGOT,1,0,"&bChange content functions", Arrays.asList(ChatColor.GOLD + "Change the functions of each item.")));
    private static final InventoryItem EPS_EDIT_PAGE_SIZE = new InventoryItem(7,1,Utils.createItem("BOOK_AND_QUILL",1,0,"&bChange page size", Arrays.asList(ChatColor.GOLD + "Change the amount of rows", ChatColor.GOLD + "in the page.")));
    private static final InventoryItem EPS_EDIT_PAGE_PERMISSION = new InventoryItem(2,3,Utils.createItem(Material.PAPER,1,0,"&bChange page permission", Arrays.asList(ChatColor.GOLD + "Change the page permission")));
    private static final InventoryItem EPS_MIRROR_PAGE = new InventoryItem(4,3,Utils.createItem(Material.GLASS,1,0,"&bMirror shop", Arrays.asList(ChatColor.GOLD + "Copy content of the shop")));
    private static final InventoryItem EPS_DELETE_PAGE = new InventoryItem(6,3,Utils.createItem(Material.BARRIER,1,0,ChatColor.RED + "Delete page", Arrays.asList(ChatColor.RED + "WARNING!" + ChatColor.GOLD + " This will delete" ,ChatColor.GOLD + "the page without question.")));

    private final Main plugin;

    public interface PageCallback {
        public void callback(int pageIndex);
    }

    /**
     * Settings menu for one page. Each button checks its own permission on click, on top of the
     * general edit-page permission checked before opening.
     */
    public void editPageSettings(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage){
        if(!(plugin.getPermissions().hasPermission(player, "inventories.page.edit-page"))){
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        int amountRows = 6;
        // 54 slots are six rows of nine, matching the 6 passed to generateUtilButton.
        ItemStack[] invContents = new ItemStack[54];

        //Generates utilbutton for EditPageSettings
        InventoryItem BACK_ITEM = Utils.generateUtilButton(6, BACK);

        BACK_ITEM.insert(invContents);
        EPS_EDIT_PAGE_NAME.insert(invContents);
        EPS_EDIT_PAGE_CONTENTS.insert(invContents);
        EPS_EDIT_PAGE_CONTENT_FUNCTIONS.insert(invContents);
        EPS_EDIT_PAGE_SIZE.insert(invContents);
        ii_premium(EPS_EDIT_PAGE_PERMISSION).insert(invContents);
        ii_premium(EPS_MIRROR_PAGE).insert(invContents);
        ii_premium(EPS_DELETE_PAGE).insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Page settings", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if(!clickedInGUI){
                    return true;
                }

                if(BACK_ITEM.isSlot(slot)){
                    // The page picker reopens this menu for whichever page gets chosen there.
                    selectPage(player, shop, shopListPage, pageListPage, new PageCallback() {
                        @Override
                        public void callback(int pageIndex) {
                            TradeGUIPage page = shop.getPage(pageIndex);
                            editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                        }
                    });
                }else if(EPS_EDIT_PAGE_NAME.isSlot(slot)){
                    if (!(plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-name"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editPageName(player, shop, page, pageIndex, shopListPage, pageListPage);
                }else if(EPS_EDIT_PAGE_CONTENTS.isSlot(slot)){
                    if (!(plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-contents"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"buy");
                }else if(EPS_EDIT_PAGE_CONTENT_FUNCTIONS.isSlot(slot)){
                    if (!(plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-contents-functions"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"buy");
                }else if(EPS_EDIT_PAGE_SIZE.isSlot(slot)) {
                    if (!(plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-size"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editPageSize(player, shop, page, pageIndex, shopListPage, pageListPage);
                }else if(EPS_EDIT_PAGE_PERMISSION.isSlot(slot)){
                    if (!(plugin.getPermissions().hasPermission(player, "inventories.page.edit-page-contents"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editPagePermission(player,shop, page, pageIndex, shopListPage, pageListPage);
                }else if(EPS_MIRROR_PAGE.isSlot(slot)){
                    if (!(plugin.getPermissions().hasPermission(player, "inventories.page.mirror-page"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    mirrorPage_copyPage(player, shop, page, pageIndex, shopListPage, pageListPage);
                }else if(EPS_DELETE_PAGE.isSlot(slot)){
                    if(!(plugin.getPermissions().hasPermission(player, "inventories.page.remove-page"))) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    // The page is fetched before removal so its name is still there for the
                    // message. After that, the shop menu opens because this page no longer exists.
                    TradeGUIPage pageToBeDelted = shop.getPage(pageIndex);
                    shop.removePage(pageIndex);
                    Utils.sendPlayerMessage(player, "Page.page-deleted", "%page-name%", pageToBeDelted.getPageName());
                    editShopSettings(player,shop, shopListPage);
                }
                return true;
            }
        });
    }

    public void editPageName(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage) {

        // A one-element array acts as a holder because the lambdas can only capture effectively
        // final locals.
        String[] response = new String[1];

        plugin.getTextInputService().openTextGUI(player, page.getPageName()).onComplete((pl, text) -> {
            response[0] = text;
                
            return AnvilGUI.Response.close();
        }).onClose(pl -> {
            // With no completed input the anvil was closed without confirming, and nothing changes
            // or reopens.
            if (response[0] == null) {
                return;
            }
            // Names must be unique within the shop. A duplicate is rejected and the settings menu
            // reopens.
            if (shop.getPageWithNames().containsKey(response[0])) {
                Utils.sendPlayerMessage(player, "Page.page-already-created", "%input%", response[0]);
                editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
            } else {
                // '&' colour codes are translated before storing, while the message shows the text
                // as typed.
                page.setPageName(ChatColor.translateAlternateColorCodes('&', response[0]));
                Utils.sendPlayerMessage(player, "Page.page-name-changed", "%page-name%", response[0]);
                plugin.getGuiListService().saveGUI(shop);
                editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
            }
        }).open(player);
    }

    /**
     * shopMode selects which item set ("buy", "sell" or "trade") of the page is edited.
     */
    public void editPageContents(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode){
        ItemStack[] invContents = shop.generateInventoryForEditing(player, pageIndex, shopMode);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change contents", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
                // The page is fetched again by index instead of using the captured one, so the
                // items are read from and written to the page the shop holds at that index now.
                TradeGUIPage page = shop.getPage(pageIndex);
                // aguiItems stays as the page held it when the editor opened, so moved items can
                // be found in it. guiItems is the copy that gets rewritten slot by slot and then
                // stored.
                AGUIItem[] aguiItems = page.getItems(shopMode).clone();
                AGUIItem guiItems[] = page.getItems(shopMode).clone();
                AGUIItem removedItem = null;

                // This session will only be used for display items
                TradeGUISession dummySession = new TradeGUISession(player, shop, pageIndex, shopMode);
                dummySession.isEditing = true;

                // Each slot is one of four cases: emptied (removed), filled where there was
                // nothing (added or moved in), filled over an existing item (replaced or
                // restacked), or unchanged.
                for (int i = 0; i < contents.length; i++) {
                    // Selector positions depend on the inventory size. Skipping them keeps the
                    // navigation buttons from being stored as page items.
                    if (shop.getBackSelector().isInSlot(contents.length, i) || shop.getNextSelector().isInSlot(contents.length, i) || shop.getExitSelector().isInSlot(contents.length, i) || shop.getShopSelector().isInSlot(contents.length, i)) {
                        continue;
                    }

                    // Check for any deleted items
                    if (contents[i] == null && guiItems[i] != null) {
                        // Only the last emptied slot's item is kept here. It is used after saving
                        // to swap display copies in the player's inventory.
                        removedItem = guiItems[i];
                        guiItems[i] = null;
                       	continue;
                    }

                    // Check for any added items
                    if (contents[i] != null && guiItems[i] == null) {
                        boolean movedItem = false;
                        // Find the item that was already in the gui
                        for (int j = 0 ; j < aguiItems.length; j++) {
                            if (aguiItems[j] == null) {
                                continue;
                            }
                            
                            AGUIItem aguiItem = aguiItems[j];
                            ItemStack guiItem = aguiItems[j].getDisplayItem(dummySession);
                            
                            // ItemStack.isSimilar ignores stack size, so a moved stack still
                            // matches after its amount changed.
                            if (guiItem.isSimilar(contents[i])) {
                                guiItems[i] = aguiItem;
                                movedItem = true;
                                break;
                            }
                        }

                        if (!movedItem) {
                            // Anything not already on the page becomes a plain static item.
                            guiItems[i] = StaticGUIItem.createNew(plugin, contents[i]);
                        }
                        continue;
                    }

                    // Check for any moved/moddified items
                    if (contents[i] != null && guiItems[i] != null) {
                        ItemStack guiItem = guiItems[i].getDisplayItem(dummySession);
                        ItemStack contentsItem = contents[i];
                        // The item in this slot differs from the stored one, so the old entry is
                        // replaced rather than kept.
                        if (!guiItem.isSimilar(contentsItem)) {
                            // Moved item OR added item.
                            guiItems[i] = StaticGUIItem.createNew(plugin, contents[i]);
                            continue;
                        } else {
                            // Modify the items quantity
                            if (guiItem.getAmount() != contentsItem.getAmount()) {
                                ItemStack is = guiItems[i].getMainItem();
                                is.setAmount(contentsItem.getAmount());
                                guiItems[i].setMainItem(is);
	                       	}
                        }
                    }
                }

                // The page is updated before saving so the saved shop includes this pass.
                page.setItems(guiItems, shopMode);

                // Save the new list of items
                plugin.getGuiListService().saveGUI(shop);

                // If we deleted an item, give it back to the user
                ItemStack[] inventoryContents = player.getOpenInventory().getBottomInventory().getContents();
                // Every stack in the player's inventory that looks like the removed item's display
                // item is replaced by its main item.
                for (int i = 0; i < inventoryContents.length; i ++) {
                    ItemStack is = inventoryContents[i];

                    if (is != null && removedItem != null) {
                        // We removed this item, give it back to the user
                        if (removedItem.getDisplayItem(dummySession).isSimilar(is)) {
                            player.getOpenInventory().getBottomInventory().setItem(i, removedItem.getMainItem());
                        }
                    }
                }
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Selector clicks return true. Other clicks return false, here and at the end, and
                // onClose later reconciles whatever the slots hold.
                if(!clickedInGUI){
                    return false;
                }
                if (shop.getBackSelector().isInSlot(invContents.length, slot)) {
                    // On the first page the back button does nothing.
                    if(pageIndex > 0) {
                        TradeGUIPage previousPage = shop.getPage(pageIndex -1);
                        editPageContents(player,shop,previousPage,pageIndex - 1,shopListPage,pageListPage, shopMode);
                    }
                    return true;
                }
                if(shop.getNextSelector().isInSlot(invContents.length,slot)){
                    if(pageIndex < shop.getPageAmount() - 1){
                        TradeGUIPage nextPage = shop.getPage(pageIndex + 1);
                        editPageContents(player,shop,nextPage,pageIndex + 1,shopListPage,pageListPage, shopMode);
                    }else{
                        // Going past the last page adds a new 54-slot (6 × 9) page and opens it.
                        // Nothing else in the contents editor creates pages.
                        shop.addPage(54);
                        TradeGUIPage nextPage = shop.getPage(pageIndex + 1);
                        editPageContents(player,shop,nextPage,pageIndex + 1,shopListPage,pageListPage, shopMode);
                    }
                    return true;
                }if (shop.getExitSelector().isInSlot(invContents.length, slot)) {
                    // Closing first lets the close handler store this page's edits before the
                    // settings menu opens.
                    player.closeInventory();
                    editPageSettings(player,shop,page, pageIndex, shopListPage, pageListPage);
                    return true;
                }
                if(shop.getShopSelector().isInSlot(invContents.length,slot)){
                    // Left click cycles buy → sell → trade → buy, and right click goes the other
                    // way. A mode outside these three matches no case, and nothing reopens.
                    if(clickMethod.equals(ClickMethod.LEFT)){
                        switch(shopMode){
                            case "buy":
                                editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"sell");
                                break;
                            case "sell":
                                editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"trade");
                                break;
                            case "trade":
                                editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"buy");
                                break;
                        }
                    }else if(clickMethod.equals(ClickMethod.RIGHT)){
                        switch(shopMode){
                            case "buy":
                                editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"trade");
                                break;
                            case "sell":
                                editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"buy");
                                break;
                            case "trade":
                                editPageContents(player,shop,page,pageIndex,shopListPage,pageListPage,"sell");
                                break;
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void editPageContentsFunctions(Player player, TradeGUI shop, TradeGUIPage page,int pageIndex,int shopListPage, int pageListPage, String shopMode){
        ItemStack[] invContents = shop.generateInventoryForEditing(player, pageIndex, shopMode);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change functions", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if(!clickedInGUI){
                    return true;
                }
                // Unlike the contents editor, paging forward here stops at the last page and never
                // adds one.
                if (shop.getBackSelector().isInSlot(invContents.length, slot)) {
                    if(pageIndex > 0) {
                        TradeGUIPage previousPage = shop.getPage(pageIndex -1);
                        editPageContentsFunctions(player,shop,previousPage,pageIndex - 1,shopListPage, pageListPage, shopMode);
                    }
                    return true;
                }
                if(shop.getNextSelector().isInSlot(invContents.length,slot)){
                    if(pageIndex < shop.getPageAmount() - 1){
                        TradeGUIPage nextPage = shop.getPage(pageIndex + 1);
                        editPageContentsFunctions(player,shop,nextPage,pageIndex + 1,shopListPage, pageListPage, shopMode);
                    }
                    return true;
                }if (shop.getExitSelector().isInSlot(invContents.length, slot)) {
                    editPageSettings(player,shop,page, pageIndex, shopListPage, pageListPage);
                    return true;
                }
                if(shop.getShopSelector().isInSlot(invContents.length,slot)){
                    if(clickMethod.equals(ClickMethod.LEFT)){
                        switch(shopMode){
                            case "buy":
                                editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"sell");
                                break;
                            case "sell":
                                editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"trade");
                                break;
                            case "trade":
                                editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"buy");
                                break;
                        }
                    }else if(clickMethod.equals(ClickMethod.RIGHT)){
                        switch(shopMode){
                            case "buy":
                                editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"trade");
                                break;
                            case "sell":
                                editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"buy");
                                break;
                            case "trade":
                                editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage,"sell");
                                break;
                        }
                    }
                    return true;
                }
                // The slot indexes the page's items for the current mode, and empty slots have
                // nothing to configure.
                if(shop.getPage(pageIndex).getItems(shopMode)[slot] == null){
                    return true;
                }

                AGUIItem guiItem = page.getItems(shopMode)[slot];

                // Each item type has its own settings screen. An item matching none of these types
                // is ignored.
                if (guiItem instanceof StaticGUIItem) {
                    StaticGUIItem guiItemB = (StaticGUIItem) guiItem;
                    editItemSettings_static(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode,guiItemB,slot);
                }else if (guiItem instanceof TradableGUIItem) {
                    TradableGUIItem guiItemB = (TradableGUIItem) guiItem;
                    editItemSettings_tradable(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode,guiItemB,slot);
                }else if (guiItem instanceof CommandsGUIItem){
                    CommandsGUIItem guiItemB = (CommandsGUIItem) guiItem;
                    editItemSettings_commands(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode,guiItemB,slot);
                }else if(guiItem instanceof TradeGUIItem){
                    TradeGUIItem guiItemB = (TradeGUIItem) guiItem;
                    editItemSettings_trade(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode,guiItemB,slot);
                }
                return true;
            }
        });
    }

}
