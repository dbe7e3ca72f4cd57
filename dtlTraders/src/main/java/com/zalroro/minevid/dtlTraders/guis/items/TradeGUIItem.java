package com.zalroro.minevid.dtlTraders.guis.items;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUISession;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * An item people can get by trading in other items. A left click in the trade shop takes the
 * needed items and the trade price, and gives the obtainable items; the main item only shows the
 * trade. Obtainable items that don't fit in the inventory are dropped at the player's feet when
 * drop on full inventory is on; otherwise nothing is traded.
 */
public class TradeGUIItem extends AGUIItem
{
    /**
     * What makes a stack in an inventory count as a needed item: everything but the amount.
     */
    public static final Integer[] TRADE_ITEM_CHECK_ATTRIBUTES = {Utils.CHECK_MATERIAL, Utils.CHECK_DURABILITY, Utils.CHECK_NAME, Utils.CHECK_LORE,
            Utils.CHECK_ENCHANTS, Utils.CHECK_ENCHANT_LEVELS, Utils.CHECK_POTION_TYPE};

    /**
     * The size of the editor that fills the needed and obtainable items, by slot.
     */
    private static final int TRADE_ITEMS_SIZE = 54;

    /**
     * "none" means everybody may trade the item.
     */
    private String permission = "none";

    /**
     * Money taken on top of the needed items.
     */
    private double tradePrice;

    private boolean broadcastMessageEnabled;

    /**
     * With colour codes translated.
     */
    private String messageToBroadcast = "";

    private boolean dropItemOnFullInventory;

    /**
     * Kept and saved; a trade is only made with all needed items.
     */
    private boolean sellAllWhenNotEnoughItems;

    /**
     * Indexed by editor slot, 0 to 53. Empty slots stay null.
     */
    private ItemStack[] neededItems = new ItemStack[TRADE_ITEMS_SIZE];

    private ItemStack[] obtainableItems = new ItemStack[TRADE_ITEMS_SIZE];

    /**
     * How many times a player can make this trade; -1 means no limit.
     */
    private int tradeLimit = -1;

    /**
     * 0 means the trade limit never resets.
     */
    private int limitResetSeconds;

    private boolean closeAfterPurchase;

    private boolean showNeededItems = true;

    private boolean showObtainableItems = true;

    private boolean showLore = true;

    /**
     * When off, the item shows only the main item's own lore.
     */
    private boolean customDisplayTextEnabled = true;

    private boolean showLimitLeft = true;

    private boolean showLimitTime = true;

    /**
     * Package-private, so code outside this package makes trade items through createNew, which
     * takes a fresh ID.
     */
    TradeGUIItem(Main plugin, TradeGUIPage page, int id, ItemStack mainItem)
    {
        super(plugin, page, id, mainItem);
    }

    /**
     * Makes a trade item with a new ID, shown as a copy of an item stack, without needed or
     * obtainable items.
     * @param plugin The plugin
     * @param page The page the item is for
     * @param mainItem The item to show
     * @return The new item
     */
    public static TradeGUIItem createNew(Main plugin, TradeGUIPage page, ItemStack mainItem)
    {
        return new TradeGUIItem(plugin, page, nextID(plugin), mainItem.clone());
    }

    /**
     * The needed and obtainable items are read from "needed-items" and "obtainable-items",
     * sections of item sections named "slot-N".
     */
    @Override
    protected void loadConfig(ConfigurationSection conf)
    {
        // Only keys present in the section overwrite a field. Missing keys keep the values set
        // before, which here are the defaults.
        super.loadConfig(conf);
        if ( conf.contains("permission") )
            permission = conf.getString("permission");
        if ( conf.contains("price") )
            tradePrice = conf.getDouble("price");
        if ( conf.contains("broadcast-message-enabled") )
            broadcastMessageEnabled = conf.getBoolean("broadcast-message-enabled");
        if ( conf.contains("broadcast-message") )
            messageToBroadcast = ChatColor.translateAlternateColorCodes('&', conf.getString("broadcast-message"));
        if ( conf.contains("drop-on-full-inventory") )
            dropItemOnFullInventory = conf.getBoolean("drop-on-full-inventory");
        if ( conf.contains("sell-all-when-not-enough-items") )
            sellAllWhenNotEnoughItems = conf.getBoolean("sell-all-when-not-enough-items");
        // Loaded stacks are written into the existing arrays by slot. Slots not in the config keep
        // what they held.
        if ( conf.contains("needed-items") )
            tradeItemsFromConfig(conf.getConfigurationSection("needed-items"), neededItems);
        if ( conf.contains("obtainable-items") )
            tradeItemsFromConfig(conf.getConfigurationSection("obtainable-items"), obtainableItems);
        if ( conf.contains("trade-limit") )
            tradeLimit = conf.getInt("trade-limit");
        // Goes through the setter, not the field, so loading also registers the item with
        // TradeLimitService.
        if ( conf.contains("limit-reset-seconds") )
            setLimitResetSeconds(conf.getInt("limit-reset-seconds"));
        if ( conf.contains("close-after-purchase") )
            closeAfterPurchase = conf.getBoolean("close-after-purchase");
        if ( conf.contains("show-needed-items") )
            showNeededItems = conf.getBoolean("show-needed-items");
        if ( conf.contains("show-obtainable-items") )
            showObtainableItems = conf.getBoolean("show-obtainable-items");
        if ( conf.contains("show-lore") )
            showLore = conf.getBoolean("show-lore");
        if ( conf.contains("custom-display-text") )
            customDisplayTextEnabled = conf.getBoolean("custom-display-text");
        if ( conf.contains("show-limit-left") )
            showLimitLeft = conf.getBoolean("show-limit-left");
        if ( conf.contains("show-limit-time") )
            showLimitTime = conf.getBoolean("show-limit-time");
    }

    private static void tradeItemsFromConfig(ConfigurationSection conf, ItemStack[] items)
    {
        for ( String key : conf.getKeys(false) )
        {
            // The first five characters are skipped without being checked. A key shorter than
            // that, a non-number, or a slot outside 0 to 53 throws and stops loading.
            int slot = Integer.parseInt(key.substring("slot-".length()));
            items[slot] = itemFromConfig(conf.getConfigurationSection(key));
        }
    }

    @Override
    public void toConfig(ConfigurationSection conf)
    {
        super.toConfig(conf);
        conf.set("permission", permission);
        conf.set("price", tradePrice);
        conf.set("broadcast-message-enabled", broadcastMessageEnabled);
        // Colour codes go back to the '&' form that loadConfig reads.
        conf.set("broadcast-message", messageToBroadcast.replace("\u00a7", "&"));
        conf.set("drop-on-full-inventory", dropItemOnFullInventory);
        conf.set("sell-all-when-not-enough-items", sellAllWhenNotEnoughItems);
        // Only filled slots are written, each under its own slot number, so loading puts every
        // stack back in the same slot.
        for ( int slot = 0; slot < neededItems.length; slot++ )
        {
            if ( neededItems[slot] != null )
                itemToConfig(conf.createSection("needed-items.slot-" + slot), neededItems[slot]);
        }
        for ( int slot = 0; slot < obtainableItems.length; slot++ )
        {
            if ( obtainableItems[slot] != null )
                itemToConfig(conf.createSection("obtainable-items.slot-" + slot), obtainableItems[slot]);
        }
        conf.set("trade-limit", tradeLimit);
        conf.set("limit-reset-seconds", limitResetSeconds);
        conf.set("close-after-purchase", closeAfterPurchase);
        conf.set("show-needed-items", showNeededItems);
        conf.set("show-obtainable-items", showObtainableItems);
        conf.set("show-lore", showLore);
        conf.set("custom-display-text", customDisplayTextEnabled);
        conf.set("show-limit-left", showLimitLeft);
        conf.set("show-limit-time", showLimitTime);
    }

    @Override
    public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod)
    {
        // Items in an editing view are moved around, not traded.
        if ( session.isEditing || clickMethod != ClickMethod.LEFT )
            return;
        Player player = session.getPlayer();
        // The permission and the trade limit are checked before the inventory is looked at.
        if ( ! hasItemPermission(player, permission) || ! checkTradeLimit(player, tradeLimit, limitResetSeconds) )
            return;

        // Empty editor slots are left out, and the lists keep slot order.
        List<ItemStack> needed = nonNull(neededItems);
        List<ItemStack> obtainable = nonNull(obtainableItems);
        ItemStack[] contents = getStorageContents(player);
        // Each needed stack is checked against the total of all equal needed stacks. For example,
        // 32 iron in two slots needs 64 iron in the inventory.
        for ( ItemStack is : needed )
        {
            // Equal stacks in several slots count together.
            if ( Utils.countItem(Arrays.asList(contents), is, TRADE_ITEM_CHECK_ATTRIBUTES) < Utils.countItem(needed, is, TRADE_ITEM_CHECK_ATTRIBUTES) )
            {
                Utils.sendPlayerMessage(player, "Trade.not-enough-trade-items");
                return;
            }
        }
        // A price of 0 or less skips the money check here, and the withdrawal below.
        if ( tradePrice > 0 && ! plugin.getEconomyHandler().has(player, tradePrice) )
        {
            Utils.sendPlayerMessage(player, "Trade.not-enough-money", "%price%", Utils.formatPrice(tradePrice));
            return;
        }

        // Each stack is removed by its own amount, so equal stacks in several slots remove their
        // total.
        for ( ItemStack is : needed )
            removeFromContents(contents, is, is.getAmount());
        // Leftovers are kept per obtainable stack, so each one is dropped as its own stack.
        int[] left = new int[obtainable.size()];
        boolean full = false;
        for ( int i = 0; i < obtainable.size(); i++ )
        {
            left[i] = addToContents(contents, obtainable.get(i), obtainable.get(i).getAmount());
            full |= left[i] > 0;
        }
        // Refused before any money is withdrawn or contents are set, even when only one obtainable
        // stack didn't fit.
        if ( full && ! dropItemOnFullInventory )
        {
            Utils.sendPlayerMessage(player, "Trade.inventory-full");
            return;
        }

        // Money is taken only after every check above has passed.
        if ( tradePrice > 0 )
            plugin.getEconomyHandler().withdraw(player, tradePrice);
        setStorageContents(player, contents);
        for ( int i = 0; i < obtainable.size(); i++ )
            dropItems(player, obtainable.get(i), left[i]);
        // Counted and broadcast only after a complete trade.
        countTrade(player, tradeLimit);
        broadcast(player, broadcastMessageEnabled, messageToBroadcast);
        Utils.sendPlayerMessage(player, "Trade.traded");
        TradeGUI shop = page.getParent();
        // Logging follows the shop's setting, not this item's, which is always off.
        if ( shop.isLoggingEnabled() )
            Utils.logTradeItem(player, shop, page, obtainable, needed);
        updateView(session, closeAfterPurchase);
    }

    private static List<ItemStack> nonNull(ItemStack[] items)
    {
        List<ItemStack> list = new ArrayList<>();
        for ( ItemStack is : items )
        {
            if ( is != null )
                list.add(is);
        }
        return list;
    }

    /**
     * Shows the custom lore unless custom display text is off.
     */
    @Override
    public ItemStack getDisplayItem(TradeGUISession session)
    {
        if ( ! customDisplayTextEnabled )
            return createDisplayItem(getMainItemLore());
        return createDisplayItem(getCustomLore(session.getPlayer(), session.isEditing));
    }

    /**
     * The lore the item shows in the trade shop: the main item's own lore, the description, the
     * needed and the obtainable items, each when it is shown, the trade price when there is one,
     * and the player's trade limit when it is shown.
     * @param player The player who views the item
     * @param editing True for an editing view, which leaves out the trade limit lines: they differ
     *                per player and by the second, and the editor finds moved items by their look
     * @return The lore
     */
    public List<String> getCustomLore(Player player, boolean editing)
    {
        // With show lore off, the lore starts empty and the main item's own lore is left out.
        List<String> lore = showLore ? getMainItemLore() : new ArrayList<String>();
        if ( showDescription )
            lore.addAll(getTranslatedDescription());
        if ( showNeededItems )
            addItemsLore(lore, "Trade.lore-needed-items", neededItems);
        if ( showObtainableItems )
            addItemsLore(lore, "Trade.lore-obtainable-items", obtainableItems);
        // The price line shows only for a price above 0; no setting hides it.
        if ( tradePrice > 0 )
            addLoreLine(lore, "Trade.lore-trade-price", "%price%", Utils.formatPrice(tradePrice));
        if ( ! editing )
            addLimitLore(lore, player, tradeLimit, limitResetSeconds, showLimitLeft, showLimitTime);
        return lore;
    }

    /**
     * A heading, then one line per stack.
     */
    private void addItemsLore(List<String> lore, String headingKey, ItemStack[] items)
    {
        // The heading is added even when every slot is empty.
        addLoreLine(lore, headingKey);
        for ( ItemStack is : items )
        {
            if ( is != null )
                addLoreLine(lore, "Trade.lore-item", "%amount%", String.valueOf(is.getAmount()), "%item%", getStackName(is));
        }
    }

    @Override
    public String getType()
    {
        return "Trade";
    }

    public String getPermission()
    {
        return permission;
    }

    public void setPermission(String permission)
    {
        this.permission = permission;
    }

    public boolean isBroadcastMessageEnabled()
    {
        return broadcastMessageEnabled;
    }

    public void setBroadcastMessageEnabled(boolean broadcastMessageEnabled)
    {
        this.broadcastMessageEnabled = broadcastMessageEnabled;
    }

    public void setMessageToBroadcast(String messageToBroadcast)
    {
        this.messageToBroadcast = messageToBroadcast;
    }

    public boolean isDropItemOnFullInventoryEnabled()
    {
        return dropItemOnFullInventory;
    }

    public void setDropItemOnFullInventory(boolean dropItemOnFullInventory)
    {
        this.dropItemOnFullInventory = dropItemOnFullInventory;
    }

    public boolean isSellAllWhenNotEnoughItemsEnabled()
    {
        return sellAllWhenNotEnoughItems;
    }

    public void setSellAllWhenNotEnoughItems(boolean sellAllWhenNotEnoughItems)
    {
        this.sellAllWhenNotEnoughItems = sellAllWhenNotEnoughItems;
    }

    /**
     * Logging per item is premium, so it is always off.
     */
    public boolean isLoggingEnabled()
    {
        return false;
    }

    public double getTradePrice()
    {
        return tradePrice;
    }

    public void setTradePrice(double tradePrice)
    {
        this.tradePrice = tradePrice;
    }

    /**
     * The array itself, by editor slot; empty slots are null.
     */
    public ItemStack[] getNeededItems()
    {
        return neededItems;
    }

    public void setNeededItems(ItemStack[] neededItems)
    {
        // The array is kept as given. toConfig saves as many slots as it holds, and loading writes
        // slots into it by index.
        this.neededItems = neededItems;
    }

    /**
     * The array itself, by editor slot; empty slots are null.
     */
    public ItemStack[] getObtainableItems()
    {
        return obtainableItems;
    }

    public void setObtainableItems(ItemStack[] obtainableItems)
    {
        this.obtainableItems = obtainableItems;
    }

    public boolean hasTradeLimit()
    {
        // Any value from 0 up counts as a limit; only negative values mean there is none.
        return tradeLimit >= 0;
    }

    public int getTradeLimit()
    {
        return tradeLimit;
    }

    public void setTradeLimit(int tradeLimit)
    {
        this.tradeLimit = tradeLimit;
    }

    public boolean hasLimitResetSeconds()
    {
        // Both 0 and negative values mean the limit never resets.
        return limitResetSeconds > 0;
    }

    public int getLimitResetSeconds()
    {
        return limitResetSeconds;
    }

    /**
     * Also tells TradeLimitService, whose timer resets the limit.
     */
    public void setLimitResetSeconds(int limitResetSeconds)
    {
        this.limitResetSeconds = limitResetSeconds;
        // Registers on every call, even when the value is 0.
        plugin.getTradeLimitService().registerLimitResetItem(this);
    }

    public boolean isCloseAfterPurchase()
    {
        return closeAfterPurchase;
    }

    public void setCloseAfterPurchase(boolean closeAfterPurchase)
    {
        this.closeAfterPurchase = closeAfterPurchase;
    }

    public void setShowDescriptionEnabled(boolean showDescription)
    {
        this.showDescription = showDescription;
    }

    public boolean isShowNeededItemsEnabled()
    {
        return showNeededItems;
    }

    public void setShowNeededItems(boolean showNeededItems)
    {
        this.showNeededItems = showNeededItems;
    }

    public boolean isShowObtainableItemsEnabled()
    {
        return showObtainableItems;
    }

    public void setShowObtainableItems(boolean showObtainableItems)
    {
        this.showObtainableItems = showObtainableItems;
    }

    public boolean isShowLoreEnabled()
    {
        return showLore;
    }

    public void setShowLoreEnabled(boolean showLore)
    {
        this.showLore = showLore;
    }

    public boolean isCustomDisplayTextEnabled()
    {
        return customDisplayTextEnabled;
    }

    public void setCustomDisplayTextEnabled(boolean customDisplayTextEnabled)
    {
        this.customDisplayTextEnabled = customDisplayTextEnabled;
    }

    public boolean isShowLimitLeftEnabled()
    {
        return showLimitLeft;
    }

    public void setShowLimitLeftEnabled(boolean showLimitLeft)
    {
        this.showLimitLeft = showLimitLeft;
    }

    public boolean isShowLimitTimeEnabled()
    {
        return showLimitTime;
    }

    public void setShowLimitTimeEnabled(boolean showLimitTime)
    {
        this.showLimitTime = showLimitTime;
    }
}
