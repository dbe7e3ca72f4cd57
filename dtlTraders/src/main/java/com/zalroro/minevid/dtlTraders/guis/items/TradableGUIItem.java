package com.zalroro.minevid.dtlTraders.guis.items;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUISession;
import com.zalroro.minevid.dtlTraders.utils.TimeUtils;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.handlers.EconomyHandler;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * An item people can buy or sell for a certain price. The trade price is the price of the whole
 * main item; other amounts cost in proportion.
 *
 * In the buy shop a left click buys the main item, in the sell shop it sells it. With stack sale
 * on, a shift+right click buys or sells a full stack; with custom input on, a right click asks for
 * the amount in a text prompt.
 */
public class TradableGUIItem extends AGUIItem
{
    /**
     * "none" means everybody may trade the item.
     */
    private String permission = "none";

    /**
     * The price of the whole main item, not of one unit. With 10 and a main item of 4, one unit
     * costs 2.5.
     */
    private double tradePrice = 10;

    private boolean broadcastMessageEnabled;

    /**
     * With colour codes translated.
     */
    private String messageToBroadcast = "";

    private boolean customInputEnabled;

    private boolean stackSaleEnabled;

    /**
     * When off, a purchase that doesn't all fit is refused, and no money or items change hands.
     */
    private boolean dropItemOnFullInventory;

    /**
     * When on, a sale asking for more than the player has sells what they have instead. With none
     * at all it is still refused.
     */
    private boolean sellAllWhenNotEnoughItems;

    /**
     * How many times a player can trade this item; -1 means no limit.
     */
    private int tradeLimit = -1;

    /**
     * 0 means the trade limit never resets.
     */
    private int limitResetSeconds;

    private boolean closeAfterPurchase;

    private boolean showPrice = true;

    private boolean showDiscountPrice = true;

    private boolean showDiscountStart = true;

    private boolean showDiscountDuration = true;

    private boolean showDiscountEnd = true;

    private boolean showLore = true;

    /**
     * When off, the item shows only the main item's own lore.
     */
    private boolean customDisplayTextEnabled = true;

    private boolean showLimitLeft = true;

    private boolean showLimitTime = true;

    // Discounts are premium: nothing in this edition turns one on, and they change no price.
    private double discountPrice;

    private int discountDurationSeconds;

    private String discountEnd;

    /**
     * Package-private, so code outside this package makes tradable items through createNew, which
     * takes a fresh ID.
     */
    TradableGUIItem(Main plugin, TradeGUIPage page, int id, ItemStack mainItem)
    {
        super(plugin, page, id, mainItem);
    }

    /**
     * Makes a tradable item with a new ID from a copy of an item stack.
     * @param plugin The plugin
     * @param page The page the item is for
     * @param mainItem The item to trade
     * @return The new item
     */
    public static TradableGUIItem createNew(Main plugin, TradeGUIPage page, ItemStack mainItem)
    {
        return new TradableGUIItem(plugin, page, nextID(plugin), mainItem.clone());
    }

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
        // The message is kept with colour codes translated; toConfig turns them back into '&'
        // codes.
        if ( conf.contains("broadcast-message") )
            messageToBroadcast = ChatColor.translateAlternateColorCodes('&', conf.getString("broadcast-message"));
        if ( conf.contains("custom-input") )
            customInputEnabled = conf.getBoolean("custom-input");
        if ( conf.contains("stack-sale") )
            stackSaleEnabled = conf.getBoolean("stack-sale");
        if ( conf.contains("drop-on-full-inventory") )
            dropItemOnFullInventory = conf.getBoolean("drop-on-full-inventory");
        if ( conf.contains("sell-all-when-not-enough-items") )
            sellAllWhenNotEnoughItems = conf.getBoolean("sell-all-when-not-enough-items");
        if ( conf.contains("trade-limit") )
            tradeLimit = conf.getInt("trade-limit");
        // Goes through the setter, not the field, so loading also registers the item with
        // TradeLimitService.
        if ( conf.contains("limit-reset-seconds") )
            setLimitResetSeconds(conf.getInt("limit-reset-seconds"));
        if ( conf.contains("close-after-purchase") )
            closeAfterPurchase = conf.getBoolean("close-after-purchase");
        if ( conf.contains("show-price") )
            showPrice = conf.getBoolean("show-price");
        if ( conf.contains("show-discount-price") )
            showDiscountPrice = conf.getBoolean("show-discount-price");
        if ( conf.contains("show-discount-start") )
            showDiscountStart = conf.getBoolean("show-discount-start");
        if ( conf.contains("show-discount-duration") )
            showDiscountDuration = conf.getBoolean("show-discount-duration");
        if ( conf.contains("show-discount-end") )
            showDiscountEnd = conf.getBoolean("show-discount-end");
        if ( conf.contains("show-lore") )
            showLore = conf.getBoolean("show-lore");
        if ( conf.contains("custom-display-text") )
            customDisplayTextEnabled = conf.getBoolean("custom-display-text");
        if ( conf.contains("show-limit-left") )
            showLimitLeft = conf.getBoolean("show-limit-left");
        if ( conf.contains("show-limit-time") )
            showLimitTime = conf.getBoolean("show-limit-time");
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
        conf.set("custom-input", customInputEnabled);
        conf.set("stack-sale", stackSaleEnabled);
        conf.set("drop-on-full-inventory", dropItemOnFullInventory);
        conf.set("sell-all-when-not-enough-items", sellAllWhenNotEnoughItems);
        conf.set("trade-limit", tradeLimit);
        conf.set("limit-reset-seconds", limitResetSeconds);
        conf.set("close-after-purchase", closeAfterPurchase);
        conf.set("show-price", showPrice);
        conf.set("show-discount-price", showDiscountPrice);
        conf.set("show-discount-start", showDiscountStart);
        conf.set("show-discount-duration", showDiscountDuration);
        conf.set("show-discount-end", showDiscountEnd);
        conf.set("show-lore", showLore);
        conf.set("custom-display-text", customDisplayTextEnabled);
        conf.set("show-limit-left", showLimitLeft);
        conf.set("show-limit-time", showLimitTime);
    }

    @Override
    public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod)
    {
        // Items in an editing view are moved around, not traded.
        if ( session.isEditing )
            return;
        // A left click trades the main item's amount, which costs exactly the trade price.
        Player player = session.getPlayer();
        int amount;
        if ( clickMethod == ClickMethod.LEFT )
        {
            amount = getMainItem().getAmount();
        }
        else if ( clickMethod == ClickMethod.SHIFT_RIGHT && stackSaleEnabled )
        {
            // A full stack, which is 64 for most items. With a price of 10 for 4 items, that is 64
            // × 2.5 = 160.
            amount = getMainItem().getType().getMaxStackSize();
        }
        else if ( clickMethod == ClickMethod.RIGHT && customInputEnabled )
        {
            // The permission is checked before the prompt opens. The trade after the prompt
            // doesn't check it again.
            if ( hasItemPermission(player, permission) )
                openCustomInput(session);
            // The trade happens when the prompt closes, not here.
            return;
        }
        else
        {
            // Any other click, or a right click or shift+right click whose option is off, does
            // nothing.
            return;
        }
        // The permission is checked first, so trade isn't reached without it.
        if ( hasItemPermission(player, permission) && trade(player, session.shopMode, amount) )
            updateView(session, closeAfterPurchase);
    }

    /**
     * Asks for the amount to trade in a text prompt, trades it, and opens the shop again in the
     * mode the player was in, unless it closes after the trade.
     */
    private void openCustomInput(TradeGUISession session)
    {
        Player player = session.getPlayer();
        // Taken now, so the trade and the reopened shop use the mode the player had when the
        // prompt opened.
        String shopMode = session.shopMode;
        // Stays null when the prompt is closed without completing.
        final String[] response = new String[1];
        // The prompt starts with the main item's amount as its text. onComplete only records the
        // text; onClose runs however the prompt ends and does the trade.
        plugin.getTextInputService().openTextGUI(player, String.valueOf(getMainItem().getAmount()))
                .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                })
                .onClose(pl -> {
                    if ( response[0] != null )
                    {
                        int amount = -1;
                        try
                        {
                            // Spaces around the number are allowed. Text that isn't an integer, or
                            // is beyond the int range, leaves the amount at -1.
                            amount = Integer.parseInt(response[0].trim());
                        }
                        catch ( NumberFormatException e )
                        {
                            // The amount stays -1 and is refused below.
                        }
                        // Zero and negative amounts are refused as well as unreadable ones.
                        if ( amount < 1 )
                        {
                            Utils.sendPlayerMessage(player, "Trade.invalid-amount", "%input%", response[0]);
                        }
                        else if ( trade(player, shopMode, amount) && isCloseAfterTrade(closeAfterPurchase) )
                        {
                            // After a trade when isCloseAfterTrade holds, the shop stays closed.
                            // An invalid amount, a refused trade or a cancelled prompt all reopen
                            // it.
                            return;
                        }
                    }
                    // Opened one tick later, after the prompt has finished closing.
                    Bukkit.getScheduler().runTaskLater(plugin, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Reopens the shop this item's page belongs to, in the mode the
                            // session holds at that tick.
                            page.getParent().open(session);
                        }
                    }, 1L);
                })
                .open(player);
    }

    /**
     * Buys or sells an amount of the main item and, when that worked, counts it against the trade
     * limit and broadcasts the item's message.
     * @return True if the trade was made
     */
    private boolean trade(Player player, String shopMode, int amount)
    {
        // The limit is checked before anything changes and is counted only after a trade that
        // worked.
        if ( ! checkTradeLimit(player, tradeLimit, limitResetSeconds) )
            return false;
        boolean traded;
        // A shop mode other than "buy" or "sell" trades nothing, so nothing is counted or
        // broadcast.
        if ( shopMode.equals("buy") )
            traded = buy(player, amount);
        else if ( shopMode.equals("sell") )
            traded = sell(player, amount);
        else
            traded = false;
        if ( traded )
        {
            countTrade(player, tradeLimit);
            broadcast(player, broadcastMessageEnabled, messageToBroadcast);
        }
        return traded;
    }

    /**
     * Takes the price and gives the items. What doesn't fit in the inventory is dropped at the
     * player's feet when drop on full inventory is on; otherwise nothing is bought.
     */
    private boolean buy(Player player, int amount)
    {
        EconomyHandler economy = plugin.getEconomyHandler();
        // For example, with a price of 10 for 4 items, buying 6 costs 2.5 × 6 = 15.
        double price = getUnitPrice() * amount;
        if ( ! economy.has(player, price) )
        {
            Utils.sendPlayerMessage(player, "Trade.not-enough-money", "%price%", Utils.formatPrice(price));
            return false;
        }
        ItemStack[] contents = getStorageContents(player);
        // left is how many of the amount didn't fit in contents; it is 0 when all of them fit.
        int left = addToContents(contents, getMainItem(), amount);
        // Refused before any money is withdrawn or contents are set.
        if ( left > 0 && ! dropItemOnFullInventory )
        {
            Utils.sendPlayerMessage(player, "Trade.inventory-full");
            return false;
        }
        // Money is taken only after both refusals above have been passed.
        economy.withdraw(player, price);
        setStorageContents(player, contents);
        dropItems(player, getMainItem(), left);
        Utils.sendPlayerMessage(player, "Trade.bought", "%amount%", String.valueOf(amount), "%item%", getItemName(), "%price%", Utils.formatPrice(price));
        log(player, amount, price, "buy");
        return true;
    }

    /**
     * Takes the items and pays the price. With fewer items than asked, the items there are sell at
     * their price when sell all is on; otherwise nothing is sold.
     */
    private boolean sell(Player player, int amount)
    {
        ItemStack[] contents = getStorageContents(player);
        // Stacks match the main item by TRADE_ITEM_CHECK_ATTRIBUTES, which leave out the amount,
        // so stacks of any size count.
        int available = Utils.countItem(Arrays.asList(contents), getMainItem(), TradeGUIItem.TRADE_ITEM_CHECK_ATTRIBUTES);
        if ( available < amount )
        {
            if ( ! sellAllWhenNotEnoughItems || available == 0 )
            {
                Utils.sendPlayerMessage(player, "Trade.not-enough-items", "%amount%", String.valueOf(amount));
                return false;
            }
            // For example, asked for 64 with 20 in the inventory: 20 are sold, at 20 × the unit
            // price.
            amount = available;
        }
        // Priced on the amount actually sold, after the sell all cut.
        double price = getUnitPrice() * amount;
        removeFromContents(contents, getMainItem(), amount);
        setStorageContents(player, contents);
        plugin.getEconomyHandler().deposit(player, price);
        Utils.sendPlayerMessage(player, "Trade.sold", "%amount%", String.valueOf(amount), "%item%", getItemName(), "%price%", Utils.formatPrice(price));
        log(player, amount, price, "sell");
        return true;
    }

    /**
     * Logs the trade when the shop's logging is on, which only the premium edition allows.
     */
    private void log(Player player, int amount, double price, String shopMode)
    {
        TradeGUI shop = page.getParent();
        if ( ! shop.isLoggingEnabled() )
            return;
        // A copy, so setting the amount leaves the main item as it is.
        ItemStack traded = getMainItem().clone();
        traded.setAmount(amount);
        Utils.logTradableGUIItem(player, shop, page, this, traded, price, shopMode);
    }

    /**
     * The price of one item.
     */
    private double getUnitPrice()
    {
        // With a price of 10 and a main item of 4, the unit price is 2.5.
        return tradePrice / getMainItem().getAmount();
    }

    /**
     * Shows the custom lore unless custom display text is off.
     */
    @Override
    public ItemStack getDisplayItem(TradeGUISession session)
    {
        // With custom display text off, none of the price, description or limit lines are shown.
        if ( ! customDisplayTextEnabled )
            return createDisplayItem(getMainItemLore());
        return createDisplayItem(getCustomLore(session.getPlayer(), page.getParent(), session.shopMode, session.isEditing));
    }

    /**
     * The lore the item shows in a shop: the main item's own lore, the description, the price in
     * the shop's price format and the player's trade limit, each when it is shown.
     * @param player The player who views the item
     * @param shop The shop
     * @param shopMode The shop mode, which chooses the price format
     * @param editing True for an editing view, which leaves out the trade limit lines: they differ
     *                per player and by the second, and the editor finds moved items by their look
     * @return The lore
     */
    public List<String> getCustomLore(Player player, TradeGUI shop, String shopMode, boolean editing)
    {
        // With show lore off, the lore starts empty and the main item's own lore is left out.
        List<String> lore = showLore ? getMainItemLore() : new ArrayList<String>();
        if ( showDescription )
            lore.addAll(getTranslatedDescription());
        if ( showPrice )
            lore.add(shop.getPriceFormat(shopMode).replace("%price%", Utils.formatPrice(tradePrice)));
        if ( ! editing )
            addLimitLore(lore, player, tradeLimit, limitResetSeconds, showLimitLeft, showLimitTime);
        return lore;
    }

    @Override
    public String getType()
    {
        return "Tradable";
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

    public String getMessageToBroadcast()
    {
        return messageToBroadcast;
    }

    public void setMessageToBroadcast(String messageToBroadcast)
    {
        this.messageToBroadcast = messageToBroadcast;
    }

    public double getTradePrice()
    {
        return tradePrice;
    }

    public void setTradePrice(double tradePrice)
    {
        this.tradePrice = tradePrice;
    }

    public boolean isCustomInputEnabled()
    {
        return customInputEnabled;
    }

    public void setCustomInputEnabled(boolean customInputEnabled)
    {
        this.customInputEnabled = customInputEnabled;
    }

    public boolean isStackSaleEnabled()
    {
        return stackSaleEnabled;
    }

    public void setStackSaleEnabled(boolean stackSaleEnabled)
    {
        this.stackSaleEnabled = stackSaleEnabled;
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

    /**
     * Discounts are premium, so they are always off.
     */
    public boolean isDiscountEnabled()
    {
        return false;
    }

    public double getDiscountPrice()
    {
        return discountPrice;
    }

    public void setDiscountPercentage(double discountPercentage)
    {
        // Discounts are premium: this edition keeps no discount percentage.
    }

    public int getDiscountDurationSeconds()
    {
        return discountDurationSeconds;
    }

    /**
     * The end of the discount in TimeUtils' pattern, or null if no discount was ever set.
     */
    public String getDiscountEnd()
    {
        return discountEnd;
    }

    /**
     * Starts the discount period at a time.
     */
    public void calculateEndTime(LocalDateTime start, int durationSeconds)
    {
        this.discountDurationSeconds = durationSeconds;
        // The duration is kept as given, and the end is stored as a string in TimeUtils' pattern,
        // computed from the start plus the duration.
        this.discountEnd = TimeUtils.getEnd(start, durationSeconds);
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

    public boolean isShowPriceEnabled()
    {
        return showPrice;
    }

    public void setShowPriceEnabled(boolean showPrice)
    {
        this.showPrice = showPrice;
    }

    public boolean isShowDiscountPriceEnabled()
    {
        return showDiscountPrice;
    }

    public void setShowDiscountPrice(boolean showDiscountPrice)
    {
        this.showDiscountPrice = showDiscountPrice;
    }

    public boolean isShowDiscountStartEnabled()
    {
        return showDiscountStart;
    }

    public void setShowDiscountStart(boolean showDiscountStart)
    {
        this.showDiscountStart = showDiscountStart;
    }

    public boolean isShowDiscountDurationEnabled()
    {
        return showDiscountDuration;
    }

    public void setShowDiscountDuration(boolean showDiscountDuration)
    {
        this.showDiscountDuration = showDiscountDuration;
    }

    public boolean isShowDiscountEndEnabled()
    {
        return showDiscountEnd;
    }

    public void setShowDiscountEnd(boolean showDiscountEnd)
    {
        this.showDiscountEnd = showDiscountEnd;
    }

    public boolean isShowLoreEnabled()
    {
        return showLore;
    }

    public void setShowLore(boolean showLore)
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

    public void setShowLimitLeft(boolean showLimitLeft)
    {
        this.showLimitLeft = showLimitLeft;
    }

    public boolean isShowLimitTimeEnabled()
    {
        return showLimitTime;
    }

    public void setShowLimitTime(boolean showLimitTime)
    {
        this.showLimitTime = showLimitTime;
    }
}
