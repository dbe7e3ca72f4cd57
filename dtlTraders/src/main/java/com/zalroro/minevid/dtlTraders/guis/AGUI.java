package com.zalroro.minevid.dtlTraders.guis;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Base of every GUI a player can open. It holds the plugin, the permission needed to open the GUI
 * ("none" means no permission) and the three shop-mode flags. Subclasses may keep their own copies
 * of the flags, so the flags are only read through their getters.
 */
public abstract class AGUI
{
    protected Main plugin;

    /**
     * Compared exactly with "none"; any other value is a node checked straight through
     * Player.hasPermission.
     */
    private String permission;

    private boolean buyShopEnabled;

    private boolean sellShopEnabled;

    private boolean tradeShopEnabled;

    protected AGUI(Main plugin, String permission, boolean buyShopEnabled, boolean sellShopEnabled, boolean tradeShopEnabled)
    {
        this.plugin = plugin;
        this.permission = permission;
        this.buyShopEnabled = buyShopEnabled;
        this.sellShopEnabled = sellShopEnabled;
        this.tradeShopEnabled = tradeShopEnabled;
    }

    /**
     * Handles a click on a slot of the top inventory of this GUI's view.
     * @param session The clicking player's session
     * @param slot The raw slot, always within the top inventory
     * @param clickMethod The kind of click
     */
    public abstract void onClick(GUISession session, int slot, ClickMethod clickMethod);

    /**
     * Builds the inventory the session shows.
     */
    public abstract Inventory generateInventory(GUISession session);

    /**
     * Builds a new session for a player on a page.
     */
    protected abstract GUISession generateSession(Player player, int pageIndex);

    /**
     * Opens the first page.
     */
    public void open(Player player)
    {
        // Page indexes start at 0.
        open(player, 0);
    }

    /**
     * Opens a page for a player. When the player is already viewing that page of this GUI, the
     * session is kept, so whatever the click that called this changed in it stays.
     * @param player The player to open the GUI for
     * @param pageIndex The page to open
     */
    public void open(Player player, int pageIndex)
    {
        GUISession session = plugin.getGuiService().getSession(player);
        // The GUI is compared by reference, so another GUI object or another page always starts a
        // fresh session.
        if ( session == null || session.getGUI() != this || session.getPageIndex() != pageIndex )
            session = generateSession(player, pageIndex);
        open(session);
    }

    /**
     * Opens a session's view, for example again after a text prompt ended it, so the player comes
     * back to the page and mode they were in.
     * @param session A session of this GUI
     */
    public void open(GUISession session)
    {
        Player player = session.getPlayer();
        // This checks the raw node directly, so the wildcards of PermissionsConfig do not grant
        // it.
        if ( ! permission.equals("none") && ! player.hasPermission(permission) )
        {
            // "General.no-permission" is a key of messages.yml.
            Utils.sendPlayerMessage(player, "General.no-permission");
            // Nothing opens and no session starts, so the player's current view and session stay
            // as they were.
            return;
        }

        // Opening closes the view the player had, which ends its session, so the session is
        // registered only afterwards.
        player.openInventory(generateInventory(session));
        plugin.getGuiService().startSession(session);
    }

    public String getPermission()
    {
        return permission;
    }

    /**
     * Applies from the next open; sessions already open are not checked again.
     */
    public void setPermission(String permission)
    {
        this.permission = permission;
    }

    public boolean isBuyShopEnabled()
    {
        return buyShopEnabled;
    }

    public void setBuyShopEnabled(boolean buyShopEnabled)
    {
        this.buyShopEnabled = buyShopEnabled;
    }

    public boolean isSellShopEnabled()
    {
        return sellShopEnabled;
    }

    public void setSellShopEnabled(boolean sellShopEnabled)
    {
        this.sellShopEnabled = sellShopEnabled;
    }

    public boolean isTradeShopEnabled()
    {
        return tradeShopEnabled;
    }

    public void setTradeShopEnabled(boolean tradeShopEnabled)
    {
        this.tradeShopEnabled = tradeShopEnabled;
    }
}
