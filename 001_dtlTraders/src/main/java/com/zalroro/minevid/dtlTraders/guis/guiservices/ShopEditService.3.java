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
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ShopEditService {

    private static final InventoryItem PREVIOUS = new InventoryItem(3, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, (short) 0, ChatColor.GREEN + "Previous page", new ArrayList<>()));
    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, (short) 0, ChatColor.RED + "Save and go back", new ArrayList<String>()));
    private static final InventoryItem NEXT = new InventoryItem(5, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, (short) 0, ChatColor.GREEN + "Next page", new ArrayList<String>()));
    private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK, 1, (short) 0, ChatColor.GREEN + "Yes", new ArrayList<>());
    private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK, 1, (short) 0, ChatColor.RED + "No", new ArrayList<>());

    private static final InventoryItem SS_CREATE_SHOP = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD, 1, (short) 0, ChatColor.GREEN + "Create Shop", Arrays.asList(ChatColor.GRAY + "Create a new shop")));
    private static final InventoryItem ESS_CHANGE_SHOP_NAME = new InventoryItem(1, 0, Utils.createItem(Material.ANVIL, 1, (short) 0, "&bChange shop name", "&6Change the title of the shop", "&6through an anvil GUI."));
    private static final InventoryItem ESS_CHANGE_SHOP_PERMISSION = new InventoryItem(3, 0, Utils.createItem(Material.PAPER, 1, (short) 0, "&bChange permission", Arrays.asList(ChatColor.GOLD + "Change the permission to open the shop.", ChatColor.GOLD + "'none' for no permission!")));
    private static final InventoryItem ESS_CHANGE_SHOP_COMMAND = new InventoryItem(5, 0, Utils.createItem(Material.NAME_TAG, 1, (short) 0, "&bChange command", Arrays.asList(ChatColor.GOLD + "Change the command to open the shop.", ChatColor.GOLD + "'none' for no command!")));
    private static final InventoryItem ESS_EDIT_SHOP_PAGES = new InventoryItem(7, 0, Utils.createItem(Material.BOOK, 1, (short) 0, "&bEdit shop pages", Arrays.asList(ChatColor.GOLD + "Change the settings of", ChatColor.GOLD + "the pages.")));
    private static InventoryItem ESS_EDIT_DEFAULT_SHOP;
    private static final InventoryItem ESS_EDIT_SHOP_STATUS = new InventoryItem(3, 2, Utils.createItem(Material.BEDROCK, 1, (short) 0, "&bToggle shop options", Arrays.asList(ChatColor.GOLD + "disable/enable the shops")));
    private static final InventoryItem ESS_CLONE_SHOP = new InventoryItem(7, 2, Utils.createItem(Material.GLASS, 1, (short) 0, "&bClone shop", Arrays.asList(ChatColor.GOLD + "Clone this whole shop", ChatColor.GOLD + "to a new shop")));
    private static final InventoryItem ESS_TOGGLE_LOGGING = new InventoryItem(1, 4, Utils.createItem(Material.BOOK, 1, (short) 0, "&bChange logging", Arrays.asList(ChatColor.GOLD + "When active this will ", ChatColor.GOLD + "log every transaction", ChatColor.GOLD + "of this item")));

    private final Main plugin;

    public interface PageCallback {
        public void callback(int pageIndex);
    }

    public interface GUICallback {
        public void callback(String guiName, AGUI gui);
    }

    /**
     * Opens a paged chooser listing every registered GUI by name in sorted order, 27 per page in
     * the top three rows, with the controls placed for a four-row inventory. An empty
     * typeWhitelist shows all GUIs. Otherwise only GUIs whose exact class is listed get a slot, so
     * subclasses are not matched.
     */
    public void selectShop(Player player, int shopListPage, GUICallback callback, Class<?>... typeWhitelist) {

        if (!plugin.getPermissions().hasPermission(player, "inventories.shop.select-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        int amountRows = 4;
        final int SHOPS_PER_PAGE = 27;

        ItemStack[] invContents = new ItemStack[9 * amountRows];

        InventoryItem PAGE_SELECT_BACK = Utils.generateUtilButton(amountRows, PREVIOUS);
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        InventoryItem PAGE_SELECT_NEXT = Utils.generateUtilButton(amountRows, NEXT);
        BACK_ITEM.insert(invContents);
        SS_CREATE_SHOP.insert(invContents);

        Map<Integer, String> guisInSlots = new HashMap<>();
        Map<String, AGUI> guis = plugin.getGuiListService().getGUIsWithNames();
        List<String> guiNamesSorted = new ArrayList<>(guis.keySet());
        Collections.sort(guiNamesSorted);
        boolean _lastPage = false;
        for (int slot = 0; slot < SHOPS_PER_PAGE; slot++) {
            // Maps a slot to a position in the sorted name list, e.g. page 2, slot 5 gives 2 * 27
            // + 5 = 59.
            int guiIndex = slot + shopListPage * SHOPS_PER_PAGE;
            if (guiIndex >= guiNamesSorted.size()) {
                // Set only when the list runs out before all 27 slots are filled. A page holding
                // exactly 27 entries leaves this false.
                _lastPage = true;
                break;
            }

            String guiName = guiNamesSorted.get(guiIndex);
            AGUI gui = guis.get(guiName);
            TradeGUI tradeGUI = (TradeGUI) gui;
            if (typeWhitelist.length > 0) {
                boolean contains = false;
                for (int j = 0; j < typeWhitelist.length; j++) {
                    if (typeWhitelist[j] == gui.getClass()) {
                        contains = true;
                        break;
                    }
                }
                // A filtered-out GUI leaves its slot empty rather than moving later entries up.
                // Filtered GUIs still count toward the page split.
                if (!contains) continue;
            }
            // The stack size shows the list position, wrapping to stay within 1..64, e.g. index 0
            // gives 1 and index 70 gives 7.
            ItemStack item = Utils.createItem(Material.MAP, guiIndex % 64 + 1, (short) 0, ChatColor.WHITE + guiName,
                    "&b&nShop info:",
                    "&7Shop name: &6" + tradeGUI.getShopName(),
                    "&7Shop permission: &6" + tradeGUI.getShopPermission(),
                    "&7Shop command: &6" + tradeGUI.getShopCommand(),
                    "&7Default shop: &6" + tradeGUI.getDefaultShop(),
                    "&7Buy shop: " + (tradeGUI.isBuyShopEnabled() ? "&aEnabled" : "&cDisabled"),
                    "&7Sell shop: &6" + (tradeGUI.isSellShopEnabled() ? "&aEnabled" : "&cDisabled"),
                    "&7Trade shop: &6" + (tradeGUI.isTradeShopEnabled() ? "&aEnabled" : "&cDisabled"),
                    "&7Amount pages: &6" + tradeGUI.getPages().size(),
                    "&c&oYou can right click",
                    "&c&oto remove this page");


            guisInSlots.put(slot, guiName);
            invContents[slot] = item;
        }
        // Copied into a final local so the anonymous listener below can capture it.
        final boolean lastPage = _lastPage;
        // Paging buttons appear only when there are more than 27 GUIs. The last page gets only
        // "previous", the first only "next", and pages in between get both.
        if (guiNamesSorted.size() > SHOPS_PER_PAGE) {
            if (lastPage) {
                PAGE_SELECT_BACK.insert(invContents);
            } else {
                if (shopListPage == 0) {
                    PAGE_SELECT_NEXT.insert(invContents);
                } else {
                    PAGE_SELECT_BACK.insert(invContents);
                    PAGE_SELECT_NEXT.insert(invContents);
                }
            }
        }
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Please select a GUI", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) return true;

                if (BACK_ITEM.isSlot(slot)) {
                    plugin.getTraitEditService().openTraitEditGUI(player);
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    // Guards against stepping below page 0 when the button slot is clicked on a
                    // page that does not show it.
                    if (shopListPage > 0) {
                        selectShop(player, shopListPage - 1, callback, typeWhitelist);
                    }
                } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                    if (!lastPage) {
                        selectShop(player, shopListPage + 1, callback, typeWhitelist);
                    }
                } else if (SS_CREATE_SHOP.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.create-shop")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    // A one-element array lets the lambdas share the typed text, because captured
                    // locals must be effectively final. onComplete only records the text and
                    // onClose acts on it.
                    String[] response = new String[1];

                    plugin.getTextInputService().openTextGUI(player, "default")
                            .onComplete((player, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            }).onClose((player) -> {
                                // Still null when the anvil was closed without confirming, so
                                // nothing is created.
                                if (response[0] == null) return;
                                if (plugin.getGuiListService().getGUI(response[0]) != null) {
                                    Utils.sendPlayerMessage(player, "Shop.shop-already-created", "%input%", response[0]);
                                    // For a name already in use, the list reopens with a callback
                                    // that edits the chosen shop, not with the caller's callback.
                                    selectShop(player, shopListPage, new GUICallback() {
                                        @Override
                                        public void callback(String guiName, AGUI gui) {
                                            TradeGUI tradeGUI = (TradeGUI) gui;
                                            plugin.getShopEditService().editShop(player, shopListPage, tradeGUI);
                                        }
                                    });
                                } else {
                                    TradeGUI newShop = TradeGUI.createNew(plugin);
                                    // The display name gets '&' colour codes translated, while the
                                    // GUI is registered under the raw typed text.
                                    newShop.setShopName(ChatColor.translateAlternateColorCodes('&', response[0]));
                                    plugin.getGuiListService().saveGUI(response[0], newShop);
                                    // The caller is notified before the settings menu opens for
                                    // the new shop.
                                    callback.callback(response[0], newShop);
                                    editShopSettings(player, newShop, shopListPage);
                                }
                            }).open(player);
                } else {
                    String guiName = guisInSlots.get(slot);
                    if (guiName != null) {
                        // The item in the slot must be the map type for the running server version
                        // before the click is treated as a shop selection. On versions whose name
                        // contains "1_13" that type is FILLED_MAP.
                        if (Utils.VERSION.contains("1_13")) {
                            if (!item.getType().equals(Material.FILLED_MAP)) return true;
                        } else if (!item.getType().equals(Material.MAP)) return true;
                        // A right click asks for confirmation before removing. Any other click
                        // opens the shop for editing.
                        if (clickMethod.equals(ClickMethod.RIGHT)) {
                            if (!plugin.getPermissions().hasPermission(player, "inventories.shop.remove-shop")) {
                                Utils.sendPlayerMessage(player, "General.no-permission");
                                return true;
                            }
                            ItemStack[] invContents = Utils.getConfirmationInventory(5);
                            plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Are you sure?", new DtlCustomInventoryListener() {
                                @Override
                                public void onClose(ItemStack[] contents) {

                                }

                                @Override
                                public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                                    if (!clickedInGUI) return true;
                                    if (YES.isSimilar(item)) {
                                        // Saving null under the GUI name removes that shop. The
                                        // list then reopens on the same page.
                                        plugin.getGuiListService().saveGUI(guiName, null);
                                        Utils.sendPlayerMessage(player, "Shop.shop-deleted", "%shop%", guiName);
                                        selectShop(player, shopListPage, callback, typeWhitelist);
                                    } else if (NO.isSimilar(item)) {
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
                            // The chooser is closed before the callback runs, so the callback can
                            // open its own inventory.
                            player.closeInventory();
                            AGUI gui = plugin.getGuiListService().getGUI(guiName);
                            if (gui == null) {
                                Utils.sendConsoleMessage(ChatColor.RED + "Couldn't edit that gui! Please report this!");
                            } else {
                                callback.callback(guiName, gui);
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Entry point that checks the edit permission before showing the settings menu.
     * editShopSettings repeats the check for callers that go to it directly.
     */
    public void editShop(Player player, int shopListPage, TradeGUI shop) {
        if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        editShopSettings(player, shop, shopListPage);
    }

    /**
     * Builds the six-row settings menu for one shop. Each action checks its own permission node,
     * and the back, logging and remove actions check none.
     */
    public void editShopSettings(Player player, TradeGUI shop, int shopListPage) {
        if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }

        int amountRows = 6;
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);

        BACK_ITEM.insert(invContents);

        ESS_CHANGE_SHOP_NAME.insert(invContents);
        ESS_CHANGE_SHOP_PERMISSION.insert(invContents);
        ii_premium(ESS_CHANGE_SHOP_COMMAND).insert(invContents);
        ESS_EDIT_SHOP_PAGES.insert(invContents);
        // Rebuilt on every open because its lore shows the shop's current default. The static
        // field is reassigned so the click handler's slot check uses this instance.
        ESS_EDIT_DEFAULT_SHOP = new InventoryItem(1, 2, Utils.createItem(Material.STONE, 1, (short) 0, "&bChange default shop", Arrays.asList(ChatColor.GOLD + "Change the default shop to open.", ChatColor.GOLD + "'buy' is default.", ChatColor.GOLD + "Current value: " + ChatColor.RED + shop.getDefaultShop().toUpperCase())));
        ESS_EDIT_DEFAULT_SHOP.insert(invContents);
        ESS_EDIT_SHOP_STATUS.insert(invContents);
        ESS_EDIT_SHOP_DISCOUNT.insert(invContents);
        ii_premium(ESS_CLONE_SHOP).insert(invContents);
        ii_premium(ii_updateSelectedIf(ESS_TOGGLE_LOGGING, shop.isLoggingEnabled())).insert(invContents);
        ii_premium(ESS_REMOVE_SHOP).insert(invContents);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Shop settings", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {

            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) return true;
                if (BACK_ITEM.isSlot(slot)) {
                    // Back returns to the shop list, limited to TradeGUI shops, and reopens
                    // settings for whichever shop is picked next.
                    selectShop(player, shopListPage, new GUICallback() {
                        @Override
                        public void callback(String guiName, AGUI gui) {
                            TradeGUI tradeGUI = (TradeGUI) gui;
                            plugin.getShopEditService().editShopSettings(player, tradeGUI, shopListPage);
                        }
                    }, TradeGUI.class);
                } else if (ESS_CHANGE_SHOP_NAME.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-name")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editShopName(player, shop, shopListPage);
                } else if (ESS_CHANGE_SHOP_PERMISSION.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-permission")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editShopPermission(player, shop, shopListPage);
                } else if (ESS_CHANGE_SHOP_COMMAND.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-command")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editShopCommand(player, shop, shopListPage);
                } else if (ESS_EDIT_SHOP_PAGES.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.select-page")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    // Page selection starts at page 0, and the chosen page opens in its settings
                    // view.
                    selectPage(player, shop, shopListPage, 0, new PageCallback() {
                        @Override
                        public void callback(int pageIndex) {
                            TradeGUIPage page = shop.getPage(pageIndex);
                            editPageSettings(player, shop, page, pageIndex, shopListPage, 0);
                        }
                    });
                } else if (ESS_EDIT_DEFAULT_SHOP.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-default")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    editDefaultShop(player, shop, shopListPage, clickMethod);
                } else if (ESS_EDIT_SHOP_STATUS.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.edit-shop-status")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    toggleShopStatus(player, shop, shopListPage);
                } else if (ESS_EDIT_SHOP_DISCOUNT.isSlot(slot)) {
                    player.sendMessage("&b" + plugin.getVersionName() + "> Coming soon!");
                } else if (ESS_CLONE_SHOP.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.clone-shop")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    cloneShop(player, shop, shopListPage);
                } else if (ESS_TOGGLE_LOGGING.isSlot(slot)) {
                    // Logging is flipped, saved, and the menu reopened so the logging button
                    // reflects the new state.
                    shop.setLoggingEnabled(!shop.isLoggingEnabled());
                    plugin.getGuiListService().saveGUI(shop);
                    editShopSettings(player, shop, shopListPage);
                } else if (ESS_REMOVE_SHOP.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.shop.remove-shop")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    String shopName = shop.getShopName();
                    // Removal here happens at once, with no confirmation step as in the shop list.
                    plugin.getGuiListService().saveGUI(shop.getShopName(), null);
                    Utils.sendPlayerMessage(player, "Shop.shop-deleted", "%shop%", shopName);
                    // After removal, the list reopens without a type filter.
                    selectShop(player, shopListPage, new GUICallback() {
                        @Override
                        public void callback(String guiName, AGUI gui) {
                            TradeGUI tradeGUI = (TradeGUI) gui;
                            plugin.getShopEditService().editShopSettings(player, tradeGUI, shopListPage);
                        }
                    });
                }
                return true;
            }
        });

    }

    /**
     * Prompts for a new shop name through an anvil GUI prefilled with the current name.
     */
    private void editShopName(Player player, TradeGUI shop, int shopListPage) {

        String[] response = new String[1];

        plugin.getTextInputService().openTextGUI(player, shop.getShopName())
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                }).onClose((pl) -> {
                    // Closing without confirming leaves the name unchanged and does not reopen the
                    // settings menu.
                    if (response[0] == null) return;
                    // Names containing a space are rejected and the settings menu is shown again.
                    if (response[0].contains(" ")) {
                        Utils.sendPlayerMessage(player, "Error.contains-space");
                        editShopSettings(player, shop, shopListPage);
                        return;
                    }
                    // The name is stored as typed, without the colour-code translation applied
                    // when a shop is created.
                    shop.setShopName(response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    Utils.sendPlayerMessage(player, "Shop.shop-name-changed", "%shop-name%", response[0]);
                    editShopSettings(player, shop, shopListPage);
                }).open(player);
    }

}
