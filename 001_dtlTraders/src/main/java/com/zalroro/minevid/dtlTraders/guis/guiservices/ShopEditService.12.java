package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommand;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommandExecutor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.wesjd.anvilgui.AnvilGUI;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Builds the shop editor menus for a trade item's commands and item view. Every menu carries the
 * full navigation state (shop, page, list pages, mode, item and slot) so that "back" and each
 * redraw return the player to the same place.
 */
public class ShopEditService {
    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<>()));

    private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_EDIT_CMD = new InventoryItem(1, 1,
            Utils.createItem(Material.ANVIL, 1, 0, "&bEdit command",
                    Arrays.asList(ChatColor.GOLD + "Edit the command.", ChatColor.GOLD + "Current command:")));

    private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER = new InventoryItem(3, 1,
            Utils.createItem("SKULL_ITEM", 1, 0, "&bExecute as player",
                    Arrays.asList(ChatColor.GOLD +"This will execute the command",
                            ChatColor.GOLD + "as a player.")));

    private static final InventoryItem EC_EDIT_COMMANDS_COMMAND_DELETE = new InventoryItem(5, 1,
            Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, "&bDelete command",
                    Arrays.asList(ChatColor.GOLD + "Warning! This deletes the command",
                            ChatColor.GOLD + "without question.")));

    private static InventoryItem ETIV_PREVIEW_ITEM = null;

    private static final InventoryItem ETIV_EDIT_ITEM_NAME = new InventoryItem(4, 1,
            Utils.createItem(Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(
                    ChatColor.GOLD + "Change the item name as",
                    ChatColor.GOLD + "seen in the shop.")));

    private static final InventoryItem ETIV_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1,
            Utils.createItem(Material.PAPER, 1, 0, "&bChange description",
                    Arrays.asList(ChatColor.GOLD + "Change the description")));

    private static final InventoryItem ETIV_TOGGLE_SHOW_DESCRIPTION = new InventoryItem(6, 1,
            Utils.createItem(Material.BOOK, 1, 0, "&bChange show description",
                    Arrays.asList(ChatColor.GOLD + "When this is active the description",
                            ChatColor.GOLD + "will show in the item's lore."))
            );

    private static final InventoryItem ETIV_TOGGLE_SHOW_PRICE = new InventoryItem(3, 2,
            Utils.createItem(Material.BOOK, 1, 0, "&bChange show price",
                    Arrays.asList(ChatColor.GOLD + "When this is active the price/reward",
                            ChatColor.GOLD + "will show in the item's lore."))
            );

    private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_PRICE = new InventoryItem(4, 2,
            Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount price",
                    Arrays.asList(ChatColor.GOLD + "When this is active the discount price",
                            ChatColor.GOLD + "will show in the item's lore."))
            );

    private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_START = new InventoryItem(5, 2,
            Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount start",
                    Arrays.asList(ChatColor.GOLD + "When this is active the discount start",
                            ChatColor.GOLD + "will show in the item's lore."))
            );

    private static final InventoryItem ETIV_TOGGLE_SHOW_DISCOUNT_END = new InventoryItem(7, 2,
            Utils.createItem(Material.BOOK, 1, 0, "&bChange show discount end",
                    Arrays.asList(ChatColor.GOLD + "When this is active the discount end",
                            ChatColor.GOLD + "will show in the item's lore."))
            );

    private static final InventoryItem ETIV_TOGGLE_SHOW_LORE = new InventoryItem(4, 3,
            Utils.createItem(Material.BOOK, 1, 0, "&bChange show item lore",
                    Arrays.asList(ChatColor.GOLD + "When this is active the item lore",
                            ChatColor.GOLD + "will show in the item's lore."))
            );

    private static final InventoryItem ETIV_TOGGLE_SHOW_LIMIT_LEFT = new InventoryItem(5, 3,
            Utils.createItem(Material.BOOK, 1, 0, "&bChange show trade limit",
                    Arrays.asList(ChatColor.GOLD + "When this is active the trade limit",
                            ChatColor.GOLD + "will show in the item's lore."))
            );

    private final Main plugin;

    /**
     * Menu for one on-buy/sell command: edit its text, cycle who runs it, or delete it. Every
     * change is saved before the menu is reopened, so the redrawn buttons show the stored state.
     */
    private void editCommandsOnBuyOrSellOrTrade_editCommand(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int commandsPageIndex, ItemCommand itemCmd) {
        int amountRows = 3;
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        // The util button gets the same row count as this 3-row menu, and the copy is kept local
        // so the click handler tests its slot rather than the shared BACK definition's.
        InventoryItem BACK_ITEM = Utils.generateUtilButton(3, BACK);
        BACK_ITEM.insert(invContents);

        (ii_addToLore(EC_EDIT_COMMANDS_COMMAND_EDIT_CMD, ChatColor.YELLOW + itemCmd.getCommand(), 0)).insert(invContents);

        // Only one executor button is placed, chosen by the current executor. An executor other
        // than these three shows no executor button.
        if(itemCmd.getExecutor() == ItemCommandExecutor.PLAYER)
            EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER.insert(invContents);
        else if(itemCmd.getExecutor() == ItemCommandExecutor.CONSOLE)
            EC_EDIT_COMMANDS_COMMAND_EXECUTE_CONSOLE.insert(invContents);
        else if (itemCmd.getExecutor() == ItemCommandExecutor.OP)
            EC_EDIT_COMMANDS_COMMAND_EXECUTE_OP.insert(invContents);

        EC_EDIT_COMMANDS_COMMAND_DELETE.insert(invContents);

        this.plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change command", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) { }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Clicks outside the menu are ignored, and every path returns true.
                if (!clickedInGUI)
                    return true;

                if (BACK_ITEM.isSlot(slot)) {
                    // commandsPageIndex is passed back so the command list reopens on the page the
                    // player came from.
                    editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                } else if (EC_EDIT_COMMANDS_COMMAND_EDIT_CMD.isSlot(slot)) {
                    // A one-element array lets the callbacks share the typed text, since a lambda
                    // cannot assign a captured local.
                    String[] response = new String[1];

                    ShopEditService.this.plugin.getTextInputService().openTextGUI(player, itemCmd.getCommand())
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                // Closing from onComplete triggers onClose, which then finds the
                                // text stored here.
                                return AnvilGUI.Response.close();
                            })
                            .onClose(pl -> {
                                // Still null when the anvil was closed without completing, so the
                                // command is left unchanged and this menu is not reopened.
                                if (response[0] == null) {
                                    return;
                                }
                                itemCmd.setCommand(response[0]);
                                ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                                Utils.sendPlayerMessage(player, "Items.command-changed",
                                        "%command%", response[0]);
                                // Reopening rebuilds the edit button so its lore shows the new
                                // command.
                                editCommandsOnBuyOrSellOrTrade_editCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex, itemCmd);
                            })
                            .open(player);

                } else if (EC_EDIT_COMMANDS_COMMAND_EXECUTE_PLAYER.isSlot(slot)) {
                    // Cycles the executor: player -> console -> op -> player
                    ItemCommandExecutor currExecutor = itemCmd.getExecutor();
                    // Any other executor value is left as it is, but the shop is still saved and
                    // the menu redrawn.
                    if (currExecutor == ItemCommandExecutor.PLAYER)
                        itemCmd.setExecutor(ItemCommandExecutor.CONSOLE);
                    else if (currExecutor == ItemCommandExecutor.CONSOLE)
                        itemCmd.setExecutor(ItemCommandExecutor.OP);
                    else if (currExecutor == ItemCommandExecutor.OP)
                        itemCmd.setExecutor(ItemCommandExecutor.PLAYER);

                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);

                    editCommandsOnBuyOrSellOrTrade_editCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem,  guiSlot, commandsPageIndex, itemCmd);
                } else if (EC_EDIT_COMMANDS_COMMAND_DELETE.isSlot(slot)) {
                    // The command is removed from the list of whichever item type holds it. Other
                    // item types keep their commands, though the shop is still saved.
                    if (guiItem instanceof TradableGUIItem)
                        ((TradableGUIItem)guiItem).getOnBuyOrSellCommands().remove(itemCmd);
                    else if (guiItem instanceof TradeGUIItem)
                        ((TradeGUIItem)guiItem).getOnBuyOrSellCommands().remove(itemCmd);

                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    // The deleted command has no menu left to show, so this returns to the command
                    // list instead of redrawing.
                    editCommandsOnBuyOrSellOrTrade_selectCommand(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, commandsPageIndex);
                }
                return true;
            }
        });
    }

    /**
     * Six-row menu that edits how a tradable item looks in the shop: its name, description, the
     * lore toggles and a preview. Each toggle flips one flag, saves the shop and redraws the menu
     * so the button's selected state matches.
     */
    private void editTradableItemView(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, TradableGUIItem guiItem, int guiSlot) {
        int amountRows = 6;
        ItemStack[] invContents = new ItemStack[amountRows * 9];

        InventoryItem BACK_ITEM = Utils.generateUtilButton(6, BACK);
        BACK_ITEM.insert(invContents);

        (ii_addToLore(ETIV_EDIT_ITEM_NAME, ChatColor.GRAY + "Current name: " +
                ChatColor.YELLOW + guiItem.getDisplayName(), 0)).insert(invContents);

        // The current description is added to the button's lore only when there is at least one
        // line. A null or empty description leaves the lore as defined.
        if (guiItem.getItemDescription() != null && !guiItem.getItemDescription().isEmpty()) {
            ii_addToLore(ETIV_EDIT_ITEM_DESCRIPTION, ChatColor.GRAY + "Current descritpion: ", 0);

            for(String s : guiItem.getItemDescription()) {
                ii_addToLore(ETIV_EDIT_ITEM_DESCRIPTION, ChatColor.YELLOW + s, 0);
            }
        }
        ETIV_EDIT_ITEM_DESCRIPTION.insert(invContents);

        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DESCRIPTION, guiItem.isShowDescription())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_PRICE, guiItem.isShowPriceEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_PRICE, guiItem.isShowDiscountPriceEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_START, guiItem.isShowDiscountStartEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_DURATION, guiItem.isShowDiscountDurationEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_DISCOUNT_END, guiItem.isShowDiscountEndEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LORE, guiItem.isShowLoreEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM, guiItem.isCustomDisplayTextEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_LEFT, guiItem.isShowLimitLeftEnabled())).insert(invContents);
        (ii_updateSelectedIf(ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT, guiItem.isShowLimitTimeEnabled())).insert(invContents);


        // Only the type and amount of this clone are used. The preview's name and lore come from
        // the GUI item, so it shows the lore the shop builds rather than the raw item's own meta.
        ItemStack guiItemItem = guiItem.getMainItem().clone();
        // The false argument is passed through as given to getCustomLore.
        List<String> lore = guiItem.getCustomLore(player, shop, shopMode, false);
        // Rebuilt on every redraw, so the preview follows each change made in this menu.
        ETIV_PREVIEW_ITEM = new InventoryItem(1, 2, Utils.createItem(guiItemItem.getType(), guiItemItem.getAmount(), 0, guiItem.getDisplayName(), lore));
        ETIV_PREVIEW_ITEM.insert(invContents);

        this.plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item view", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) { }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if (!clickedInGUI)
                    return true;

                // Returns to the item's settings menu, not to the shop.
                if (BACK_ITEM.isSlot(slot)) {
                    editItemSettings_tradable(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_EDIT_ITEM_NAME.isSlot(slot)) {
                    String[] response = new String[1];

                    // Any U+FFFD characters in the stored name are turned back into '&' before the
                    // name prefills the text field. Line 233 translates '&' codes again when the
                    // name is saved.
                    ShopEditService.this.plugin.getTextInputService().openTextGUI(player, guiItem.getDisplayName().replace("\ufffd", "&"))
                            .onComplete((pl, text) -> {
                                response[0] = text;
                                return AnvilGUI.Response.close();
                            })
                            .onClose(pl -> {
                                // A closed anvil with no completed text leaves the name unchanged
                                // and does not reopen this menu.
                                if (response[0] == null) {
                                    return;
                                }
                                guiItem.setDisplayName(ChatColor.translateAlternateColorCodes('&', response[0]));
                                // The confirmation shows the text as typed, with '&' codes
                                // untranslated, while the stored name holds the translated colors.
                                Utils.sendPlayerMessage(player, "Items.item-name-changed", "%name%", response[0]);
                                ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                                editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                            })
                            .open(player);

                } else if (ETIV_EDIT_ITEM_DESCRIPTION.isSlot(slot)) {
                    // The description editor starts at page 0 each time.
                    selectItemDescription_general(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
                } else if (ETIV_TOGGLE_SHOW_DESCRIPTION.isSlot(slot)) {
                    // Each toggle below follows the same order: flip the flag, save, then redraw.
                    // Redrawing before saving would show a state the stored shop does not yet
                    // have.
                    guiItem.setShowDescriptionEnabled(!guiItem.isShowDescription());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_PRICE.isSlot(slot)) {
                    guiItem.setShowPriceEnabled(!guiItem.isShowPriceEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_DISCOUNT_PRICE.isSlot(slot)) {
                    guiItem.setShowDiscountPrice(!guiItem.isShowDiscountPriceEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_DISCOUNT_START.isSlot(slot)) {
                    guiItem.setShowDiscountStart(!guiItem.isShowDiscountStartEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_DISCOUNT_DURATION.isSlot(slot)) {
                    guiItem.setShowDiscountDuration(!guiItem.isShowDiscountDurationEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_DISCOUNT_END.isSlot(slot)) {
                    guiItem.setShowDiscountEnd(!guiItem.isShowDiscountEndEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_CUSTOM_DISPLAY_ITEM.isSlot(slot)) {
                    guiItem.setCustomDisplayTextEnabled(!guiItem.isCustomDisplayTextEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_LIMIT_LEFT.isSlot(slot)) {
                    guiItem.setShowLimitLeft(!guiItem.isShowLimitLeftEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_LIMIT_TIME_LEFT.isSlot(slot)) {
                    guiItem.setShowLimitTime(!guiItem.isShowLimitTimeEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                } else if (ETIV_TOGGLE_SHOW_LORE.isSlot(slot)) {
                    guiItem.setShowLore(!guiItem.isShowLoreEnabled());
                    ShopEditService.this.plugin.getGuiListService().saveGUI(shop);
                    editTradableItemView(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
                }
                return true;
            }
        });
    }
}
