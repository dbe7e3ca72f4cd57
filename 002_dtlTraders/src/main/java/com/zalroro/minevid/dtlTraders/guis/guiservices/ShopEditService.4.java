package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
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
 * Builds the chest menus used to edit one shop. Each click handler reopens a menu by calling back
 * into this service, so no menu keeps its own state between clicks.
 */
public class ShopEditService {

    /* Custom callback for pages */
    public interface PageCallback {
        /**
         * Receives the index of the chosen page in shop.getPages(). If the name lookup fails, it
         * receives the stored slot fallback instead.
         */
        void callback(int selectedPage);
    }

    private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Yes", new ArrayList<>());
    private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "No", new ArrayList<>());
    private static final InventoryItem PREVIOUS = new InventoryItem(3, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Previous page", new ArrayList<>()));
    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<>()));
    private static final InventoryItem NEXT = new InventoryItem(5, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Next page", new ArrayList<>()));
    private static final InventoryItem SP_CREATE_PAGE = new InventoryItem(8,3,Utils.createItem(Material.EMERALD, 1, 0, ChatColor.GREEN + "Create page", Arrays.asList(ChatColor.translateAlternateColorCodes('&', "&7&oCreate a new page"))));
    /**
     * These buttons are not final. They are rebuilt whenever their menu is built or changed, and
     * their lore is later read back as the current state. Being static, they are shared by every
     * player.
     */
    private static InventoryItem ESS_EDIT_DEFAULT_SHOP;
    private static InventoryItem TSS_TOGGLE_BUY_SHOP;
    private static InventoryItem TSS_TOGGLE_SELL_SHOP;
    private static InventoryItem TSS_TOGGLE_TRADE_SHOP;
    private static final String NEED_PREMIUM_MESSAGE = Utils.PREFIX + ChatColor.RED + "Unlock this feature with dtlTradersPlus!";

    private final Main plugin;

    // Edit the shop permission through a text input
    private void editShopPermission(Player player, TradeGUI shop, int shopListPage){
        // One-element array so the lambda can store the typed text. onComplete writes it and
        // onClose reads it.
        final String[] response = new String[1];

        plugin.getTextInputService().openTextGUI(player, shop.getShopPermission())
                .onComplete((p, result) -> {
                    response[0] = result;
                    return AnvilGUI.Response.close();
                }).onClose(p -> {
                    // A null result means the anvil closed without confirming. The settings menu
                    // is reopened one tick later instead of inside the close callback.
                    if (response[0] == null) {
                        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                            @Override
                            public void run() {
                                editShopSettings(player, shop, shopListPage);
                            }
                        }, 1L);
                        return;
                    }
                    // Text containing a space is rejected. Nothing is saved, and the settings menu
                    // is not reopened.
                    if (response[0].contains(" ")) {
                        Utils.sendPlayerMessage(player, "Error.contains-space");
                        return;
                    }
                    shop.setShopPermission(response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    Utils.sendPlayerMessage(player, "Shop.shop-permission-changed", "%shop-permission%", response[0]);
                    editShopSettings(player, shop, shopListPage);
                }).open(player);
    }


    // Shop command
    private void editShopCommand(Player player, TradeGUI shop, int shopListPage) {
        player.sendMessage(NEED_PREMIUM_MESSAGE);
    }

    /**
     * @param player         player that clicked
     * @param shop           shop being edited
     * @param shopListPage   page in the shop list
     * @param pageListPage   page in the separate select page menu
     * @param callback       called with the index of the selected page
     */
    public void selectPage(final Player player, final TradeGUI shop, int shopListPage, int pageListPage, final PageCallback callback) {
        if (!plugin.getPermissions().hasPermission(player, "inventories.page.select-page")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }

        final int amountRows = 4;
        // 27 entries fill slots 0-26, the first three rows. The fourth row holds the buttons.
        final int PAGES_PER_PAGE = 27;
        final ItemStack[] invContents = new ItemStack[amountRows * 9];
        final InventoryItem PAGE_SELECT_BACK = Utils.generateUtilButton(4, PREVIOUS);
        final InventoryItem BACK_ITEM = Utils.generateUtilButton(4, BACK);
        final InventoryItem PAGE_SELECT_NEXT = Utils.generateUtilButton(4, NEXT);

        BACK_ITEM.insert(invContents);
        // The working create button only appears while the shop has no pages. Otherwise the
        // premium version is shown.
        if(shop.getPageAmount() == 0) {
            SP_CREATE_PAGE.insert(invContents);
        } else {
            ii_premium(SP_CREATE_PAGE).insert(invContents);
        }

        Map<Integer, Integer> pageInSlots = new HashMap<>();
        final Map<String, TradeGUIPage> pages = shop.getPageWithNames();
        final List<String> pageNamesSorted = new ArrayList<>(pages.keySet());
        // Sorting gives a stable slot order. Slot i on menu page p shows the name at i + p * 27.
        Collections.sort(pageNamesSorted);

        boolean lastPageFound = false;
        for (int i = 0; i < PAGES_PER_PAGE; i++) {
            // For example, menu page 1, slot 0 gives index 27.
            int pageIndex = i + (pageListPage * PAGES_PER_PAGE);
            // Running past the list end marks this as the last menu page. An exact multiple of 27
            // breaks only if the loop reaches an index beyond the list.
            if (pageIndex >= pageNamesSorted.size()) {
                lastPageFound = true;
                break;
            }
            final String pageName = pageNamesSorted.get(pageIndex);
            final TradeGUIPage page = pages.get(pageName);

            // Stack size encodes the index, kept within 1..64. Index 0 shows 1, and index 70 shows
            // 7.
            ItemStack item = Utils.createItem(Material.MAP, (pageIndex % 64) + 1, 0, pageName, "&b&nPage info:",
                    "&7Page name: &6" + page.getPageName(),
                    "&7Page permission: &6" + page.getPagePermission(),
                    "&7Amount buy items: &6" + Utils.countRealItems(page.getItems("buy")),
                    "&7Amount sell items: &6" + Utils.countRealItems(page.getItems("sell")),
                    "&7Amount trade items: &6" + Utils.countRealItems(page.getItems("trade")),
                    "&c&oYou can right click",
                    "&c&oto remove this page");

            // Fallback index used when the name lookup on click fails. It wraps at 64 in the same
            // way as the stack size.
            pageInSlots.put(i, pageIndex % 64);
            invContents[i] = item;
        }

        // Final copy so the anonymous listener can capture it.
        final boolean lastPage = lastPageFound;

        // Navigation buttons only when the pages don't fit on one menu page
        if (pageNamesSorted.size() > PAGES_PER_PAGE) {
            // On the last menu page only "previous" is shown, and on the first only "next". Pages
            // in between get both.
            if (lastPage) {
                PAGE_SELECT_BACK.insert(invContents);
            } else if (pageListPage == 0) {
                PAGE_SELECT_NEXT.insert(invContents);
            } else {
                PAGE_SELECT_BACK.insert(invContents);
                PAGE_SELECT_NEXT.insert(invContents);
            }
        }


        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Please select a page", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] invContents) { }

            @Override
            public boolean onClick(ItemStack ci, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) return true;

                if (BACK_ITEM.isSlot(slot)) {
                    editShopSettings(player, shop, shopListPage);
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    // An empty slot means this button was not placed on this menu page, so the
                    // click is ignored.
                    if (invContents[slot] == null) {
                        return true;
                    } else {
                        if (pageListPage > 0) {
                            selectPage(player, shop, shopListPage, pageListPage - 1, callback);
                        }
                    }
                } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                    if (invContents[slot] == null) {
                        return true;
                    } else {
                        if (!lastPage) {
                            selectPage(player, shop, shopListPage, pageListPage + 1, callback);
                        }
                    }
                } else if (SP_CREATE_PAGE.isSlot(slot)) {

                    // Check permission
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.create-page")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }

                    // Clicking is rechecked here because the icon is also present when pages
                    // already exist. Only a shop without pages gets one created.
                    if (shop.getPageAmount() != 0) {
                        player.sendMessage(NEED_PREMIUM_MESSAGE);
                    } else {
                        // Create the page
                        shop.addPage(54);
                        plugin.getGuiListService().saveGUI(shop);
                        // re-open select page menu to prevent having to implement same code here
                        selectPage(player, shop, shopListPage, pageListPage, callback);
                    }
                } else if (ci == null) {
                    return true;
                } else if (slot >= 0 && slot < shop.getPageAmount()) {
                    // The page icon must match the map material for the running server version.
                    // Any other item in the slot is ignored.
                    if (Utils.VERSION.contains("1_13")) {
                        if (!ci.getType().equals(Material.FILLED_MAP)) {
                            return true;
                        }
                    } else {
                        if (!ci.getType().equals(Material.MAP)) {
                            return true;
                        }
                    }

                    // Copied because the nested confirmation listener declares its own slot
                    // parameter, which shadows this one.
                    final int clickedSlot = slot;
                    // A right click deletes the page after confirmation. Any other click opens the
                    // page through the callback.
                    if (clickMethod.equals(ClickMethod.RIGHT)) {
                        // Check permission
                        if (!plugin.getPermissions().hasPermission(player, "inventories.page.remove-page")) {
                            Utils.sendPlayerMessage(player, "General.no-permission");
                            return true;
                        }

                        // Remove page
                        ItemStack[] confirmContents = Utils.getConfirmationInventory(5);

                        plugin.getDtlCustomInventoryService().openInventory(player, confirmContents, "Are you sure?", new DtlCustomInventoryListener() {

                            @Override
                            public void onClose(ItemStack[] invContents) { }

                            @Override
                            public boolean onClick(ItemStack ci, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                                if (!clickedInGUI) return true;

                                if (YES.isSimilar(ci)) {
                                    // The name is resolved against the shop's own page list, not
                                    // the sorted order. The page is fetched before removal so its
                                    // name can be used in the message.
                                    TradeGUIPage page = shop.getPage(findPageIndex(shop.getPages(), pageNamesSorted.get(clickedSlot)));
                                    shop.removePage(findPageIndex(shop.getPages(), pageNamesSorted.get(clickedSlot)));
                                    plugin.getGuiListService().saveGUI(shop);
                                    Utils.sendPlayerMessage(player, "Page.page-deleted", "%page-name%", page.getPageName());
                                    // After either answer the selector is rebuilt from the shop's
                                    // current pages.
                                    selectPage(player, shop, shopListPage, pageListPage, callback);
                                } else if (NO.isSimilar(ci)) {
                                    selectPage(player, shop, shopListPage, pageListPage, callback);
                                }

                                return true;
                            }
                        });
                    } else {
                        // Go to the page
                        // Check permission
                        if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page")) {
                            Utils.sendPlayerMessage(player, "General.no-permission");
                            return true;
                        }


                        // Looked up by name so the callback gets the position in shop.getPages()
                        // rather than the sorted position.
                        int pageClicked = findPageIndex(shop.getPages(), pageNamesSorted.get(clickedSlot));
                        if (pageClicked == -1) {
                            Utils.sendConsoleMessage("Couldn't find clicked page!");
                            pageClicked = pageInSlots.get(slot);
                        }

                        // Open page
                        player.closeInventory();

                        callback.callback(pageClicked);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Position of the name in the map's key iteration order, or -1 if absent.
     */
    private int findPageIndex(Map<String, TradeGUIPage> pages, String page) {
        List<String> pageNames = new ArrayList<>(pages.keySet());
        for (int i = 0; i < pages.size(); i++) {
            if (pageNames.get(i).equals(page)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Position of the first page with this name, or -1 if none matches.
     */
    private int findPageIndex(List<TradeGUIPage> pages, String page) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getPageName().equals(page)) {
                return i;
            }
        }

        return -1;
    }

    public void editDefaultShop(final Player player, final TradeGUI shop, int shopListPage, final ClickMethod clickedMethod) {
        // The current default is read from lore line 2 of the button ("Current value: ..."), not
        // from the shop itself.
        String shopChoice = ESS_EDIT_DEFAULT_SHOP.item.getItemMeta().getLore().get(2);
        // A left click cycles buy -> sell -> trade -> buy, and a right click goes the other way.
        // Disabled shops are skipped. If neither other shop is enabled, an error is sent and the
        // default is left unchanged.
        if (shopChoice.contains("BUY")) {
            if (clickedMethod.equals(ClickMethod.LEFT)) {
                if (!shop.isSellShopEnabled()) {
                    if (!shop.isTradeShopEnabled()) {
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("trade");
                    }
                } else {
                    shop.setDefaultShop("sell");
                }
            } else if (clickedMethod.equals(ClickMethod.RIGHT)){
                if (!shop.isTradeShopEnabled()) {
                    if (!shop.isSellShopEnabled()){
                        if (!shop.isTradeShopEnabled()) {
                            Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                        }
                    } else {
                        shop.setDefaultShop("sell");
                    }
                } else {
                    shop.setDefaultShop("trade");
                }
            }
        } else if (shopChoice.contains("SELL")) {
            if (clickedMethod.equals(ClickMethod.LEFT)) {
                if (!shop.isTradeShopEnabled()) {
                    if (!shop.isBuyShopEnabled()) {
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("buy");
                    }
                } else {
                    shop.setDefaultShop("trade");
                }
            } else if (clickedMethod.equals(ClickMethod.RIGHT)) {
                if (!shop.isBuyShopEnabled()) {
                    if (!shop.isTradeShopEnabled()){
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("trade");
                    }
                } else {
                    shop.setDefaultShop("buy");
                }
            }
        } else if (shopChoice.contains("TRADE")) {
            if (clickedMethod.equals(ClickMethod.LEFT)) {
                if (!shop.isBuyShopEnabled()) {
                    if (!shop.isSellShopEnabled()) {
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("sell");
                    }
                } else {
                    shop.setDefaultShop("buy");
                }
            } else if (clickedMethod.equals(ClickMethod.RIGHT)) {
                if (!shop.isSellShopEnabled()) {
                    if (!shop.isBuyShopEnabled()){
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("buy");
                    }
                } else {
                    shop.setDefaultShop("sell");
                }
            }
        }

        // Saved even when the default was not changed.
        plugin.getGuiListService().saveGUI(shop);

        // Rebuilt after the change so lore line 2 shows the new value. The next call reads that
        // line back, so this must come after setDefaultShop.
        ESS_EDIT_DEFAULT_SHOP = new InventoryItem(1, 2, Utils.createItem(Material.STONE, 1, 0, "&bChange default shop", Arrays.asList(
                ChatColor.GOLD + "Change the default shop to open.",
                ChatColor.GOLD + "'buy' is default.",
                ChatColor.GOLD + "Current value: " + ChatColor.RED + shop.getDefaultShop().toUpperCase())));

        editShopSettings(player, shop, shopListPage);
    }

    public void toggleShopStatus(final Player player, final TradeGUI shop, final int shopListPage) {
        final int amountRows = 5;
        ItemStack[] invContents = new ItemStack[amountRows * 9];
        final InventoryItem BACK_ITEM = Utils.generateUtilButton(5, BACK);

        BACK_ITEM.insert(invContents);

        // The toggle buttons are rebuilt on every open. Lore line 1 carries ENABLED or DISABLED,
        // and the click handler reads it back as the current state.
        TSS_TOGGLE_BUY_SHOP = new InventoryItem(1, 2, Utils.createItem(Material.STONE, 1, 0, "&bToggle Buy Shop", Arrays.asList(
                ChatColor.GOLD + "Enable/disable buy shop",
                ChatColor.GOLD + "Current value: " + (shop.isBuyShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED")
        )));

        TSS_TOGGLE_SELL_SHOP = new InventoryItem(4, 2, Utils.createItem(Material.BEDROCK, 1, 0, "&bToggle Sell Shop", Arrays.asList(
                ChatColor.GOLD + "Enable/disable sell shop",
                ChatColor.GOLD + "Current value: " + (shop.isSellShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED")
        )));

        TSS_TOGGLE_TRADE_SHOP = new InventoryItem(7, 2, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "&bToggle Trade Shop", Arrays.asList(
                ChatColor.GOLD + "Enable/disable trade shop",
                ChatColor.GOLD + "Current value: " + (shop.isTradeShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED")
        )));

        TSS_TOGGLE_BUY_SHOP.insert(invContents);
        TSS_TOGGLE_SELL_SHOP.insert(invContents);
        TSS_TOGGLE_TRADE_SHOP.insert(invContents);

        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Toggle shops", new DtlCustomInventoryListener() {

            @Override
            public void onClose(ItemStack[] invContents) {

            }

            @Override
            public boolean onClick(ItemStack ci, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) return true;

                if (BACK_ITEM.isSlot(slot)) {
                    editShopSettings(player, shop, shopListPage);
                } else if (TSS_TOGGLE_BUY_SHOP.isSlot(slot)) {
                    String shopChoice = TSS_TOGGLE_BUY_SHOP.item.getItemMeta().getLore().get(1);
                    if (shopChoice.contains("ENABLED")) {
                        // Disabling buy moves the default to sell, then trade. If neither is
                        // enabled the shop is still disabled, and the player is only warned.
                        shop.setBuyShopEnabled(false);

                        if (!shop.isSellShopEnabled()) {
                            if (!shop.isTradeShopEnabled()) {
                                Utils.sendPlayerMessage(player, "Errors.shop-disabled-no-other-shop-enabled");
                            } else {
                                shop.setDefaultShop("trade");
                            }
                        } else {
                            shop.setDefaultShop("sell");
                        }
                    } else {
                        shop.setBuyShopEnabled(true);

                        // A shop that becomes the only enabled one also becomes the default.
                        if (!shop.isSellShopEnabled() && !shop.isTradeShopEnabled()) {
                            shop.setDefaultShop("buy");
                        }
                    }

                    plugin.getGuiListService().saveGUI(shop);
                    // Reopening rebuilds the buttons so their lore matches the saved state.
                    toggleShopStatus(player, shop, shopListPage);
                } else if (TSS_TOGGLE_SELL_SHOP.isSlot(slot)) {
                    String shopChoice = TSS_TOGGLE_SELL_SHOP.item.getItemMeta().getLore().get(1);
                    if (shopChoice.contains("ENABLED")) {
                        // Disabling sell moves the default to trade, then buy.
                        shop.setSellShopEnabled(false);

                        if (!shop.isTradeShopEnabled()) {
                            if (!shop.isBuyShopEnabled()) {
                                Utils.sendPlayerMessage(player, "Errors.shop-disabled-no-other-shop-enabled");
                            } else {
                                shop.setDefaultShop("buy");
                            }
                        } else {
                            shop.setDefaultShop("trade");
                        }
                    } else {
                        shop.setSellShopEnabled(true);

                        if (!shop.isBuyShopEnabled() && !shop.isTradeShopEnabled()) {
                            shop.setDefaultShop("sell");
                        }
                    }

                    plugin.getGuiListService().saveGUI(shop);
                    toggleShopStatus(player, shop, shopListPage);
                } else if (TSS_TOGGLE_TRADE_SHOP.isSlot(slot)) {
                    String shopChoice = TSS_TOGGLE_TRADE_SHOP.item.getItemMeta().getLore().get(1);
                    if (shopChoice.contains("ENABLED")) {
                        // Disabling trade moves the default to buy, then sell.
                        shop.setTradeShopEnabled(false);

                        if (!shop.isBuyShopEnabled()) {
                            if (!shop.isSellShopEnabled()) {
                                Utils.sendPlayerMessage(player, "Errors.shop-disabled-no-other-shop-enabled");
                            } else {
                                shop.setDefaultShop("sell");
                            }
                        } else {
                            shop.setDefaultShop("buy");
                        }
                    } else {
                        shop.setTradeShopEnabled(true);

                        if (!shop.isBuyShopEnabled() && !shop.isSellShopEnabled()) {
                            shop.setDefaultShop("trade");
                        }
                    }

                    plugin.getGuiListService().saveGUI(shop);
                    toggleShopStatus(player, shop, shopListPage);
                }


                return true;
            }
        });
    }

    public void editShopDiscountSettings(Player player, final TradeGUI shop, final int shopListPage) {
        final int amountRows = 3;
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        final InventoryItem BACK_ITEM = Utils.generateUtilButton(3, BACK);
        BACK_ITEM.insert(invContents);
    }

    public void cloneShop(Player player, TradeGUI shop, int shopListPage) {
        player.sendMessage(NEED_PREMIUM_MESSAGE);
    }

}
