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
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Settings screens for editing one shop: permission, command, page list, default shop, enabled
 * shops and cloning. Each screen reopens itself or the settings view after a change, so the player
 * always sees the saved state.
 */
public class ShopEditService {
    
    /**
     * Navigation templates. Each screen passes them through Utils.generateUtilButton with its own
     * row count before placing them, and never inserts them directly.
     */
    private static final InventoryItem PREVIOUS = new InventoryItem(3, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0,
            ChatColor.GREEN + "Previous page", new ArrayList<>()));
    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0,
            ChatColor.RED + "Save and go back", new ArrayList<>()));
    private static final InventoryItem NEXT = new InventoryItem(5, 3, Utils.createItem(Material.EMERALD_BLOCK, 1, 0,
            ChatColor.GREEN + "Next page", new ArrayList<>()));
    /**
     * Matched with isSimilar against clicked items in the removal confirmation dialog, so they
     * must stay like the items that dialog shows.
     */
    private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Yes",
            new ArrayList<>());
    private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "No",
            new ArrayList<>());
    /**
     * Rebuilt from the shop's state each time their screen is built. Click handlers read the
     * current value back from their lore. Being static, they are shared by every player using
     * these screens.
     */
    private static InventoryItem ESS_EDIT_DEFAULT_SHOP;
    private static InventoryItem TSS_TOGGLE_BUY_SHOP;
    private static InventoryItem TSS_TOGGLE_SELL_SHOP;
    private static InventoryItem TSS_TOGGLE_TRADE_SHOP;
    /**
     * Inserted as-is, without generateUtilButton, into the four-row page list.
     */
    private static final InventoryItem SP_CREATE_PAGE = new InventoryItem(8, 3, Utils.createItem(Material.EMERALD, 1,
            0, ChatColor.GREEN + "Create page", Arrays.asList(
                    ChatColor.translateAlternateColorCodes('&', "&7&oCreate a new page"))));

    private final Main plugin;

    /**
     * Receives the page index recorded for the clicked slot of the page list.
     */
    public static interface PageCallback {

        /**
         * Executed when a page is selected
         *
         * @param pageNumber
         * An integer representing the selected page
         */
        public void callback(int pageNumber);
    }

    private void editShopPermission(Player player, TradeGUI shop, int shopListPage) {
        // A one-element array lets the lambdas hand the typed text from onComplete to onClose. A
        // null entry means the input was closed without completing, so nothing changes.
        final String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, shop.getShopPermission())
                .onComplete((viewer, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose((viewer) -> {
                    if (response[0] == null) {
                        return;
                    }
                    // Text with a space is rejected with a message, and the settings screen is not
                    // reopened.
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

    /**
     * Same flow as editShopPermission, applied to the shop command.
     */
    private void editShopCommand(Player player, TradeGUI shop, int shopListPage) {
        final String[] response = new String[1];
        plugin.getTextInputService().openTextGUI(player, shop.getShopCommand())
                .onComplete((viewer, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose((viewer) -> {
                    if (response[0] == null) {
                        return;
                    }
                    if (response[0].contains(" ")) {
                        Utils.sendPlayerMessage(player, "Error.contains-space");
                        return;
                    }
                    shop.setShopCommand(response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    Utils.sendPlayerMessage(player, "Shop.shop-command-changed", "%shop-command%", response[0]);
                    editShopSettings(player, shop, shopListPage);
                }).open(player);
    }

    /**
     * Shows one grid page of the shop's pages, sorted by name, with navigation, back and create
     * buttons. A left click hands the page to callback and a right click asks to remove it.
     * pageListPage is zero-based.
     */
    public void selectPage(Player player, TradeGUI shop, int shopListPage, int pageListPage, PageCallback callback) {
        if (!plugin.getPermissions().hasPermission(player, "inventories.page.select-page")) {
            Utils.sendPlayerMessage(player, "General.no-permission");
            return;
        }
        
        final int amountRows = 4;
        
        // The bottom row is kept for buttons, so 4 * 9 - 9 = 27 page slots.
        int PAGES_PER_PAGE = (amountRows * 9) - 9;
        
        final ItemStack[] invContents = new ItemStack[amountRows * 9];
        final InventoryItem PAGE_SELECT_BACK;
        final InventoryItem BACK_ITEM;
        final InventoryItem PAGE_SELECT_NEXT;
        PAGE_SELECT_BACK = Utils.generateUtilButton(amountRows, PREVIOUS);
        BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        PAGE_SELECT_NEXT = Utils.generateUtilButton(amountRows, NEXT);
        BACK_ITEM.insert(invContents);
        SP_CREATE_PAGE.insert(invContents);

        final Map<Integer, Integer> pageInSlots = new HashMap<>();
        Map<String, TradeGUIPage> pages = shop.getPageWithNames();
        List<String> pageNamesSorted = new ArrayList<>(pages.keySet());
        // Pages are listed by name, so a page's index here is its position in name order.
        Collections.sort(pageNamesSorted);
        boolean pastLastPage = false;
        for (int i = 0; i < PAGES_PER_PAGE; i++) {
            // Example: on list page 1, slot 0 shows page index 27.
            int pageIndex = i + pageListPage * PAGES_PER_PAGE;
            if (pageIndex >= shop.getPageAmount()) {
                // Set only when the pages run out before all 27 slots are filled. This is what
                // marks the final list page.
                pastLastPage = true;
                break;
            }
            String pageName = pageNamesSorted.get(pageIndex);
            TradeGUIPage page = pages.get(pageName);
            // The stack amount shows the one-based index, wrapping every 64. Index 70 shows as 7.
            ItemStack item = Utils.createItem(Material.MAP, ((pageIndex % 64) + 1), 0, pageName,
                    "&b&nPage info:",
                    "&7Page name: &6" + pageName,
                    "&7Page permission: &6" + page.getPagePermission(),
                    "&7Amount buy items: &6" + Utils.countRealItems(page.getItems("buy")),
                    "&7Amount sell items: &6" + Utils.countRealItems(page.getItems("sell")),
                    "&7Amount trade items: &6" + Utils.countRealItems(page.getItems("trade")),
                    "&c&oYou can right click",
                    "&c&oto remove this page");
            // The click handler looks the page up through this map, never through the slot number
            // itself.
            pageInSlots.put(i, (pageIndex % 64));
            invContents[i] = item;
        }
        // Copied into a variable that is never reassigned so the anonymous listener can capture
        // it.
        boolean lastPage = pastLastPage;
        // Navigation appears only when the names overflow one grid page. The final page gets only
        // Previous, the first only Next, and middle pages get both.
        if (pageNamesSorted.size() > PAGES_PER_PAGE) {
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
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) {
                    return true;
                }
                if (BACK_ITEM.isSlot(slot)) {
                    editShopSettings(player, shop, shopListPage);
                } else if (PAGE_SELECT_BACK.isSlot(slot)) {
                    // The slot is empty when that button was not placed on this list page, so the
                    // click does nothing.
                    if (invContents[slot] == null) {
                        return true;
                    }
                    if (pageListPage > 0) {
                        selectPage(player, shop, shopListPage, pageListPage - 1, callback);
                    }
                } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
                    if (invContents[slot] == null) {
                        return true;
                    }
                    if (!lastPage) {
                        selectPage(player, shop, shopListPage, pageListPage + 1, callback);
                    }
                } else if (SP_CREATE_PAGE.isSlot(slot)) {
                    if (!plugin.getPermissions().hasPermission(player, "inventories.page.create-page")) {
                        Utils.sendPlayerMessage(player, "General.no-permission");
                        return true;
                    }
                    shop.addPage(54);
                    plugin.getGuiListService().saveGUI(shop);
                    // Reopens the same list page so a newly created page shows up.
                    selectPage(player, shop, shopListPage, pageListPage, callback);
                } else {
                    if (item == null) {
                        return true;
                    }
                    // Only slots inside 0..pageAmount-1 that hold a map item count as page clicks.
                    if (slot < 0 || slot >= shop.getPageAmount()) {
                        return true;
                    } else if (Utils.VERSION.contains("1_13")) {
                        if (!item.getType().equals(Material.FILLED_MAP)) {
                            return true;
                        }
                    } else {
                        if (!item.getType().equals(Material.MAP)) {
                            return true;
                        }
                    }
                    // The confirmation listener's own slot parameter shadows this one, so it is
                    // saved here first.
                    final int clickedSlot = slot;
                    if (clickMethod.equals(ClickMethod.RIGHT)) {
                        if (!plugin.getPermissions().hasPermission(player, "inventories.page.remove-page")) {
                            Utils.sendPlayerMessage(player, "General.no-permission");
                            return true;
                        }
                        ItemStack[] confirmContents = Utils.getConfirmationInventory(5);
                        plugin.getDtlCustomInventoryService().openInventory(player, confirmContents, "Are you sure?", new DtlCustomInventoryListener() {
                            @Override
                            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                                if (!clickedInGUI) {
                                    return true;
                                }
                                // Clicks on anything other than Yes or No leave the dialog open.
                                if (YES.isSimilar(item)) {
                                    // The page is fetched before removal so its name can go into
                                    // the message.
                                    TradeGUIPage page = shop.getPage(pageInSlots.get(clickedSlot));
                                    shop.removePage(pageInSlots.get(clickedSlot));
                                    plugin.getGuiListService().saveGUI(shop);
                                    Utils.sendPlayerMessage(player, "Page.page-deleted", "%page-name%", page.getPageName());
                                    selectPage(player, shop, shopListPage, pageListPage, callback);
                                } else if (NO.isSimilar(item)) {
                                    selectPage(player, shop, shopListPage, pageListPage, callback);
                                }
                                return true;
                            }
                            
                            @Override
                            public void onClose(ItemStack[] contents) {                                
                            }
                        });
                    } else { //Page edit
                        if (!plugin.getPermissions().hasPermission(player, "inventories.page.edit-page")) {
                            Utils.sendPlayerMessage(player, "General.no-permission");
                            return true;
                        }
                        int pageClicked = pageInSlots.get(slot);
                        // The inventory closes before the callback runs, leaving the callback free
                        // to open its own view.
                        player.closeInventory();
                        callback.callback(pageClicked);
                    }
                }
                return true;
            }
            
            @Override
            public void onClose(ItemStack[] contents) {               
            }
        });
    }

    /**
     * Left click moves the default forward through buy, sell, trade and back to buy. Right click
     * moves backward. Disabled shops are skipped. When neither other shop is enabled, the player
     * is told and the default stays the same.
     */
    public void editDefaultShop(Player player, TradeGUI shop, int shopListPage, ClickMethod clickMethod) {
        // The current default is read from the button's third lore line ("Current value: ..."),
        // not from shop. That line is written in uppercase, so these contains checks rely on it.
        String shopChoice = ESS_EDIT_DEFAULT_SHOP.item.getItemMeta().getLore().get(2);
        if (shopChoice.contains("BUY")) { //CURRENTLY "BUY"
            if (clickMethod.equals(ClickMethod.LEFT)) {
                if (!shop.isSellShopEnabled()) {
                    if (!shop.isTradeShopEnabled()) { //No other shop enabled
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else { //Trade shop enabled
                        shop.setDefaultShop("trade");
                    }
                } else { //Sell shop enabled
                    shop.setDefaultShop("sell");
                }
            } else if (clickMethod.equals(ClickMethod.RIGHT)) {
                if (!shop.isTradeShopEnabled()) { //Trade shop is disabled
                    if (!shop.isSellShopEnabled()) { //Sell shop is also disabled
                        if (!shop.isTradeShopEnabled()) { //Trade shop disabled
                            Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                        }
                    } else { //Sell shop is enabled
                        shop.setDefaultShop("sell");
                    }
                } else { //Trade shop enabled
                    shop.setDefaultShop("trade");
                }
            }
        } else if (shopChoice.contains("SELL")) { //CURRENTLY "SELL"
            if (clickMethod.equals(ClickMethod.LEFT)) {
                if (!shop.isTradeShopEnabled()) {
                    if (!shop.isBuyShopEnabled()) {
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("buy");
                    }
                } else {
                    shop.setDefaultShop("trade");
                }
            } else if (clickMethod.equals(ClickMethod.RIGHT)) {
                if (!shop.isBuyShopEnabled()) {
                    if (!shop.isTradeShopEnabled()) {
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("trade");
                    }
                } else { //Buy shop enabled
                    shop.setDefaultShop("buy");
                }
            }
        } else if (shopChoice.contains("TRADE")) { //CURRENTLY "TRADE"
            if (clickMethod.equals(ClickMethod.LEFT)) {
                if (!shop.isBuyShopEnabled()) {
                    if (!shop.isSellShopEnabled()) {
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("sell");
                    }
                } else {
                    shop.setDefaultShop("buy");
                }
            } else if (clickMethod.equals(ClickMethod.RIGHT)) {
                if (!shop.isSellShopEnabled()) {
                    if (!shop.isBuyShopEnabled()) {
                        Utils.sendPlayerMessage(player, "Errors.default-shop-set-trader-disabled");
                    } else {
                        shop.setDefaultShop("buy");
                    }
                } else { //Sell shop enabled
                    shop.setDefaultShop("sell");
                }
            }
        }
        
        // Saved even when the default did not change.
        plugin.getGuiListService().saveGUI(shop);
        // Rebuilt with the new value in uppercase, so the next call can read it back.
        ESS_EDIT_DEFAULT_SHOP = new InventoryItem(1, 2, Utils.createItem(Material.STONE, 1, 0, "&bChange default shop",
                Arrays.asList(ChatColor.GOLD + "Change the default shop to open.", ChatColor.GOLD + "'buy' is default.",
                        ChatColor.GOLD + "Current value: " + ChatColor.RED + shop.getDefaultShop().toUpperCase())));
        editShopSettings(player, shop, shopListPage);
    }

    /**
     * Three toggle buttons, one per shop type, each showing ENABLED or DISABLED. Every click saves
     * the shop and rebuilds the screen so the lore matches the shop again.
     */
    public void toggleShopStatus(Player player, TradeGUI shop, int shopListPage) {
        final int amountRows = 5;
        ItemStack[] invContents = new ItemStack[amountRows * 9];
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);
        
        TSS_TOGGLE_BUY_SHOP = new InventoryItem(1, 2, Utils.createItem(Material.STONE, 1, 0, "&bToggle Buy Shop",
                Arrays.asList(ChatColor.GOLD + "Enable/disable buy shop", ChatColor.GOLD + "Current value: " + (shop.isBuyShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"))));
        TSS_TOGGLE_SELL_SHOP = new InventoryItem(4, 2, Utils.createItem(Material.BEDROCK, 1, 0, "&bToggle Sell Shop",
                Arrays.asList(ChatColor.GOLD + "Enable/disable sell shop", ChatColor.GOLD + "Current value: " + (shop.isSellShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"))));
        TSS_TOGGLE_TRADE_SHOP = new InventoryItem(7, 2, Utils.createItem(Material.DIAMOND_BLOCK, 1, 0, "&bToggle Trade Shop",
                Arrays.asList(ChatColor.GOLD + "Enable/disable trade shop", ChatColor.GOLD + "Current value: " + (shop.isTradeShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"))));
        TSS_TOGGLE_BUY_SHOP.insert(invContents);
        TSS_TOGGLE_SELL_SHOP.insert(invContents);
        TSS_TOGGLE_TRADE_SHOP.insert(invContents);
        
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Toggle shops", new DtlCustomInventoryListener() {
            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI) {
                    return true;
                }
                if (BACK_ITEM.isSlot(slot)) {
                    editShopSettings(player, shop, shopListPage);
                } else if (TSS_TOGGLE_BUY_SHOP.isSlot(slot)) {
                    // The second lore line holds the state the button was built with. "DISABLED"
                    // does not contain "ENABLED", so the test is unambiguous.
                    String shopChoice = TSS_TOGGLE_BUY_SHOP.item.getItemMeta().getLore().get(1);
                    if (shopChoice.contains("ENABLED")) {
                        // After disabling, the default moves to sell, or else to trade. With
                        // neither enabled, only a message is sent.
                        shop.setBuyShopEnabled(false);
                        if (!shop.isSellShopEnabled()) { //Sell shop disable and buy shop disabled => one of the other shops must be enabled
                            if (!shop.isTradeShopEnabled()) { //Trade shop is disabled => one of the other shops must be enabled
                                Utils.sendPlayerMessage(player, "Errors.shop-disabled-no-other-shop-enabled");
                            } else {
                                shop.setDefaultShop("trade");
                            }
                        } else { //Sell shop enabled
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
                    toggleShopStatus(player, shop, shopListPage);
                } else if (TSS_TOGGLE_SELL_SHOP.isSlot(slot)) {
                    String shopChoice = TSS_TOGGLE_SELL_SHOP.item.getItemMeta().getLore().get(1);
                    if (shopChoice.contains("ENABLED")) {
                        // After disabling, the default moves to trade, or else to buy.
                        shop.setSellShopEnabled(false);
                        if (!shop.isTradeShopEnabled()) { //Trade shop disable and sell shop disabled => one of the other shops must be enabled
                            if (!shop.isBuyShopEnabled()) { //Buy shop is disabled => one of the other shops must be enabled
                                Utils.sendPlayerMessage(player, "Errors.shop-disabled-no-other-shop-enabled");
                            } else {
                                shop.setDefaultShop("buy");
                            }
                        } else { //Trade shop enabled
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
                        // After disabling, the default moves to buy, or else to sell.
                        shop.setTradeShopEnabled(false);
                        if (!shop.isBuyShopEnabled()) { //Buy shop disable and trade shop disabled => one of the other shops must be enabled
                            if (!shop.isSellShopEnabled()) { //Sell shop is disabled => one of the other shops must be enabled
                                Utils.sendPlayerMessage(player, "Errors.shop-disabled-no-other-shop-enabled");
                            } else {
                                shop.setDefaultShop("sell");
                            }
                        } else { //Buy shop enabled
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
            
            @Override
            public void onClose(ItemStack[] contents) {                
            }
        });
    }

    public void editShopDiscountSettings(Player player, TradeGUI shop, int shopListPage) {
        final int amountRows = 3;
        ItemStack[] invContents = new ItemStack[amountRows * 9];
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);
    }

    public void cloneShop(Player player, TradeGUI shop, int shopListPage) {
        final String[] response = new String[1];
        // Prefills the input with "newShop". As in the other text inputs, a null response means no
        // clone is made.
        plugin.getTextInputService().openTextGUI(player, "newShop")
                .onComplete((viewer, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose((viewer) -> {
                    if (response[0] == null) {
                        return;
                    }

                    // The raw typed text is the lookup and save key. Only the display name gets
                    // its & colour codes translated.
                    if (plugin.getGuiListService().getGUI(response[0]) != null) {
                        Utils.sendPlayerMessage(player, "Shop.shop-already-created", "%input%", response[0]);
                        editShopSettings(player, shop, shopListPage);
                    } else {
                        TradeGUI newShop = TradeGUI.createNew(plugin);
                        newShop.setShopName(ChatColor.translateAlternateColorCodes('&', response[0]));
                        newShop.setShopCommand(shop.getShopCommand());
                        newShop.setShopPermission(shop.getPermission());
                        newShop.setDefaultShop(shop.getDefaultShop());
                        newShop.setBuyShopEnabled(shop.isBuyShopEnabled());
                        newShop.setSellShopEnabled(shop.isSellShopEnabled());
                        newShop.setTradeShopEnabled(shop.isTradeShopEnabled());
                        newShop.setPages(shop.getPages());
                        newShop.setLoggingEnabled(shop.isLoggingEnabled());
                        plugin.getGuiListService().saveGUI(response[0], newShop);
                        // Opens the settings of the new copy, not the source shop.
                        editShopSettings(player, newShop, shopListPage);
                    }
                }).open(player);
    }
    
}
