package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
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

/**
 * Builds the edit views for shop items and handles their clicks. Every change reopens its view so
 * the buttons show the current state.
 */
public class ShopEditService {

    private final Main plugin;
    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<>()));

    /**
     * Set on each call to editCommandsItemView and never assigned elsewhere in this file.
     */
    private static InventoryItem ETIV_PREVIEW_ITEM;

    private static final InventoryItem ETIV_EDIT_ITEM_NAME = new InventoryItem(4, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop.")));
    private static final InventoryItem ETIV_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description", Arrays.asList(ChatColor.GOLD + "Change the description")));
    private static final InventoryItem ETIV_TOGGLE_SHOW_DESCRIPTION = new InventoryItem(6, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description", Arrays.asList(ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore.")));
    private static final InventoryItem ETIV_TOGGLE_SHOW_PRICE = new InventoryItem(3, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show price", Arrays.asList(ChatColor.GOLD + "When this is active the price/reward", ChatColor.GOLD + "will show in the item's lore.")));
    private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_PRICE = new InventoryItem(4, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount price", Arrays.asList(ChatColor.GOLD + "When this is active the discount price", ChatColor.GOLD + "will show in the item's lore.")));
    private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_START = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount start", Arrays.asList(ChatColor.GOLD + "When this is active the discount start", ChatColor.GOLD + "will show in the item's lore.")));
    private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_END = new InventoryItem(7, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount end", Arrays.asList(ChatColor.GOLD + "When this is active the discount end", ChatColor.GOLD + "will show in the item's lore.")));
    private static final InventoryItem ETIV_TOGGLE_SHOW_LORE = new InventoryItem(4, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show item lore", Arrays.asList(ChatColor.GOLD + "When this is active the item lore", ChatColor.GOLD + "will show in the item's lore.")));
    private static final InventoryItem ETIV_TOGGLE_SHOW_LIMIT_LEFT = new InventoryItem(5, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show trade limit", Arrays.asList(ChatColor.GOLD + "When this is active the trade limit", ChatColor.GOLD + "will show in the item's lore.")));

    /*
    This is the inventory item view for commands items.
    The purpose of this GUI is to set different variables for the GUIItem for the shop to display.
     */
    private void editCommandsItemView(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, CommandsGUIItem guiItem, int guiSlot){
        final int amountRows = 6;
        // Six rows of nine slots give a 54-slot grid, and every button is inserted into this array
        // before the inventory opens.
        ItemStack[] invContents = new ItemStack[amountRows * 9];
        InventoryItem BACK_ITEM = Utils.generateUtilButton(6, BACK);
        BACK_ITEM.insert(invContents);

        //Edit item name
        ii_addToLore(ETIV_EDIT_ITEM_NAME,ChatColor.GRAY + "Current name: " + ChatColor.YELLOW + guiItem.getDisplayName(),0).insert(invContents);
        //Edit item description
        if(guiItem.getItemDescription() != null && !guiItem.getItemDescription().isEmpty()){
            // Description lines are listed on the button only when the item has a non-null,
            // non-empty description.
            ii_addToLore(ETIV_EDIT_ITEM_DESCRIPTION,ChatColor.GRAY + "Current descritpion: ",0);
            for(String s : guiItem.getItemDescription()){
                ii_addToLore(ETIV_EDIT_ITEM_DESCRIPTION,ChatColor.YELLOW + s,0);
            }
        }
        // The description button is inserted whether or not any description lines were added
        // above.
        ETIV_EDIT_ITEM_DESCRIPTION.insert(invContents);
        //Toggle show description
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DESCRIPTION,guiItem.isShowDescription()).insert(invContents);
        //Toggle all show attributes
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_PRICE,guiItem.isShowPriceEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_PRICE,guiItem.isShowDiscountPriceEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_START,guiItem.isShowDiscountStartEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_DURATION,guiItem.isShowDiscountDurationEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_END,guiItem.isShowDiscountEndEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM,guiItem.isCustomDisplayTextEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LORE,guiItem.isShowLoreEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_LEFT,guiItem.isShowLimitLeftEnabled()).insert(invContents);
        ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT,guiItem.isShowLimitTimeEnabled()).insert(invContents);

        //Add item preview
        ItemStack guiItemItem = guiItem.getMainItem().clone();
        List<String> lore = guiItem.getCustomLore(player,shop,shopMode,false);
        // This static field is reassigned on every render, so it always holds the preview built
        // most recently.
        ETIV_PREVIEW_ITEM = new InventoryItem(1,2,Utils.createItem(guiItemItem.getType(),guiItemItem.getAmount(),0,guiItem.getDisplayName(),lore));
        ETIV_PREVIEW_ITEM.insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item view", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Clicks outside the GUI's own slots trigger no action and return true like the
                // rest.
                if (!clickedInGUI) return true;
                // This returns to the item settings menu without calling saveGUI here, because
                // every edit in this view has already been saved when it was made.
                if(BACK_ITEM.isSlot(slot)){
                    editItemSettings_commands(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_EDIT_ITEM_NAME.isSlot(slot)){
                    // A one-element array lets the completion lambda hand the typed text to the
                    // close handler. It stays null when the anvil is closed without completing,
                    // which is how cancel is told apart from a submitted name.
                    String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, guiItem.getDisplayName().isEmpty() ? "itemName" : guiItem.getDisplayName().replace("\ufffd","&"))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            })
                            .onClose(pl -> {
                                // On cancel nothing is changed or saved. The view is reopened one
                                // tick later so it is not opened while the anvil is still closing.
                                if (response[0] == null)
                                    Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                                        @Override
                                        public void run() {
                                            editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                                        }
                                    }, 1L);
                                else {
                                    // Only the stored name has '&' codes translated. The
                                    // confirmation message receives the raw text as typed.
                                    guiItem.setDisplayName(ChatColor.translateAlternateColorCodes('&',response[0]));
                                    Utils.sendPlayerMessage(player, "Items.item-name-changed", "%name%", response[0]);
                                    // The shop is saved before the view is redrawn, so the redraw
                                    // reads the persisted name.
                                    plugin.getGuiListService().saveGUI(shop);
                                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                                }
                            }).open(player);
                } else if(ETIV_EDIT_ITEM_DESCRIPTION.isSlot(slot)){
                    // Description editing starts at index 0 in the shared description editor.
                    selectItemDescription_general(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode,guiItem,guiSlot,0);
                } else if(ETIV_TOGGLE_SHOW_DESCRIPTION.isSlot(slot)){
                    // Every toggle below follows the same order: flip the flag, save the whole
                    // shop, then redraw so the button's selected state matches the new value.
                    guiItem.setShowDescriptionEnabled(!guiItem.isShowDescription());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_PRICE.isSlot(slot)){
                    guiItem.setShowPriceEnabled(!guiItem.isShowPriceEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_DISCOUNT_PRICE.isSlot(slot)){
                    guiItem.setShowDiscountPrice(!guiItem.isShowDiscountPriceEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_DISCOUNT_START.isSlot(slot)){
                    guiItem.setShowDiscountStart(!guiItem.isShowDiscountStartEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_DISCOUNT_DURATION.isSlot(slot)){
                    guiItem.setShowDiscountDuration(!guiItem.isShowDiscountDurationEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_DISCOUNT_END.isSlot(slot)){
                    guiItem.setShowDiscountEnd(!guiItem.isShowDiscountEndEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM.isSlot(slot)){
                    guiItem.setCustomDisplayTextEnabled(!guiItem.isCustomDisplayTextEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_LIMIT_LEFT.isSlot(slot)){
                    guiItem.setShowLimitLeft(!guiItem.isShowLimitLeftEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT.isSlot(slot)){
                    guiItem.setShowLimitTime(!guiItem.isShowLimitTimeEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                } else if(ETIV_TOGGLE_SHOW_LORE.isSlot(slot)){
                    guiItem.setShowLoreEnabled(!guiItem.isShowLoreEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editCommandsItemView(player,shop,page,pageIndex,shopListPage,pageListPage,shopMode, guiItem, guiSlot);
                }
                return true;
            }
        });
    }
}
