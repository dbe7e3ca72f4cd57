package com.zalroro.minevid.dtlTraders.guis;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A control button read from a config.yml section: a page selector (back, next, exit) or the shop
 * selector, which shows one item for each shop mode. The button sits in the bottom row of the
 * inventory, in the section's "column" (0 to 8), so its slot depends on the inventory size. A
 * section whose "active" is false gives a selector that is never inserted and holds no slot.
 * The items are read by Utils.itemstackFromConfig: from the section itself for a page selector,
 * and from the sub-section named after each mode for the shop selector.
 */
public class Selector
{
    private final boolean active;

    private final int column;

    /**
     * The button of a page selector; null for the shop selector.
     */
    private final ItemStack item;

    /**
     * The button of each mode, in the given order; null for a page selector.
     */
    private final Map<String, ItemStack> modeItems;

    private Selector(boolean active, int column, ItemStack item, Map<String, ItemStack> modeItems)
    {
        this.active = active;
        this.column = column;
        this.item = item;
        this.modeItems = modeItems;
    }

    /**
     * Builds a page selector.
     * @param plugin The plugin
     * @param section The selector's section, for example page-selectors.exit
     * @return The selector
     */
    public static Selector getByConfig(Main plugin, ConfigurationSection section)
    {
        // The section's items are read for this page selector alone.
        return new Selector(section.getBoolean("active"), section.getInt("column"), Utils.itemstackFromConfig(section), null);
    }

    /**
     * Builds a page selector that is always active, whatever its section says.
     * @param plugin The plugin
     * @param section The selector's section
     * @return The selector
     */
    public static Selector getByConfigWithoutActive(Main plugin, ConfigurationSection section)
    {
        return new Selector(true, section.getInt("column"), Utils.itemstackFromConfig(section), null);
    }

    /**
     * Builds the shop selector.
     * @param plugin The plugin
     * @param section The selector's section, holding one sub-section for each mode
     * @param modes The modes, for example "buy", "sell" and "trade"
     * @return The selector
     */
    public static Selector getByConfig(Main plugin, ConfigurationSection section, String... modes)
    {
        Map<String, ItemStack> modeItems = new LinkedHashMap<>();
        // The insertion order is kept, so getMode checks the modes in the order given and the
        // first similar item wins.
        for ( String mode : modes )
            modeItems.put(mode, Utils.itemstackFromConfig(section.getConfigurationSection(mode)));
        return new Selector(section.getBoolean("active"), section.getInt("column"), null, modeItems);
    }

    /**
     * Puts the page selector's button into its slot.
     * @param inv The inventory
     * @param overwrite Whether an item already in the slot is replaced; if false it is kept
     */
    public void insert(Inventory inv, boolean overwrite)
    {
        int slot = getSlot(inv.getSize());
        // With overwrite false, an item the page already placed in the slot stays and the button
        // is skipped.
        if ( active && (overwrite || inv.getItem(slot) == null) )
            inv.setItem(slot, item);
    }

    /**
     * Puts the shop selector's button for a mode into its slot.
     * @param inv The inventory
     * @param mode The mode whose button is shown
     */
    public void insert(Inventory inv, String mode)
    {
        if ( active )
            inv.setItem(getSlot(inv.getSize()), modeItems.get(mode));
    }

    /**
     * Checks if a slot is this selector's slot in an inventory of the given size.
     */
    public boolean isInSlot(int inventorySize, int slot)
    {
        // An inactive selector matches no slot, so clicks there go on to the page.
        return active && slot == getSlot(inventorySize);
    }

    /**
     * Gets the mode whose shop selector button an item is.
     * @param item The item, for example the clicked one
     * @return The mode, or "" if the item is no mode's button
     */
    public String getMode(ItemStack item)
    {
        for ( Map.Entry<String, ItemStack> modeItem : modeItems.entrySet() )
        {
            // isSimilar ignores the stack amount, so a button matches whatever its count.
            if ( modeItem.getValue().isSimilar(item) )
                return modeItem.getKey();
        }
        return "";
    }

    private int getSlot(int inventorySize)
    {
        // The column must be 0 to 8 to stay in the bottom row. For example, a 54-slot inventory
        // with column 4 gives 54 - 9 + 4 = 49.
        return inventorySize - 9 + column;
    }
}
