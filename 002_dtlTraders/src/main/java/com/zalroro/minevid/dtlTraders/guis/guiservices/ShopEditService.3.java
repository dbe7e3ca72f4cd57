package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * Builds and drives the chest-style menus for picking, creating, deleting and configuring shops.
 * Every entry point checks the player's permission before it opens anything.
 */
public class ShopEditService {
    private static final String NEED_PREMIUM_MESSAGE = Utils.PREFIX + ChatColor.RED + "Unlock this feature with dtlTradersPlus!";

    private static final InventoryItem PREVIOUS = new InventoryItem(3,3,Utils.createItem(Material.EMERALD_BLOCK,1,0, ChatColor.GREEN + "Previous page", new ArrayList<>()));
    private static final InventoryItem BACK = new InventoryItem(4,3,Utils.createItem(Material.REDSTONE_BLOCK,1,0, ChatColor.RED + "Save and go back", new ArrayList<>()));
    private static final InventoryItem NEXT = new InventoryItem(5,3,Utils.createItem(Material.EMERALD_BLOCK,1,0, ChatColor.GREEN + "Next page", new ArrayList<>()));

    private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK,1,0, ChatColor.GREEN + "Yes", new ArrayList<>());
    private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK,1,0, ChatColor.RED + "No", new ArrayList<>());

    private static final InventoryItem SS_CREATE_SHOP = new InventoryItem(8,3,Utils.createItem(Material.EMERALD,1,0, ChatColor.GREEN + "Create Shop", Arrays.asList(ChatColor.GRAY + "Create a new shop")));

    private static final InventoryItem ESS_CHANGE_SHOP_NAME = new InventoryItem(1,0,Utils.createItem(Material.ANVIL,1,0,"&bChange shop title","&6Change the title of the shop","&6through an anvil GUI."));
    private static final InventoryItem ESS_CHANGE_SHOP_PERMISSION = new InventoryItem(3,0,Utils.createItem(Material.PAPER,1,0,"&bChange permission",Arrays.asList(ChatColor.GOLD + "Change the permission to open the shop.", ChatColor.GOLD + "'none' for no permission!")));
    private static final InventoryItem ESS_CHANGE_SHOP_COMMAND = new InventoryItem(5,0,Utils.createItem(Material.NAME_TAG,1,0, "&bChange command", Arrays.asList(ChatColor.GOLD + "Change the command to open the shop.", ChatColor.GOLD + "'none' for no command!")));
    /**
     * This is not final because editShopSettings rebuilds it on every open so its lore shows the
     * current default shop. The click handler compares against whichever instance was built last.
     */
    private static InventoryItem ESS_EDIT_DEFAULT_SHOP;
    private static final InventoryItem ESS_EDIT_SHOP_STATUS = new InventoryItem(3,2,Utils.createItem(Material.BEDROCK,1,0,"&bToggle shop options", Arrays.asList(new String[]{ChatColor.GOLD + "disable/enable the shops"})));
    private static final InventoryItem ESS_CLONE_SHOP = new InventoryItem(7,2,Utils.createItem(Material.GLASS,1,0, "&bClone shop", Arrays.asList(ChatColor.GOLD + "Clone this whole shop", ChatColor.GOLD + "to a new shop")));
    private static final InventoryItem ESS_TOGGLE_LOGGING = new InventoryItem(1,4,Utils.createItem(Material.BOOK, 1, 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ",ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item")));
    private final Main plugin;

    /**
     * This overload only differs in argument order. It delegates to the other overload, so the
     * permission check runs twice.
     */
    public void selectShop(Player player, GUICallback callback, int shopListPage, Class<?>...typeWhitelist) {
        if (!plugin.getPermissions().hasPermission(player, "inventories.shop.select-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
        } else {
            selectShop(player, shopListPage, callback, typeWhitelist);
        }
    }

    public void selectShop(Player player, int shopListPage, GUICallback callback,
                           Class<?>... typeWhitelist) {
        if (!this.plugin.getPermissions().hasPermission(player, "inventories.shop.select-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        int amountRows = 4;
        // The bottom row is kept for buttons, so 4 rows give (4 - 1) * 9 = 27 shop slots. The
        // array below holds 27 + 9 = 36 slots.
        int SHOPS_PER_PAGE = (amountRows - 1) * 9;

        ItemStack[] invContents = new ItemStack[SHOPS_PER_PAGE + 9];

        // These buttons are built fresh from the shared templates for this row count. They are
        // locals, so the click handler captures this call's instances.
        InventoryItem PAGE_SELECT_BACK = Utils.generateUtilButton(amountRows, PREVIOUS);
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        InventoryItem PAGE_SELECT_NEXT = Utils.generateUtilButton(amountRows, NEXT);

        BACK_ITEM.insert(invContents);
        ShopEditService.SS_CREATE_SHOP.insert(invContents);

        Map<Integer, String> guisInSlots = new HashMap<>();

        Map<String, AGUI> guis = this.plugin.getGuiListService().getGUIsWithNames();
        List<String> guiNamesSorted = new ArrayList<>(guis.keySet());
        // Names are sorted so that the same page number always maps to the same shops between
        // reopenings.
        Collections.sort(guiNamesSorted);
        boolean lastPageReached = false;
        for (int slot = 0; slot < SHOPS_PER_PAGE; slot++) {
            // This is the absolute position in the sorted list. For example, page 2, slot 5 gives
            // 5 + 2 * 27 = 59.
            int guiIndex = slot + (shopListPage * SHOPS_PER_PAGE);
            if (guiIndex >= guiNamesSorted.size()) {
                // The list ran out before the page was full, so this page is the last one and Next
                // is not offered.
                lastPageReached = true;
                break;
            }
            String guiName = guiNamesSorted.get(guiIndex);
            AGUI gui = guis.get(guiName);
            TradeGUI tradeGUI = (TradeGUI) gui;

            // An empty whitelist shows every shop. A filtered-out shop leaves its slot empty but
            // still uses up its index, so a page can show fewer than 27 maps.
            if (typeWhitelist.length > 0) {
                boolean contains = false;
                for (int j = 0; j < typeWhitelist.length; j++) {
                    if (typeWhitelist[j] == gui.getClass()) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    continue;
                }
            }

            // The stack size cycles through 1..64 as a visible index. For example, index 63 shows
            // 64 and index 64 shows 1.
            ItemStack item = Utils.createItem(Material.MAP, guiIndex % 64 + 1, 0, ChatColor.WHITE + guiName,
                    "&b&nShop info:", "&7Shop title: &6" + tradeGUI.getShopTitle(),"&7Shop permission: &6" + tradeGUI.getShopPermission(),
                    "&7Shop command: &6" + tradeGUI.getShopCommand(),
                    "&7Default shop: &6" + tradeGUI.getDefaultShop(),
                    "&7Buy shop: " + (tradeGUI.isBuyShopEnabled() ? "&aEnabled" : "&cDisabled"),
                    "&7Sell shop: &6" + (tradeGUI.isSellShopEnabled() ? "&aEnabled" : "&cDisabled"),
                    "&7Trade shop: &6" + (tradeGUI.isTradeShopEnabled() ? "&aEnabled" : "&cDisabled"),
                    "&7Amount pages: &6" + tradeGUI.getPages().size(),
                    "&c&oYou can right click",
                    "&c&oto remove this page"
            );
            // This records which shop sits in which slot, so a click can be resolved without
            // reading the item.
            guisInSlots.put(slot, guiName);
            invContents[slot] = item;
        }

        // The value is copied into a variable that is never reassigned, because lastPageReached is
        // reassigned and the anonymous listener could not capture it.
        boolean lastPage = lastPageReached;
        // Paging buttons appear only when there are more shops than fit on one page. Page 0 gets
        // only Next, and the last page gets only Back.
        if (guiNamesSorted.size() > SHOPS_PER_PAGE) {
            if (lastPage) {
                PAGE_SELECT_BACK.insert(invContents);
            } else if (shopListPage == 0) {
                PAGE_SELECT_NEXT.insert(invContents);
            } else {
                PAGE_SELECT_BACK.insert(invContents);
                PAGE_SELECT_NEXT.insert(invContents);
            }
        }

        plugin.getDtlCustomInventoryService().openInventory(player, invContents,
                "Please select a GUI", new DtlCustomInventoryListener() {
                    @Override
                    public void onClose(ItemStack[] itemStacks) {
                    }

                    @Override
                    public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                        // Clicks in the player's own inventory are ignored.
                        if (!clickedInGUI) {
                            return true;
                        }
                        if (BACK_ITEM.isSlot(slot)) {
                            plugin.getTraitEditService().openTraitEditGUI(player);
                        } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                            // The button slot may be empty when that button was not placed on this
                            // page. Such clicks do nothing.
                            if (invContents[slot] == null) {
                                return true;
                            }
                            if (shopListPage > 0) {
                                selectShop(player, shopListPage - 1, callback, typeWhitelist);
                            }
                        } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                            if (invContents[slot] == null) {
                                return true;
                            }
                            if (!lastPage) {
                                selectShop(player, shopListPage + 1, callback, typeWhitelist);
                            }
                        } else if (SS_CREATE_SHOP.isSlot(slot)) {
                            if (!plugin.getPermissions().hasPermission(player, "inventories.shop.create-shop")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            // The lambdas can only capture effectively final variables, so the
                            // typed text travels in a one-element array. onComplete fills it and
                            // onClose reads it.
                            final String[] response = new String[1];
                            plugin.getTextInputService().openTextGUI(player, "shopname")
                                    .onComplete((player1, text) -> {
                                        response[0] = text;
                                        return AnvilGUI.Response.close();
                                    })
                                    .onClose(player1 -> {
                                        // A null value means the anvil was closed without
                                        // confirming text, so the shop list is reopened.
                                        if (response[0] == null) {
                                            // The reopen is deferred by one tick so it runs after
                                            // the anvil's close has finished, not inside it.
                                            Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                                                @Override
                                                public void run() {
                                                    selectShop(player1, shopListPage, callback, typeWhitelist);
                                                }
                                            }, 1L);
                                            return;
                                        }
                                        // The name is already taken. The list is reopened with no
                                        // type filter, and picking a shop there opens its
                                        // settings.
                                        if (plugin.getGuiListService().getGUI(response[0]) != null) {
                                            Utils.sendPlayerMessage(player1, "Shop.shop-already-created", "%input%", response[0]);
                                            selectShop(player1, shopListPage, new GUICallback() {
                                                @Override
                                                public void callback(String guiName, AGUI gui) {
                                                    TradeGUI tradeGUI = (TradeGUI) gui;
                                                    plugin.getShopEditService().editShop(player1, shopListPage, tradeGUI);
                                                }
                                            });
                                        } else {
                                            // Create the new shop and open its settings
                                            TradeGUI newShop = TradeGUI.createNew(plugin);
                                            // Only the title gets '&' colour codes translated. The
                                            // raw input stays the shop's name and its key.
                                            newShop.setShopTitle(ChatColor.translateAlternateColorCodes('&', response[0]));
                                            newShop.setShopName(response[0]);
                                            plugin.getGuiListService().saveGUI(response[0], newShop);
                                            // The caller's callback is told about the new shop
                                            // before its settings menu opens.
                                            callback.callback(response[0], newShop);
                                            editShopSettings(player1, newShop, shopListPage);
                                        }
                                    }).open(player);
                        } else {
                            String guiName = guisInSlots.get(slot);
                            if (guiName != null) {
                                // On servers whose version string contains "1_13", the shop maps
                                // show as FILLED_MAP, and on other servers as MAP. A click on a
                                // slot whose item is not that type is ignored.
                                if (Utils.VERSION.contains("1_13")) {
                                    if (!item.getType().equals(Material.FILLED_MAP)) return true;
                                } else {
                                    if (!item.getType().equals(Material.MAP)) return true;
                                }
                                // A right-click starts deletion behind a yes/no confirmation. Any
                                // other click edits the shop.
                                if (clickMethod.equals(ClickMethod.RIGHT)) { // Delete a Shop
                                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.remove-shop")) {
                                        Utils.sendPlayerMessage(player, "General.no-permission");
                                        return true;
                                    }
                                    ItemStack[] confirmContents = Utils.getConfirmationInventory(5);

                                    plugin.getDtlCustomInventoryService().openInventory(player, confirmContents,
                                            "Are you sure?", new DtlCustomInventoryListener() {
                                                @Override
                                                public void onClose(ItemStack[] itemStacks) {
                                                }

                                                @Override
                                                public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                                                    if (!clickedInGUI) {
                                                        return true;
                                                    }
                                                    // Only the Yes and No items act. Both reopen the
                                                    // same list page, and clicks elsewhere in the
                                                    // confirmation window do nothing.
                                                    if (YES.isSimilar(item)) {
                                                        // Deletion saves null under the shop's name.
                                                        plugin.getGuiListService().saveGUI(guiName, null);
                                                        Utils.sendPlayerMessage(player, "Shop.shop-deleted", "%shop%", guiName);
                                                        selectShop(player, shopListPage, callback, typeWhitelist);
                                                    } else if (ShopEditService.NO.isSimilar(item)) {
                                                        selectShop(player, shopListPage, callback, typeWhitelist);
                                                    }
                                                    return true;
                                                }
                                            });
                                } else {
                                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop")) {
                                        Utils.sendPlayerMessage(player, "General.no-permission");
                                        return true;
                                    }
                                    // The list is closed before the callback runs, so the callback
                                    // can open its own menu.
                                    player.closeInventory();

                                    AGUI gui = plugin.getGuiListService().getGUI(guiName);
                                    // The shop was in the list when it was built but is now gone.
                                    if (gui == null) {
                                        Utils.sendConsoleMessage(ChatColor.RED
                                                + "Couldn't edit that gui! Please report this!");
                                        return true;
                                    }
                                    callback.callback(guiName, gui);
                                }
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * This checks the same permission that editShopSettings checks again.
     */
    public void editShop(Player player, int shopListPage, TradeGUI shop) {
        if (!this.plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        editShopSettings(player, shop, shopListPage);
    }

    public void editShopSettings(Player player, TradeGUI shop, int shopListPage) {
        if (!this.plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        int amountRows = 6;

        // This is a 6-row, 54-slot menu with the back button in the bottom row.
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);

        BACK_ITEM.insert(invContents);
        ShopEditService.ESS_CHANGE_SHOP_NAME.insert(invContents);
        ShopEditService.ESS_CHANGE_SHOP_PERMISSION.insert(invContents);
        // Items wrapped with ii_premium only answer with NEED_PREMIUM_MESSAGE when clicked.
        ii_premium(ShopEditService.ESS_CHANGE_SHOP_COMMAND).insert(invContents);
        ShopEditService.ESS_EDIT_SHOP_PAGES.insert(invContents);
        ESS_EDIT_DEFAULT_SHOP = new InventoryItem(1,2,Utils.createItem(Material.STONE, 1, 0, "&bChange default shop", Arrays.asList(new String[]{ChatColor.GOLD + "Change the default shop to open.", ChatColor.GOLD + "'buy' is default.", ChatColor.GOLD + "Current value: " + ChatColor.RED + shop.getDefaultShop().toUpperCase()})));
        ESS_EDIT_DEFAULT_SHOP.insert(invContents);
        ShopEditService.ESS_EDIT_SHOP_STATUS.insert(invContents);
        ShopEditService.ESS_EDIT_SHOP_DISCOUNT.insert(invContents);
        ii_premium(ShopEditService.ESS_CLONE_SHOP).insert(invContents);
        // Toggle items are marked selected when the matching shop setting is on.
        ii_premium(ii_updateSelectedIf(ShopEditService.ESS_TOGGLE_LOGGING, shop.isLoggingEnabled())).insert(invContents);
        ii_updateSelectedIf(ShopEditService.ESS_TOGGLE_CLOSE_AFTER_PURCHASE, shop.isCloseAfterPurchaseEnabled()).insert(invContents);
        ii_premium(ii_updateSelectedIf(ShopEditService.ESS_TOGGLE_CONFIRMATION_WINDOW, shop.isConfirmationWindowEnabled())).insert(invContents);
        ii_premium(ShopEditService.ESS_REMOVE_SHOP).insert(invContents);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents,
                "Shop settings (" + shop.getShopTitle() + ChatColor.RESET + ")",
                new DtlCustomInventoryListener() {
                    @Override
                    public void onClose(ItemStack[] itemStacks) {
                    }

                    @Override
                    public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                        if (!clickedInGUI) {
                            return true;
                        }
                        if (BACK_ITEM.isSlot(slot)) {
                            // Going back lists only TradeGUI shops, and picking one reopens its
                            // settings.
                            selectShop(player, shopListPage, new GUICallback() {
                                @Override
                                public void callback(String guiName, AGUI gui) {
                                    TradeGUI tradeGUI = (TradeGUI) gui;
                                    plugin.getShopEditService().editShopSettings(player, tradeGUI, shopListPage);
                                }
                            }, TradeGUI.class);
                        } else if (ShopEditService.ESS_CHANGE_SHOP_NAME.isSlot(slot)) {
                            if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-name")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            editShopName(player, shop, shopListPage);
                        } else if (ShopEditService.ESS_CHANGE_SHOP_PERMISSION.isSlot(slot)) {
                            if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-permission")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            editShopPermission(player, shop, shopListPage);
                        } else if (ShopEditService.ESS_CHANGE_SHOP_COMMAND.isSlot(slot)) {
                            player.sendMessage(ShopEditService.NEED_PREMIUM_MESSAGE);
                        } else if (ShopEditService.ESS_EDIT_SHOP_PAGES.isSlot(slot)) {
                            if (!plugin.getPermissions().hasPermission(player, "inventories.page.select-page")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            // Page editing always starts at the shop's first page, index 0.
                            TradeGUIPage page = shop.getPage(0);
                            editPageSettings(player, shop, page, 0, shopListPage, 0);
                        } else if (ShopEditService.ESS_EDIT_DEFAULT_SHOP.isSlot(slot)) {
                            if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-default")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            editDefaultShop(player, shop, shopListPage, clickMethod);
                        } else if (ShopEditService.ESS_EDIT_SHOP_STATUS.isSlot(slot)) {
                            if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-status")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            toggleShopStatus(player, shop, shopListPage);
                        } else if (ShopEditService.ESS_EDIT_SHOP_DISCOUNT.isSlot(slot)) {
                            player.sendMessage("&b" + plugin.getVersionName() + "> Coming soon!");
                        } else if (ShopEditService.ESS_CLONE_SHOP.isSlot(slot)) {
                            player.sendMessage(ShopEditService.NEED_PREMIUM_MESSAGE);
                        } else if (ShopEditService.ESS_TOGGLE_LOGGING.isSlot(slot)) {
                            player.sendMessage(ShopEditService.NEED_PREMIUM_MESSAGE);
                        } else if (ShopEditService.ESS_TOGGLE_CLOSE_AFTER_PURCHASE.isSlot(slot)) {
                            // After the flag is flipped and saved, the menu is reopened so the
                            // toggle item shows the new state.
                            shop.setCloseAfterPurchase(!shop.isCloseAfterPurchaseEnabled());
                            plugin.getGuiListService().saveGUI(shop);
                            editShopSettings(player, shop, shopListPage);
                        } else if (ShopEditService.ESS_TOGGLE_CONFIRMATION_WINDOW.isSlot(slot)) {
                            player.sendMessage(ShopEditService.NEED_PREMIUM_MESSAGE);
                        } else if (ShopEditService.ESS_REMOVE_SHOP.isSlot(slot)) {
                            player.sendMessage(ShopEditService.NEED_PREMIUM_MESSAGE);
                        }
                        return true;
                    }
                });
    }

    private void editShopName(Player player, TradeGUI shop, int shopListPage) {
        final String[] response = new String[1];
        // The anvil starts with the current title as its text.
        plugin.getTextInputService().openTextGUI(player, shop.getShopTitle())
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose(pl -> {
                    // The anvil was closed without confirming, so the settings menu is reopened
                    // one tick later and the title is left unchanged.
                    if (response[0] == null) {
                        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                            @Override
                            public void run() {
                                editShopSettings(player, shop, shopListPage);
                            }
                        }, 1L);
                        return;
                    }
                    // Every U+FFFD character in the input is stored as '&'. The chat message below
                    // still shows the input as typed.
                    shop.setShopTitle(response[0].replace("\ufffd", "&"));
                    plugin.getGuiListService().saveGUI(shop);
                    Utils.sendPlayerMessage(player, "Shop.shop-name-changed", "%shop-name%", response[0]);
                    editShopSettings(player, shop, shopListPage);
                }).open(player);
    }

    /**
     * This receives the name and GUI of the shop the player picked or created.
     */
    public interface GUICallback {
        void callback(String guiName, AGUI gui);
    }

}
