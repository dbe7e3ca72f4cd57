package com.zalroro.minevid.dtlTraders.guis.items;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUISession;
import com.zalroro.minevid.dtlTraders.utils.TimeUtils;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.limits.PlayerTradeLimits;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item in one slot of a shop page: a main item, shown in the shop under its own display name
 * and with its description. Every item has a unique ID, taken from DataService.nextItemID when the
 * item is made and saved with it; trade limits are counted by this ID.
 *
 * The four kinds of item extend this class directly: static items only show, tradable items are
 * bought and sold for a price, trade items are given for other items, and commands items
 * (premium) keep their settings but do nothing here. An item section in a shop file holds
 * "function" (the kind), "id", "item" (the main item), "display-name", "description" and
 * "show-description", followed by the settings of the kind.
 */
public abstract class AGUIItem
{
    protected final Main plugin;

    /**
     * The page the item was made for. Static items made in the editor have none.
     */
    protected TradeGUIPage page;

    /**
     * Final, because changing it would detach the item from the trade counts stored under it.
     */
    private final int id;

    private ItemStack mainItem;

    /**
     * With colour codes translated; "" when the item has no name of its own.
     */
    private String displayName = "";

    /**
     * Lines with '&' colour codes, as typed in the editor. The editor changes this list in place.
     */
    private List<String> itemDescription = new ArrayList<>();

    protected boolean showDescription = true;

    protected AGUIItem(Main plugin, TradeGUIPage page, int id, ItemStack mainItem)
    {
        this.plugin = plugin;
        this.page = page;
        this.id = id;
        this.mainItem = mainItem;
    }

    /**
     * Takes the next free item ID.
     */
    protected static int nextID(Main plugin)
    {
        // The post-increment returns the current value and then advances the counter. For example,
        // nextItemID 7 returns 7 and leaves 8.
        return plugin.getDataService().nextItemID++;
    }

    /**
     * Loads an item from the section toConfig wrote. The "function" key chooses the kind; a
     * missing or unknown kind gives a static item.
     * @param plugin The plugin
     * @param page The page the item is loaded into
     * @param conf The item's section
     * @param isOldVersion True for a shop from before 6.0.0, whose item sections hold the main
     *                     item's keys themselves and no ID; such an item gets a new ID.
     * @return The item
     */
    public static AGUIItem fromConfig(Main plugin, TradeGUIPage page, ConfigurationSection conf, boolean isOldVersion)
    {
        // Old-format sections hold the main item's keys at their top level, while newer ones hold
        // them under "item".
        ItemStack mainItem = itemFromConfig(isOldVersion ? conf : conf.getConfigurationSection("item"));
        // A current-format section without "id" also takes a new ID, which toConfig writes on the
        // next save.
        int id = ! isOldVersion && conf.contains("id") ? conf.getInt("id") : nextID(plugin);
        String function = conf.contains("function") ? conf.getString("function") : "";
        AGUIItem item;
        // The labels must equal getType().toLowerCase() as toConfig writes it; for example,
        // "Tradable" becomes "tradable". A switch on a String is case-sensitive, so any other
        // spelling loads as a static item.
        switch ( function )
        {
            case "tradable":
                item = new TradableGUIItem(plugin, page, id, mainItem);
                break;
            case "commands":
                item = new CommandsGUIItem(plugin, page, id, mainItem);
                break;
            case "trade":
                item = new TradeGUIItem(plugin, page, id, mainItem);
                break;
            default:
                item = new StaticGUIItem(plugin, page, id, mainItem);
                break;
        }
        // Called after construction rather than from the constructor, so subclass field defaults
        // are already set when their overrides read settings.
        item.loadConfig(conf);
        return item;
    }

    /**
     * Reads the item's settings. Keys that are missing keep the defaults. Each kind of item reads
     * its own settings after these.
     */
    protected void loadConfig(ConfigurationSection conf)
    {
        if ( conf.contains("display-name") )
            displayName = ChatColor.translateAlternateColorCodes('&', conf.getString("display-name"));
        if ( conf.contains("description") )
            itemDescription = new ArrayList<>(conf.getStringList("description"));
        if ( conf.contains("show-description") )
            showDescription = conf.getBoolean("show-description");
    }

    /**
     * Writes the item into an empty section. Each kind of item writes its own settings after
     * these.
     */
    public void toConfig(ConfigurationSection conf)
    {
        conf.set("function", getType().toLowerCase());
        conf.set("id", id);
        itemToConfig(conf.createSection("item"), mainItem);
        // Colour codes are turned back into '&' so the name reloads through
        // translateAlternateColorCodes.
        conf.set("display-name", displayName.replace("\u00a7", "&"));
        conf.set("description", itemDescription);
        conf.set("show-description", showDescription);
    }

    /**
     * Writes an item stack with the keys Utils.itemstackFromConfig reads (type, amount, damage,
     * name, lore), and its enchantments under "enchantments" (name: level).
     */
    protected static void itemToConfig(ConfigurationSection conf, ItemStack is)
    {
        conf.set("type", is.getType().name());
        conf.set("amount", is.getAmount());
        // A damage of 0 is left out.
        if ( is.getDurability() != 0 )
            conf.set("damage", (int) is.getDurability());
        ItemMeta im = is.getItemMeta();
        if ( im.hasDisplayName() )
        {
            String name = im.getDisplayName();
            // itemstackFromConfig puts a reset code before every name it reads, so one is taken
            // off here, or the name would grow by one code with every save and load.
            if ( name.startsWith(ChatColor.RESET.toString()) )
                name = name.substring(ChatColor.RESET.toString().length());
            conf.set("name", name.replace("\u00a7", "&"));
        }
        if ( im.hasLore() )
        {
            List<String> lore = new ArrayList<>();
            for ( String line : im.getLore() )
                lore.add(line.replace("\u00a7", "&"));
            conf.set("lore", lore);
        }
        // Keys are Enchantment.getName(), which itemFromConfig looks up with getByName.
        for ( Map.Entry<Enchantment, Integer> ench : im.getEnchants().entrySet() )
            conf.set("enchantments." + ench.getKey().getName(), ench.getValue());
    }

    /**
     * Reads an item stack that itemToConfig wrote.
     */
    protected static ItemStack itemFromConfig(ConfigurationSection conf)
    {
        ItemStack is = Utils.itemstackFromConfig(conf);
        if ( conf.contains("enchantments") )
        {
            ItemMeta im = is.getItemMeta();
            ConfigurationSection enchants = conf.getConfigurationSection("enchantments");
            for ( String name : enchants.getKeys(false) )
            {
                // An enchantment this server doesn't know is left out.
                Enchantment ench = Enchantment.getByName(name);
                if ( ench != null )
                    im.addEnchant(ench, enchants.getInt(name), true);
            }
            // getItemMeta returns a copy, so the enchantments only take effect once the meta is
            // set back.
            is.setItemMeta(im);
        }
        return is;
    }

    /**
     * Handles a click on the item in a shop view.
     * @param session The session of the player who clicked
     * @param slot The slot of the item
     * @param clickMethod The kind of click
     */
    public abstract void onClick(TradeGUISession session, int slot, ClickMethod clickMethod);

    /**
     * Builds the stack the item shows in a view. Rendered again for the same session, it is
     * similar to the last one, as the editor finds moved items that way.
     */
    public abstract ItemStack getDisplayItem(TradeGUISession session);

    /**
     * The kind of item as the editor shows it, for example "Tradable".
     */
    public abstract String getType();

    /**
     * A copy of the main item under the item's display name, with the given lore.
     */
    protected ItemStack createDisplayItem(List<String> lore)
    {
        // Cloned so the main item keeps its own name and lore.
        ItemStack is = mainItem.clone();
        ItemMeta im = is.getItemMeta();
        if ( hasDisplayName() )
            im.setDisplayName(displayName);
        // An empty lore is set as null, which removes the lore instead of leaving an empty one.
        im.setLore(lore.isEmpty() ? null : lore);
        is.setItemMeta(im);
        return is;
    }

    /**
     * The lore of the main item itself, or an empty list.
     */
    protected List<String> getMainItemLore()
    {
        ItemMeta im = mainItem.getItemMeta();
        return im.hasLore() ? new ArrayList<>(im.getLore()) : new ArrayList<String>();
    }

    /**
     * The description with its colour codes translated.
     */
    protected List<String> getTranslatedDescription()
    {
        List<String> lines = new ArrayList<>();
        for ( String line : itemDescription )
            lines.add(ChatColor.translateAlternateColorCodes('&', line));
        return lines;
    }

    /**
     * Adds a line from messages.yml to a lore, with its placeholders replaced in search,
     * replacement pairs. An empty message adds nothing.
     */
    protected void addLoreLine(List<String> lore, String messageKey, String... replacements)
    {
        String line = plugin.getMessagesConfig().getMessage(messageKey);
        if ( line.isEmpty() )
            return;
        // Arguments are read two at a time, so an odd last one is ignored. For example, ("%a%",
        // "1", "%b%") replaces only %a%.
        for ( int i = 0; i + 1 < replacements.length; i += 2 )
            line = line.replace(replacements[i], replacements[i + 1]);
        lore.add(ChatColor.translateAlternateColorCodes('&', line));
    }

    /**
     * Adds the trades the player has left and the time until the limit resets, as far as the item
     * has them and shows them.
     */
    protected void addLimitLore(List<String> lore, Player player, int tradeLimit, int limitResetSeconds, boolean showLimitLeft, boolean showLimitTime)
    {
        if ( showLimitLeft && tradeLimit >= 0 )
            addLoreLine(lore, "Trade.lore-limit-left", "%left%", String.valueOf(Math.max(0, tradeLimit - getTradeAmount(player))),
                    "%limit%", String.valueOf(tradeLimit));
        // The positive check also keeps getSecondsToReset from dividing by zero.
        if ( showLimitTime && limitResetSeconds > 0 )
            addLoreLine(lore, "Trade.lore-limit-time", "%time%", TimeUtils.secondsToString(getSecondsToReset(limitResetSeconds)).trim());
    }

    /**
     * The name a stack goes by in messages: its own display name, else the name of its material.
     */
    protected static String getStackName(ItemStack is)
    {
        ItemMeta im = is.getItemMeta();
        return im.hasDisplayName() ? im.getDisplayName() : Utils.getItemName(is);
    }

    /**
     * The name this item goes by in messages.
     */
    protected String getItemName()
    {
        return hasDisplayName() ? displayName : getStackName(mainItem);
    }

    /**
     * Checks an item permission. "none" or "" means everybody may trade the item.
     */
    protected static boolean hasItemPermission(Player player, String permission)
    {
        if ( permission.isEmpty() || permission.equals("none") || player.hasPermission(permission) )
            return true;
        Utils.sendPlayerMessage(player, "Trade.no-permission");
        return false;
    }

    /**
     * How many times the player traded this item since its last reset.
     */
    protected int getTradeAmount(Player player)
    {
        Integer amount = plugin.getTradeLimitService().getLimits(player).items.get(id);
        return amount == null ? 0 : amount;
    }

    /**
     * Seconds until the trade limit TradeLimitService resets next. It resets the limits whose reset
     * time divides its second counter.
     */
    protected int getSecondsToReset(int limitResetSeconds)
    {
        // limitResetSeconds must be positive, and the result lies in 1..limitResetSeconds. For
        // example, a reset of 3600 with a timer of 5000 gives 3600 - 1400 = 2200.
        return limitResetSeconds - plugin.getDataService().tradeSecondTimer % limitResetSeconds;
    }

    /**
     * Checks the trade limit. At the limit the player is told so, with the time left if it resets.
     * @param tradeLimit The limit; -1 means none
     * @return True if the player may trade the item
     */
    protected boolean checkTradeLimit(Player player, int tradeLimit, int limitResetSeconds)
    {
        // A limit of 0 blocks every trade; only negative values mean no limit.
        if ( tradeLimit < 0 || getTradeAmount(player) < tradeLimit )
            return true;
        if ( limitResetSeconds > 0 )
            Utils.sendPlayerMessage(player, "Trade.limit-reached-reset", "%time%", TimeUtils.secondsToString(getSecondsToReset(limitResetSeconds)).trim());
        else
            Utils.sendPlayerMessage(player, "Trade.limit-reached");
        return false;
    }

    /**
     * Counts a trade against the trade limit, when the item has one.
     */
    protected void countTrade(Player player, int tradeLimit)
    {
        if ( tradeLimit < 0 )
            return;
        PlayerTradeLimits limits = plugin.getTradeLimitService().getLimits(player);
        // Stored as the current count plus one, so a missing entry starts at 1.
        limits.setItemTradeAmount(id, getTradeAmount(player) + 1);
    }

    /**
     * Broadcasts the item's message after a trade. %player% is the player's name.
     */
    protected static void broadcast(Player player, boolean broadcastMessageEnabled, String messageToBroadcast)
    {
        if ( broadcastMessageEnabled && ! messageToBroadcast.isEmpty() )
            Bukkit.broadcastMessage(messageToBroadcast.replace("%player%", player.getName()));
    }

    /**
     * Whether the view closes after a trade: when the shop or the item says so.
     */
    protected boolean isCloseAfterTrade(boolean closeAfterPurchase)
    {
        return page.getParent().isCloseAfterPurchaseEnabled() || closeAfterPurchase;
    }

    /**
     * After a trade in the shop view, closes the view or draws it again, so trade limits show
     * their new values.
     */
    protected void updateView(TradeGUISession session, boolean closeAfterPurchase)
    {
        Player player = session.getPlayer();
        if ( isCloseAfterTrade(closeAfterPurchase) )
        {
            player.closeInventory();
            return;
        }
        TradeGUI shop = page.getParent();
        // Draws the shop's fresh contents into the open top inventory.
        Utils.updateInventory(player.getOpenInventory().getTopInventory(), shop.generateInventory(session));
    }

    /**
     * Copies of the stacks in the player's storage slots (hotbar and main inventory), to trade
     * with before anything changes.
     */
    protected static ItemStack[] getStorageContents(Player player)
    {
        // Clones each stack, so changes to the copy leave the live inventory alone until
        // setStorageContents writes it back.
        ItemStack[] contents = player.getInventory().getStorageContents();
        ItemStack[] copy = new ItemStack[contents.length];
        for ( int i = 0; i < contents.length; i++ )
            copy[i] = contents[i] == null ? null : contents[i].clone();
        return copy;
    }

    /**
     * Puts the contents back into the player's storage slots.
     */
    protected static void setStorageContents(Player player, ItemStack[] contents)
    {
        PlayerInventory inv = player.getInventory();
        // Storage slots come first in the player inventory, so index i of contents is inventory
        // slot i.
        for ( int i = 0; i < contents.length; i++ )
            inv.setItem(i, contents[i]);
        // Sends the changed slots to the client.
        player.updateInventory();
    }

    /**
     * Adds an amount of an item to contents, filling similar stacks first and then empty slots.
     * @return The amount that didn't fit
     */
    protected static int addToContents(ItemStack[] contents, ItemStack item, int amount)
    {
        // Changes contents in place. With a stack size of 64, adding 10 next to a stack of 60
        // fills that stack to 64, puts 6 in the first empty slot and returns 0.
        int maxStackSize = item.getType().getMaxStackSize();
        for ( int i = 0; i < contents.length && amount > 0; i++ )
        {
            // isSimilar ignores amount, so any similar stack below the maximum takes more.
            if ( contents[i] != null && contents[i].isSimilar(item) && contents[i].getAmount() < maxStackSize )
            {
                int added = Math.min(amount, maxStackSize - contents[i].getAmount());
                contents[i].setAmount(contents[i].getAmount() + added);
                amount -= added;
            }
        }
        for ( int i = 0; i < contents.length && amount > 0; i++ )
        {
            if ( contents[i] == null )
            {
                ItemStack is = item.clone();
                is.setAmount(Math.min(amount, maxStackSize));
                contents[i] = is;
                amount -= is.getAmount();
            }
        }
        return amount;
    }

    /**
     * Takes an amount of an item from contents. Stacks match the item by
     * TradeGUIItem.TRADE_ITEM_CHECK_ATTRIBUTES, so their amount doesn't matter.
     */
    protected static void removeFromContents(ItemStack[] contents, ItemStack item, int amount)
    {
        for ( int i = 0; i < contents.length && amount > 0; i++ )
        {
            // Matching uses the trade-item attributes, not isSimilar as addToContents does. Any
            // amount that isn't found is left untaken, and nothing is returned.
            if ( contents[i] != null && Utils.isSimilar(item, contents[i], TradeGUIItem.TRADE_ITEM_CHECK_ATTRIBUTES) )
            {
                int taken = Math.min(amount, contents[i].getAmount());
                amount -= taken;
                if ( taken == contents[i].getAmount() )
                    contents[i] = null;
                else
                    contents[i].setAmount(contents[i].getAmount() - taken);
            }
        }
    }

    /**
     * Drops an amount of an item at the player's feet, in full stacks.
     */
    protected static void dropItems(Player player, ItemStack item, int amount)
    {
        int maxStackSize = item.getType().getMaxStackSize();
        // With a stack size of 64, an amount of 130 drops as 64, 64 and 2. An amount of 0 or less
        // drops nothing.
        while ( amount > 0 )
        {
            ItemStack is = item.clone();
            is.setAmount(Math.min(amount, maxStackSize));
            player.getWorld().dropItemNaturally(player.getLocation(), is);
            amount -= is.getAmount();
        }
    }

    public int getID()
    {
        return id;
    }

    /**
     * The main item itself, not a copy.
     */
    public ItemStack getMainItem()
    {
        return mainItem;
    }

    public void setMainItem(ItemStack mainItem)
    {
        // Stored as given, not copied.
        this.mainItem = mainItem;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public boolean hasDisplayName()
    {
        return ! displayName.isEmpty();
    }

    /**
     * Expects colour codes already translated, as loadConfig stores them; toConfig turns them back
     * into '&'.
     */
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * The description itself, not a copy, so changes to it are kept.
     */
    public List<String> getItemDescription()
    {
        return itemDescription;
    }

    public void setItemDescription(List<String> itemDescription)
    {
        this.itemDescription = itemDescription;
    }

    public boolean isShowDescription()
    {
        return showDescription;
    }
}
