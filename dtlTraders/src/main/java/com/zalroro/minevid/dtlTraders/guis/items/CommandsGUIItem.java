/*
 * Holds the settings of a shop item that sells a list of commands. loadConfig reads them from a
 * configuration section, starting from the base item's keys, and toConfig writes every one of them
 * back. getDisplayItem and getCustomLore turn the same fields into lore for one viewer. onClick is
 * empty, so nothing here runs the stored commands. The constructor must run first because
 * setLimitResetSeconds, which loadConfig calls, reaches the plugin's TradeLimitService.
 */
package com.zalroro.minevid.dtlTraders.guis.items;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUISession;
import com.zalroro.minevid.dtlTraders.utils.TimeUtils;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommand;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommandExecutor;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.RunMode;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A series of commands people can buy, run at once or when the player wants to. Commands items
 * are premium: this edition loads, shows and saves them with all their settings, but clicking one
 * does nothing and runs no command.
 */
public class CommandsGUIItem extends AGUIItem
{
    /**
     * "none" means everybody may buy the item.
     */
    private String permission = "none";

    /**
     * The price of the whole main item. It is shown in the lore through Utils.formatPrice, and it
     * stays 10 when the "price" key is absent.
     */
    private double tradePrice = 10;

    /**
     * Saved under "broadcast-message-enabled" and read back only when that key exists.
     */
    private boolean broadcastMessageEnabled;

    /**
     * With colour codes translated.
     */
    private String messageToBroadcast = "";

    /**
     * This flag and the three after it are only loaded, saved and exposed through accessors in
     * this class; the lore never reads them.
     */
    private boolean customInputEnabled;

    private boolean stackSaleEnabled;

    private boolean dropItemOnFullInventory;

    private boolean sellAllWhenNotEnoughItems;

    /**
     * How many times a player can buy this item; -1 means no limit.
     */
    private int tradeLimit = -1;

    /**
     * 0 means the trade limit never resets.
     */
    private int limitResetSeconds;

    /**
     * Saved with name() and read back with valueOf, so a "run-mode" value that is not an exact
     * constant name throws IllegalArgumentException during loading.
     */
    private RunMode runMode = RunMode.BUY_AND_RUN;

    /**
     * The order follows the keys of the "commands" section at load time, and toConfig writes the
     * commands back in this order.
     */
    private List<ItemCommand> commands = new ArrayList<>();

    /**
     * Close the inventory before the commands run (buy and run only).
     */
    private boolean closeInventory;

    /**
     * The showDiscount flags below are loaded and saved, but getCustomLore only checks showPrice,
     * showLore, showLimitLeft and showLimitTime.
     */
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

    /**
     * Set only by calculateEndTime, together with discountEnd; toConfig writes neither, so both
     * last only as long as this object.
     */
    private int discountDurationSeconds;

    private String discountEnd;

    CommandsGUIItem(Main plugin, TradeGUIPage page, int id, ItemStack mainItem)
    {
        // The base class stores the plugin and the page, which the lore and the limit service use
        // later.
        super(plugin, page, id, mainItem);
    }

    /**
     * Besides the keys of tradable items (without close-after-purchase) it reads "run-mode",
     * "close-inventory" and "commands", a section of "command-N" sections with "executor" and
     * "command".
     */
    @Override
    protected void loadConfig(ConfigurationSection conf)
    {
        // The base keys load first, then each item key only when it is present, so absent keys
        // keep their field defaults; a section holding only "price: 5" leaves permission "none"
        // and tradeLimit -1.
        super.loadConfig(conf);
        if ( conf.contains("permission") )
            permission = conf.getString("permission");
        if ( conf.contains("price") )
            tradePrice = conf.getDouble("price");
        if ( conf.contains("broadcast-message-enabled") )
            broadcastMessageEnabled = conf.getBoolean("broadcast-message-enabled");
        // Turns '&' colour codes into section-sign codes; toConfig does the reverse, so "&aHi" in
        // the file becomes the coloured text in memory and is saved as "&aHi" again.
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
        // Goes through the setter rather than the field so the item is registered with
        // TradeLimitService; without this key the item is not registered here.
        if ( conf.contains("limit-reset-seconds") )
            setLimitResetSeconds(conf.getInt("limit-reset-seconds"));
        if ( conf.contains("run-mode") )
            runMode = RunMode.valueOf(conf.getString("run-mode"));
        if ( conf.contains("commands") )
        {
            ConfigurationSection commandsSection = conf.getConfigurationSection("commands");
            // getKeys(false) lists only the direct children, so each "command-N" entry must itself
            // be a section with "executor" and "command".
            for ( String key : commandsSection.getKeys(false) )
            {
                ConfigurationSection command = commandsSection.getConfigurationSection(key);
                // The executor string must match an ItemCommandExecutor constant exactly, or
                // valueOf throws. Entries are appended, and the list is not cleared first.
                commands.add(new ItemCommand(ItemCommandExecutor.valueOf(command.getString("executor")), command.getString("command")));
            }
        }
        if ( conf.contains("close-inventory") )
            closeInventory = conf.getBoolean("close-inventory");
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
        // Unlike loading, every key is written unconditionally, so the saved section lists all
        // settings, including the ones still at their defaults.
        super.toConfig(conf);
        conf.set("permission", permission);
        conf.set("price", tradePrice);
        conf.set("broadcast-message-enabled", broadcastMessageEnabled);
        // Every section sign is turned back into '&', which matches the translation done in
        // loadConfig.
        conf.set("broadcast-message", messageToBroadcast.replace("\u00a7", "&"));
        conf.set("custom-input", customInputEnabled);
        conf.set("stack-sale", stackSaleEnabled);
        conf.set("drop-on-full-inventory", dropItemOnFullInventory);
        conf.set("sell-all-when-not-enough-items", sellAllWhenNotEnoughItems);
        conf.set("trade-limit", tradeLimit);
        conf.set("limit-reset-seconds", limitResetSeconds);
        conf.set("run-mode", runMode.name());
        // Each command gets a section named after its list index, so three commands become
        // command-0, command-1 and command-2. With no commands, no "commands" section is written,
        // and loading then keeps the list empty.
        for ( int i = 0; i < commands.size(); i++ )
        {
            ConfigurationSection command = conf.createSection("commands.command-" + i);
            command.set("executor", commands.get(i).getExecutor().name());
            command.set("command", commands.get(i).getCommand());
        }
        conf.set("close-inventory", closeInventory);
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

    /**
     * Commands items are premium; a click does nothing in this edition.
     */
    @Override
    public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod)
    {
    }

    /**
     * Shows the custom lore unless custom display text is off.
     */
    @Override
    public ItemStack getDisplayItem(TradeGUISession session)
    {
        // With custom text off, the description, price and limit lines are all dropped, and only
        // the main item's own lore remains.
        if ( ! customDisplayTextEnabled )
            return createDisplayItem(getMainItemLore());
        // The session supplies the viewer, the shop mode that chooses the price format, and
        // whether this is an editing view.
        return createDisplayItem(getCustomLore(session.getPlayer(), page.getParent(), session.shopMode, session.isEditing));
    }

    /**
     * The lore the item shows in a shop: the main item's own lore, the description, the price in
     * the shop's price format and the player's trade limit, each when it is shown.
     * @param player The player who views the item
     * @param shop The shop
     * @param shopMode The shop mode, which chooses the price format
     * @param editing True for an editing view, which leaves out the trade limit lines
     * @return The lore
     */
    public List<String> getCustomLore(Player player, TradeGUI shop, String shopMode, boolean editing)
    {
        // With showLore off, a fresh mutable list is used so the description and price lines can
        // still be added to it.
        List<String> lore = showLore ? getMainItemLore() : new ArrayList<String>();
        if ( showDescription )
            lore.addAll(getTranslatedDescription());
        // The plain tradePrice is shown, with no discount applied. With a format of "Price:
        // %price%" and a price of 10, the line is "Price: " followed by Utils.formatPrice(10).
        if ( showPrice )
            lore.add(shop.getPriceFormat(shopMode).replace("%price%", Utils.formatPrice(tradePrice)));
        // The trade limit and its reset time are passed through together with the two show flags;
        // per the field comments, a tradeLimit of -1 means no limit and 0 reset seconds means the
        // limit never resets.
        if ( ! editing )
            addLimitLore(lore, player, tradeLimit, limitResetSeconds, showLimitLeft, showLimitTime);
        return lore;
    }

    @Override
    public String getType()
    {
        return "Commands";
    }

    public String getPermission()
    {
        return permission;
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

    public void setCustomInput(boolean customInputEnabled)
    {
        this.customInputEnabled = customInputEnabled;
    }

    public boolean isStackSaleEnabled()
    {
        return stackSaleEnabled;
    }

    public void setStackSale(boolean stackSaleEnabled)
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

    public void setDiscountPrice(double discountPrice)
    {
        this.discountPrice = discountPrice;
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
        // TimeUtils.getEnd derives the end from the start plus the duration. The discount duration
        // and end are kept here, but isDiscountEnabled still returns false.
        this.discountEnd = TimeUtils.getEnd(start, durationSeconds);
    }

    public boolean hasTradeLimit()
    {
        // Zero counts as a limit; only negative values, such as the -1 default, mean there is
        // none.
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
        // Only a positive value counts, so 0 and negative values both mean the limit never resets.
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
        // The item registers on every call, including when the value is 0, and also from
        // loadConfig whenever the key is present.
        plugin.getTradeLimitService().registerLimitResetItem(this);
    }

    public RunMode getRunMode()
    {
        return runMode;
    }

    public void setRunMode(RunMode runMode)
    {
        this.runMode = runMode;
    }

    /**
     * The commands themselves, not a copy.
     */
    public List<ItemCommand> getCommands()
    {
        // Any change made through the returned list changes what toConfig saves next.
        return commands;
    }

    public boolean isCloseInventoryEnabled()
    {
        return closeInventory;
    }

    public void setCloseInventory(boolean closeInventory)
    {
        this.closeInventory = closeInventory;
    }

    public void setShowDescriptionEnabled(boolean showDescription)
    {
        // showDescription belongs to the base class, and getCustomLore reads it to decide whether
        // to add the translated description.
        this.showDescription = showDescription;
    }

    public boolean isShowPriceEnabled()
    {
        return showPrice;
    }

    public void setShowPriceEnabled(boolean showPrice)
    {
        // Turns off only the price line; the stored price itself is unchanged.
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

    public void setShowLoreEnabled(boolean showLore)
    {
        // With the main lore hidden, the custom lore starts empty and holds only the description,
        // price and limit lines.
        this.showLore = showLore;
    }

    public boolean isCustomDisplayTextEnabled()
    {
        return customDisplayTextEnabled;
    }

    public void setCustomDisplayTextEnabled(boolean customDisplayTextEnabled)
    {
        // This setting takes effect on the next getDisplayItem call, which decides between the
        // plain main lore and the custom lore.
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
