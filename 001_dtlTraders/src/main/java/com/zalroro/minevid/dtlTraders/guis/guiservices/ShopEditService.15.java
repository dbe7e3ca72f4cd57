package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.Selector;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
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
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopEditService {

    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<>()));
    private static InventoryItem ETIV_PREVIEW_ITEM;
    private static final InventoryItem ETRIV_EDIT_ITEM_NAME = new InventoryItem(3, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(new String[]{ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop."})));
    private static final InventoryItem ETRIV_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description", Arrays.asList(new String[]{ChatColor.GOLD + "Change the description"})));
    private static final InventoryItem ETRIV_TOGGLE_SHOW_DESCRIPTION = new InventoryItem(7, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description", Arrays.asList(new String[]{ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore."})));
    private static final InventoryItem ETRIV_TOGGLE_SHOW_LORE = new InventoryItem(3, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show item lore", Arrays.asList(new String[]{ChatColor.GOLD + "When this is active the item lore", ChatColor.GOLD + "will show in the item's lore."})));
    private static final InventoryItem ETRIV_TOGGLE_SHOW_LIMIT_LEFT = new InventoryItem(5, 2, Utils.createItem(Material.BOOK, 1, 0, "&bChange show trade limit", Arrays.asList(new String[]{ChatColor.GOLD + "When this is active the trade limit", ChatColor.GOLD + "will show in the item's lore."})));
    private static final InventoryItem ETRIV_TOGGLE_SHOW_NEEDED_ITEMS = new InventoryItem(7, 3, Utils.createItem(Material.BOOK, 1, 0, "&bChange show needed items", Arrays.asList(new String[]{ChatColor.GOLD + "When this is active the needed items", ChatColor.GOLD + "will show in the item's lore."})));
    private final Main plugin;

    private void editTradeItemView(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, TradeGUIItem guiItem, int guiSlot) {
        int amountRows = 6;
        // Six rows of nine slots.
        ItemStack[] invContents = new ItemStack[54];
        InventoryItem BACK_ITEM = Utils.generateUtilButton(6, BACK);

        BACK_ITEM.insert(invContents);

        ii_addToLore(ETRIV_EDIT_ITEM_NAME, ChatColor.GRAY + "Current name: " + ChatColor.YELLOW + (guiItem.getDisplayName()), 0).insert(invContents);
        InventoryItem descriptionItem = ETRIV_EDIT_ITEM_DESCRIPTION;
        if (guiItem.getItemDescription() != null && !guiItem.getItemDescription().isEmpty()) {
            // Each call returns a fresh copy, so chaining keeps the lines in order: the template
            // lore, then "Current descritpion:", then one line per description entry.
            descriptionItem = ii_addToLore(descriptionItem, ChatColor.GRAY + "Current descritpion: ", 0);
            for (String s : guiItem.getItemDescription()) {
                descriptionItem = ii_addToLore(descriptionItem, ChatColor.YELLOW + s, 0);
            }
        }
        descriptionItem.insert(invContents);

        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_DESCRIPTION, guiItem.isShowDescription()).insert(invContents);

        ItemStack guiItemItem = guiItem.getMainItem().clone();
        List<String> lore = guiItem.getCustomLore(player, false);
        // Rebuilt on every render from a clone of the main item, copying only its type and amount,
        // with the display name and the lore computed for this player.
        ETIV_PREVIEW_ITEM = new InventoryItem(1, 2, Utils.createItem(guiItemItem.getType(), guiItemItem.getAmount(), 0, guiItem.getDisplayName(), lore));
        ETIV_PREVIEW_ITEM.insert(invContents);

        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_OBTAINABLE_ITEMS, guiItem.isShowObtainableItemsEnabled()).insert(invContents);

        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_NEEDED_ITEMS, guiItem.isShowNeededItemsEnabled()).insert(invContents);

        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_LORE, guiItem.isShowLoreEnabled()).insert(invContents);

        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM, guiItem.isCustomDisplayTextEnabled()).insert(invContents);

        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_LIMIT_LEFT, guiItem.isShowLimitLeftEnabled()).insert(invContents);

        ii_updateSelectedIf(ETRIV_TOGGLE_SHOW_LIMIT_TIME_LEFT, guiItem.isShowLimitTimeEnabled()).insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item view", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Every click is answered with true, including clicks in the player's own
                // inventory, as none of these buttons are meant to be moved.
                if (!clickedInGUI) return true;
                if (BACK_ITEM.isSlot(slot)) {
                    editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_EDIT_ITEM_NAME.isSlot(slot)) {
                    // A one-slot array lets the completion lambda hand the typed text to the close
                    // handler; it stays null if the anvil is closed without completing.
                    String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, guiItem.getDisplayName().replace("\ufffd", "&"))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose(pl -> {
                        // Closing without confirming leaves the name unchanged and does not reopen
                        // this view.
                        if (response[0] == null) return;

                        guiItem.setDisplayName(ChatColor.translateAlternateColorCodes('&', response[0]));
                        Utils.sendPlayerMessage(player, "Items.item-name-changed", "%name%", response[0]);
                        plugin.getGuiListService().saveGUI(shop);
                        editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    }).open(player);
                } else if (ETRIV_EDIT_ITEM_DESCRIPTION.isSlot(slot)) {
                    selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                } else if (ETRIV_TOGGLE_SHOW_DESCRIPTION.isSlot(slot)) {
                    // Each toggle saves the whole shop, then reopens this view so the SELECTED
                    // markers reflect the new state.
                    guiItem.setShowDescriptionEnabled(!guiItem.isShowDescription());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_TOGGLE_SHOW_OBTAINABLE_ITEMS.isSlot(slot)) {
                    guiItem.setShowObtainableItems(!guiItem.isShowObtainableItemsEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_TOGGLE_SHOW_NEEDED_ITEMS.isSlot(slot)) {
                    guiItem.setShowNeededItems(!guiItem.isShowNeededItemsEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_TOGGLE_SHOW_LORE.isSlot(slot)) {
                    guiItem.setShowLoreEnabled(!guiItem.isShowLoreEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_TOGGLE_SHOW_LIMIT_LEFT.isSlot(slot)) {
                    guiItem.setShowLimitLeftEnabled(!guiItem.isShowLimitLeftEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_TOGGLE_SHOW_LIMIT_TIME_LEFT.isSlot(slot)) {
                    guiItem.setShowLimitTimeEnabled(!guiItem.isShowLimitTimeEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETRIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM.isSlot(slot)) {
                    guiItem.setCustomDisplayTextEnabled(!guiItem.isCustomDisplayTextEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editTradeItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }

                return true;
            }
        });
    }

    private void editTradeItems(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, TradeGUIItem guiItem, int guiSlot, String mode) {
        ItemStack[] invContents = generateTradeItemInventory(mode.equals("obtainable") ? guiItem.getObtainableItems() : guiItem.getNeededItems());
        // Read from the same config section as in generateTradeItemInventory, so the slots checked
        // here match where the button was drawn.
        Selector exitSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("page-selectors.exit"));

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change " + mode + " items", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
                // Writes the closed contents back into the stored array slot by slot, so the array
                // needs at least contents.length entries; slots held by the exit selector are
                // skipped so its button is never saved as a trade item.
                ItemStack[] items = mode.equalsIgnoreCase("obtainable") ? guiItem.getObtainableItems() : guiItem.getNeededItems();
                for (int i = 0; i < contents.length; i++) {

                    if (!exitSelector.isInSlot(contents.length, i)) {
                        if (contents[i] == null && (items[i]) != null) {
                            items[i] = null;
                        } else if (contents[i] != null && items[i] == null) {
                            items[i] = contents[i];
                        } else if (contents[i] != null && items[i] != null) {
                            ItemStack is = (items)[i];
                            ItemStack contentsItem = contents[i];
                            // isSimilar ignores stack size: a different item replaces the stored
                            // one, while the same item keeps the stored stack and only takes the
                            // new amount.
                            if (!is.isSimilar(contentsItem)) {
                                (items)[i] = contents[i];
                            } else if (is.getAmount() != contentsItem.getAmount()) {
                                is = (items)[i];
                                is.setAmount(contentsItem.getAmount());
                                (items)[i] = is;
                            }
                        }
                    }
                }
                if (mode.equals("obtainable")) {
                    guiItem.setObtainableItems(items);
                } else guiItem.setNeededItems(items);

                plugin.getGuiListService().saveGUI(shop);
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Unlike the view editor, this returns false for the player's own inventory and
                // for the editable slots so items can be moved in and out; only the exit button
                // click is claimed.
                if (!clickedInGUI) return false;
                if (exitSelector.isInSlot(invContents.length, slot)) {
                    editItemSettings_trade(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                    return true;
                }
                return false;
            }
        });
    }

    private ItemStack[] generateTradeItemInventory(ItemStack[] items) {
        Inventory inv = Bukkit.createInventory(null, 54, "");

        Selector exitSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("page-selectors.exit"));

        // The selector goes in first, so a stored item whose index falls on an exit slot
        // overwrites the button in the returned contents.
        exitSelector.insert(inv, true);

        // Thrown only after the selector is built, so a null array still fails before any
        // inventory is opened.
        if (items == null) {
            throw new IllegalStateException("Items were null when opening the edit obtainable/needed items. Report this!");
        }
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                ItemStack display = items[slot];

                inv.setItem(slot, display);
            }
        }
        // Always 54 entries, null where nothing was placed; onClose walks the same indices.
        return inv.getContents();
    }

    public interface PageCallback {
        void callback(int page);
    }

    public interface GUICallback {
        void callback(String mode, AGUI gui);
    }

    // Premium Item
    private InventoryItem ii_premium(InventoryItem item) {
        return item;
    }

    /**
     * Works on a clone and returns a new InventoryItem, so the static templates keep their base
     * lore across renders. Position 0 appends, 1 prepends, anything else throws; with no existing
     * lore the position is ignored and the line becomes the only one.
     */
    private InventoryItem ii_addToLore(InventoryItem item, String loreToAdd, int position) {
        int slot = item.slot;

        ItemStack is = item.item.clone();
        ItemMeta im = is.getItemMeta();

        List<String> lore = new ArrayList<>();
        if (im.hasLore()) {
            if (position == 0) {
                lore.addAll(im.getLore());
                lore.add(loreToAdd);
            } else if (position == 1) {
                lore.add(loreToAdd);
                lore.addAll(im.getLore());
            } else throw new IllegalArgumentException("Invalid position!");
        } else lore.add(loreToAdd);
        im.setLore(lore);
        is.setItemMeta(im);
        return new InventoryItem(slot, is);
    }

    /**
     * Always applied to the unmodified template, so the SELECTED suffix and enchant glow never
     * stack; when the condition is false the template itself is returned.
     */
    private InventoryItem ii_updateSelectedIf(InventoryItem item, boolean condition) {
        int slot = item.slot;
        if (condition) {
            ItemStack is = item.item.clone();
            ItemMeta im = is.getItemMeta();

            im.setDisplayName(im.getDisplayName() + ChatColor.DARK_GRAY + " [" + ChatColor.GRAY + ChatColor.BOLD.toString() + "SELECTED" + ChatColor.DARK_GRAY + "]");
            im.addEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, 1, true);

            is.setItemMeta(im);
            return new InventoryItem(slot, is);
        }
        return item;
    }

}
