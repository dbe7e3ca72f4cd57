package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Handles the anvil-driven shop edits (cloning a shop and setting its command), then returns the
 * player to the shop settings.
 */
public class ShopEditService {

    private final Main plugin;

    /**
     * Handles cloning the shop with a specified name.
     *
     * @param response     The response from the anvil GUI.
     * @param player       The player who is editing the shop.
     * @param shop         The shop to be cloned.
     * @param shopListPage The current page of the shop list.
     * @param clicker      The player clicking in the anvil GUI.
     */
    private void handleCloneName(String[] response, Player player, TradeGUI shop, int shopListPage, Player clicker) {
        // If the player didn't input a name, return to the shop settings one tick later
        if (response[0] == null) {
            Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                @Override
                public void run() {
                    editShopSettings(player, shop, shopListPage);
                }
            }, 1);
            return;
        }
        // The duplicate check and the save at the end both use the raw typed name, while the
        // displayed shop name gets '&' colour codes translated.
        if (plugin.getGuiListService().getGUI(response[0]) != null) {
            Utils.sendPlayerMessage(player, "Shop.shop-already-created", "%input%", response[0]);
            editShopSettings(player, shop, shopListPage);
        } else {
            TradeGUI newShop = TradeGUI.createNew(plugin);
            newShop.setShopName(ChatColor.translateAlternateColorCodes('&', response[0]));
            newShop.setShopPermission(shop.getPermission());
            newShop.setDefaultShop(shop.getDefaultShop());
            newShop.setBuyShopEnabled(shop.isBuyShopEnabled());
            newShop.setSellShopEnabled(shop.isSellShopEnabled());
            newShop.setTradeShopEnabled(shop.isTradeShopEnabled());
            // Page 0 of the fresh shop is dropped before copying, so that if the new shop starts
            // with one page, the copied pages keep the same indices as in the source.
            newShop.removePage(0);
            for (int i = 0; i < shop.getPages().size(); i++) {
                TradeGUIPage oldPage = shop.getPage(i);
                TradeGUIPage newPage = newShop.addPage(oldPage.getSize());
                newPage.setPagePermission(oldPage.getPagePermission());
                newPage.setPageName(oldPage.getPageName());
                // Each item array is cloned so the two shops do not share one array, but the copy
                // is shallow: the elements themselves are shared.
                newPage.setItems(oldPage.getItems("buy").clone(), "buy");
                newPage.setItems(oldPage.getItems("sell").clone(), "sell");
                newPage.setItems(oldPage.getItems("trade").clone(), "trade");
            }
            plugin.getGuiListService().saveGUI(response[0], newShop);
            editShopSettings(player, newShop, shopListPage);
            // Both the clone and the source are reloaded after the save, so each reflects the
            // stored state.
            plugin.getGuiListService().reloadGUIs(newShop.getShopName());
            plugin.getGuiListService().reloadGUIs(shop.getShopName());
        }
    }

    /**
     * Read the clone shop name from the anvil GUI.
     *
     * @param response The response from the anvil GUI.
     * @param clicker  The player clicking in the anvil GUI.
     * @param text     The text to be read.
     * @return The response from the anvil GUI.
     */
    private static AnvilGUI.Response readCloneName(String[] response, Player clicker, String text) {
        // response is a one-element holder, so the typed text outlives this call. Closing the
        // anvil leaves a handler to act on it.
        response[0] = text;
        return AnvilGUI.Response.close();
    }

    /**
     * Handles the command name.
     *
     * @param response     The response from the anvil GUI.
     * @param player       The player who is editing the shop.
     * @param shop         The shop being edited.
     * @param shopListPage The current page of the shop list.
     * @param clicker      The player clicking in the anvil GUI.
     */
    private void handleCommandName(String[] response, Player player, TradeGUI shop, int shopListPage, Player clicker) {
        // If the player didn't input a name, return to the shop settings one tick later
        if (response[0] == null) {
            Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                @Override
                public void run() {
                    editShopSettings(player, shop, shopListPage);
                }
            }, 1);
            return;

            // A command containing a space is rejected
        } else if (response[0].contains(" ")) {
            Utils.sendPlayerMessage(player, "Error.contains-space");
        } else {
            // The command is saved only when it contains no space.
            shop.setShopCommand(response[0]);
            plugin.getGuiListService().saveGUI(shop);

            Utils.sendPlayerMessage(player, "Shop.shop-command-changed", "%shop-command%", response[0]);
            editShopSettings(player, shop, shopListPage);
        }
    }

    /**
     * Reads the name of the shop command from the anvil GUI.
     *
     * @param response The response from the anvil GUI.
     * @param clicker  The player clicking in the anvil GUI.
     * @param text     The text to read the name from.
     * @return The response from the anvil GUI.
     */
    private static AnvilGUI.Response readCommandName(String[] response, Player clicker, String text) {
        // Same holder pattern as readCloneName; the text is only stored here and is checked for
        // spaces later.
        response[0] = text;
        return AnvilGUI.Response.close();
    }

    /**
     * GUICallback interface.
     */
    public interface GUICallback {
        void callback(String name, AGUI gui);
    }

    /**
     * Page Callback for GUI.
     */
    public interface PageCallback {
        void callback(int page);
    }
}
