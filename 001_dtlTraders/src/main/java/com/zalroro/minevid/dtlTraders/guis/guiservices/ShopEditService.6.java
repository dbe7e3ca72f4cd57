package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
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

import net.wesjd.anvilgui.AnvilGUI;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Editor menus for a shop's page settings, page mirroring and static item settings. Each action
 * saves the shop through the GUI list service and then reopens a menu, so the player always lands
 * back in the editor.
 */
public class ShopEditService {

    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<>()));

    private static final InventoryItem IIS_EDIT_ITEM_TYPE = new InventoryItem(1, 1, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(ChatColor.GOLD+"Change the item type")));
    private static final InventoryItem ISS_EDIT_ITEM_NAME = new InventoryItem(3, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(ChatColor.GOLD + "Change the item name as",ChatColor.GOLD+"seen in the shop.")));
    private static final InventoryItem ISS_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description", Arrays.asList(ChatColor.GOLD + "Change the description")));
    private static final InventoryItem ISS_SHOW_ITEM_DESCRIPTION = new InventoryItem(7, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description", Arrays.asList(ChatColor.GOLD + "When this is active the description",ChatColor.GOLD+"will show in the item's lore.")));

    private static final InventoryItem MPPP_MIRROR_PASTE_BUY_PAGE = new InventoryItem(2, 2, Utils.createItem(Material.STONE, 1, 0, "&bPaste to buy shop", Arrays.asList(ChatColor.GOLD+"Paste the copied shop", ChatColor.GOLD+"to this buy shop")));
    private static final InventoryItem MPPP_MIRROR_PASTE_SELL_PAGE = new InventoryItem(4, 2, Utils.createItem(Material.BEDROCK, 1, 0, "&bPaste to sell shop", Arrays.asList(ChatColor.GOLD+"Paste the copied shop", ChatColor.GOLD+"to this sell shop")));

    private final Main plugin;

    /**
     * Receives the page index the player picked in the page selector.
     */
    public interface PageCallback {
        void callback(int pageIndex);
    }

    /**
     * Receives the shop the player picked in the shop selector, by name and as the GUI object.
     */
    public interface GUICallback {
        void callback(String guiName, AGUI gui);
    }

    // <editor-fold desc="CHANGE SHOP SETTINGS">
    /**
     * Opens a text input to change the page size in rows.
     *
     * @param player the player to open the inventory of
     * @param shop   the shop to edit
     * @param page the page to edit
     * @param pageIndex the index of the page
     * @param shopListPage the page of the shop list menu
     * @param pageListPage the page of the page list menu
     */
    public void editPageSize(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage) {
        // A one-element array so the completion lambda can store the text for the close handler.
        // If the anvil is closed without completing, it stays null and the close handler does
        // nothing.
        final String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, String.valueOf(page.getSize()))
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                }).onClose((pl) -> {
                    try {
                        if(response[0]==null) return;
                        // Input is in rows and must be 1 to 6. It is stored as a slot count, so 3
                        // rows becomes a size of 27.
                        int rows = Integer.parseInt(response[0]);
                        if(rows<=0){
                            Utils.sendPlayerMessage(player, "Errors.rows-less-than-zero");
                            // On rejected input the page is left unchanged and unsaved, and the
                            // settings menu is reopened.
                            editPageSettings(player,shop,page,pageIndex,shopListPage,pageListPage);
                            return;
                        }
                        if(rows>6){
                            Utils.sendPlayerMessage(player, "Errors.rows-more-than-six");
                            editPageSettings(player,shop,page,pageIndex,shopListPage,pageListPage);
                            return;
                        }
                        page.setSize(rows*9);

                        plugin.getGuiListService().saveGUI(shop);
                        Utils.sendPlayerMessage(player, "Page.page-size-changed", "%page-size%", String.valueOf(rows*9));
                        editPageSettings(player,shop,page,pageIndex,shopListPage,pageListPage);
                    }catch (NumberFormatException e){
                        // Covers non-numeric text such as "abc" and numbers outside the int range.
                        Utils.sendPlayerMessage(player, "Errors.invalid-number", "%input%", response[0]);
                        editPageSettings(player,shop,page,pageIndex,shopListPage,pageListPage);
                    }
                }).open(player);
    }

    /**
     * Opens a text input to change the page permission.
     *
     * @param player the player to open the inventory of
     * @param shop   the shop to edit
     * @param page the page to edit
     * @param pageIndex the index of the page
     * @param shopListPage the page of the shop list menu
     * @param pageListPage the page of the page list menu
     */
    public void editPagePermission(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage) {
        final String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, page.getPagePermission())
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                }).onClose((pl) -> {
                    // The text is stored exactly as typed, with no checks, so an empty permission
                    // is accepted.
                    if(response[0]==null) return;

                    page.setPagePermission(response[0]);
                    Utils.sendPlayerMessage(player, "Page.page-permission-changed", "%page-permission%", response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    editPageSettings(player,shop,page,pageIndex,shopListPage,pageListPage);
                }).open(player);
    }

    /**
     * Opens the Mirror Page to select what page to copy
     *
     * @param player the player to open the inventory of
     * @param shop the shop currently editing
     * @param page the page to edit
     * @param pageIndex the index of the page
     * @param shopListPage the page of the shop list menu
     * @param pageListPage the page of the page list menu
     */
    public void mirrorPage_copyPage(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage){
        // Five rows, giving 45 slots for the menu contents.
        int amountRows = 5;
        ItemStack[] invContents = new ItemStack[amountRows*9];

        // Initialise items
        InventoryItem BACK_ITEM = Utils.generateUtilButton(5, BACK);

        BACK_ITEM.insert(invContents);
        MPCP_MIRROR_COPY_BUY_PAGE.insert(invContents);
        MPCP_MIRROR_COPY_SELL_PAGE.insert(invContents);
        MPCP_MIRROR_COPY_TRADE_PAGE.insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Mirror page (copy)", new DtlCustomInventoryListener() {

            @Override
            public void onClose(ItemStack[] contents) {}

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Clicks outside the menu are ignored. Every click returns true, whether or not it
                // hit a button.
                if(!clickedInGUI) return true;

                if(BACK_ITEM.isSlot(slot)){
                    editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                }else if(MPCP_MIRROR_COPY_BUY_PAGE.isSlot(slot)){
                    //Copy buy shop
                    //Needs to be cloned to stop overwriting
                    AGUIItem[] buyItems = page.getItems("buy").clone();
                    Utils.sendPlayerMessage(player, "Mirror.buy-shop-copied");
                    mirrorPage_selectShop(player,shop,page,pageIndex,shopListPage,pageListPage,buyItems);
                }else if(MPCP_MIRROR_COPY_SELL_PAGE.isSlot(slot)){
                    //Copy sell shop
                    AGUIItem[] sellItems = page.getItems("sell").clone();
                    Utils.sendPlayerMessage(player, "Mirror.sell-shop-copied");
                    mirrorPage_selectShop(player,shop,page,pageIndex,shopListPage,pageListPage, sellItems);
                }else if(MPCP_MIRROR_COPY_TRADE_PAGE.isSlot(slot)){
                    //Copy trade shop
                    AGUIItem[] tradeItems = page.getItems("trade").clone();
                    Utils.sendPlayerMessage(player, "Mirror.trade-shop-copied");
                    mirrorPage_selectShop(player,shop,page,pageIndex,shopListPage,pageListPage, tradeItems);
                }

                return true;
            }
        });


    }

    /**
     * Opens the Mirror Page to select the page to apply the mirror settings
     *
     * @param player the player to open the inventory of
     * @param oldShop the shop currently editing
     * @param oldPage the page to edit
     * @param oldPageIndex the index of the page
     * @param shopListPage the page of the shop list menu
     * @param pageListPage the page of the page list menu
     * @param copiedPage the copied items
     */
    public void mirrorPage_selectShop(Player player, TradeGUI oldShop, TradeGUIPage oldPage, int oldPageIndex, int shopListPage, int pageListPage, AGUIItem[] copiedPage){
        // Flow: pick a target shop, then a page in it, then the mode to paste into. The target may
        // be the shop being edited.
        selectShop(player, shopListPage, new GUICallback() {
            @Override
            public void callback(String guiName, AGUI gui) {
                // This relies on the shop selector only offering TradeGUI instances; anything else
                // throws ClassCastException here.
                TradeGUI tradeGUI = (TradeGUI) gui;
                selectPage(player, tradeGUI, shopListPage,pageListPage, new PageCallback() {
                    @Override
                    public void callback(int pageIndex) {
                        mirrorPage_pastePage(player,oldShop,oldPage,oldPageIndex,shopListPage,pageListPage,tradeGUI,pageIndex, copiedPage);
                    }
                });
            }
        });
    }

    /**
     * Pastes the copied items into one mode of the selected page. The copied array is converted in
     * place and handed to the target page.
     */
    public void mirrorPage_pastePage(Player player, TradeGUI oldShop, TradeGUIPage oldPage, int oldPageIndex, int shopListPage, int pageListPage, TradeGUI selectedShop, int selectedPageIndex, AGUIItem[] copiedItems){
        int amountRows = 5;
        ItemStack[] invContents = new ItemStack[amountRows*9];

        // Initialise items
        InventoryItem BACK_ITEM = Utils.generateUtilButton(5, BACK);

        BACK_ITEM.insert(invContents);
        MPPP_MIRROR_PASTE_BUY_PAGE.insert(invContents);
        MPPP_MIRROR_PASTE_SELL_PAGE.insert(invContents);
        MPPP_MIRROR_PASTE_TRADE_PAGE.insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Mirror page (paste)", new DtlCustomInventoryListener() {

            @Override
            public void onClose(ItemStack[] contents) {}

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if(!clickedInGUI) return true;

                if(BACK_ITEM.isSlot(slot)){
                    // Going back discards this copy, and choosing a mode on the copy menu clones
                    // the source items again.
                    mirrorPage_copyPage(player,oldShop,oldPage,oldPageIndex,shopListPage,pageListPage);
                }else if(MPPP_MIRROR_PASTE_BUY_PAGE.isSlot(slot)){
                    //Paste buy from Menu
                    for(int i = 0; i < copiedItems.length; ++i){
                        AGUIItem aguiItem = copiedItems[i];
                        if(aguiItem instanceof TradeGUIItem){
                            // The static replacement carries over only the main item, description
                            // and display name.
                            StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
                            staticGUIItem.setDescription(aguiItem.getItemDescription());
                            staticGUIItem.setDisplayName(aguiItem.getDisplayName());
                            copiedItems[i] = staticGUIItem;
                        }
                    }
                    // This replaces the whole item list of that mode on the target page.
                    selectedShop.getPage(selectedPageIndex).setItems(copiedItems, "buy");
                    plugin.getGuiListService().saveGUI(selectedShop);
                    Utils.sendPlayerMessage(player, "Mirror.buy-shop-pasted");
                    // After pasting, the player returns to the settings of the source page, not
                    // the target.
                    editPageSettings(player,oldShop,oldPage,oldPageIndex,shopListPage,pageListPage);
                }else if(MPPP_MIRROR_PASTE_SELL_PAGE.isSlot(slot)){
                    //Paste sell from Menu
                    for(int i = 0; i < copiedItems.length; ++i){
                        AGUIItem aguiItem = copiedItems[i];
                        if(aguiItem instanceof TradeGUIItem){
                            //Turn it into a static
                            StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
                            staticGUIItem.setDescription(aguiItem.getItemDescription());
                            staticGUIItem.setDisplayName(aguiItem.getDisplayName());
                            copiedItems[i] = staticGUIItem;
                        }else if(aguiItem instanceof CommandsGUIItem){
                            //Turn it into a static
                            StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
                            staticGUIItem.setDescription(aguiItem.getItemDescription());
                            staticGUIItem.setDisplayName(aguiItem.getDisplayName());
                            copiedItems[i] = staticGUIItem;
                        }
                    }
                    selectedShop.getPage(selectedPageIndex).setItems(copiedItems, "sell");
                    plugin.getGuiListService().saveGUI(selectedShop);
                    Utils.sendPlayerMessage(player, "Mirror.sell-shop-pasted");
                    editPageSettings(player,oldShop,oldPage,oldPageIndex,shopListPage,pageListPage);
                }else if(MPPP_MIRROR_PASTE_TRADE_PAGE.isSlot(slot)) {
                    //Paste trade from Menu
                    for (int i = 0; i < copiedItems.length; ++i) {
                        AGUIItem aguiItem = copiedItems[i];
                        if(aguiItem instanceof TradableGUIItem || aguiItem instanceof CommandsGUIItem){
                            //Turn it into a static
                            StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
                            staticGUIItem.setDescription(aguiItem.getItemDescription());
                            staticGUIItem.setDisplayName(aguiItem.getDisplayName());
                            copiedItems[i] = staticGUIItem;
                        }
                    }
                    selectedShop.getPage(selectedPageIndex).setItems(copiedItems, "trade");
                    plugin.getGuiListService().saveGUI(selectedShop);
                    Utils.sendPlayerMessage(player, "Mirror.trade-shop-pasted");
                    editPageSettings(player, oldShop, oldPage, oldPageIndex, shopListPage, pageListPage);
                }

                return true;
            }
        });
    }

    // </editor-fold>

    // <editor-fold desc="CHANGE ITEM SETTINGS">
    /**
     * Opens the Edit Item Button Editor.
     *
     * @param player the player to open the inventory of
     * @param shop   the shop to edit
     * @param page the page to edit
     * @param pageIndex the index of the page
     * @param shopListPage the page of the shop list menu
     * @param pageListPage the page of the page list menu
     * @param guiItem The item being changed
     * @param guiSlot The slot of the shop gui where the item resides
     */
    private void editItemSettings_static(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, StaticGUIItem guiItem, int guiSlot){
        // Settings menu for a static item. Each button leads to a sub-editor, or toggles a value
        // and saves immediately.
        int amountRows = 5;
        ItemStack[] invContents = new ItemStack[amountRows*9];

        // Initialise items
        InventoryItem BACK_ITEM = Utils.generateUtilButton(5, BACK);

        BACK_ITEM.insert(invContents);
        // The first lore line of each button shows the item's current value.
        ii_addToLore(IIS_EDIT_ITEM_TYPE, ChatColor.GRAY+ "Current type: "+ChatColor.YELLOW+guiItem.getType(), 0).insert(invContents);
        ii_addToLore(ISS_EDIT_ITEM_NAME, ChatColor.GRAY+ "Current name: "+ChatColor.YELLOW+guiItem.getDisplayName(), 0).insert(invContents);
        // Description lines are listed only when the description is non-null and non-empty.
        if(guiItem.getItemDescription()!=null && !guiItem.getItemDescription().isEmpty()) {
            ii_addToLore(ISS_EDIT_ITEM_DESCRIPTION, ChatColor.GRAY + "Current descritpion: ", 0);
            for (String s : guiItem.getItemDescription()) {
                ii_addToLore(ISS_EDIT_ITEM_DESCRIPTION, ChatColor.YELLOW + s, 0);
            }
        }
        ISS_EDIT_ITEM_DESCRIPTION.insert(invContents);
        ii_updateSelectedIf(ISS_SHOW_ITEM_DESCRIPTION, guiItem.isShowDescription()).insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener() {

            @Override
            public void onClose(ItemStack[] contents) {}

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if(!clickedInGUI) return true;

                if(BACK_ITEM.isSlot(slot)){
                    // Back needs no save, because every change in this menu is saved when it is
                    // made.
                    editPageContentsFunctions(player,shop,page,pageIndex,shopListPage,pageListPage, shopMode);
                }else if(IIS_EDIT_ITEM_TYPE.isSlot(slot)){
                    editItemType(player,shop,page,pageIndex,shopListPage,pageListPage, shopMode, guiItem, guiSlot);
                }else if(ISS_EDIT_ITEM_NAME.isSlot(slot)){
                    editItemName(player,shop,page,pageIndex,shopListPage,pageListPage, shopMode, guiItem, guiSlot);
                }else if(ISS_SHOW_ITEM_DESCRIPTION.isSlot(slot)){
                    // Toggle, save, then reopen this menu so the button's selected state matches
                    // the new value.
                    guiItem.setShowDescription(!guiItem.isShowDescription());
                    plugin.getGuiListService().saveGUI(shop);
                    editItemSettings_static(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }else if(ISS_EDIT_ITEM_DESCRIPTION.isSlot(slot)){
                    // The description editor starts at index 0.
                    selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                }

                return true;
            }
        });
    }

}
