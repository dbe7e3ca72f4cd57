package com.zalroro.minevid.dtlTraders.guis.items;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUISession;

import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * An item that is purely for aesthetic purposes: it shows its main item, name and description,
 * and clicking it does nothing. It has no settings beyond those of every item.
 */
public class StaticGUIItem extends AGUIItem
{
    /**
     * Package-private, so code outside this package makes static items through createNew, which
     * takes a fresh ID.
     */
    StaticGUIItem(Main plugin, TradeGUIPage page, int id, ItemStack mainItem)
    {
        super(plugin, page, id, mainItem);
    }

    /**
     * Makes a static item with a new ID from a copy of an item stack.
     * @param plugin The plugin
     * @param mainItem The item to show
     * @return The new item
     */
    public static StaticGUIItem createNew(Main plugin, ItemStack mainItem)
    {
        // The item is made without a page. The clone keeps later changes to the caller's stack out
        // of this item.
        return new StaticGUIItem(plugin, null, nextID(plugin), mainItem.clone());
    }

    @Override
    public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod)
    {
        // Static items only show; a click does nothing.
    }

    /**
     * The main item's own lore, then the description when it is shown.
     */
    @Override
    public ItemStack getDisplayItem(TradeGUISession session)
    {
        List<String> lore = getMainItemLore();
        // Description lines always come after the main item's own lore, never before it.
        if ( showDescription )
            lore.addAll(getTranslatedDescription());
        return createDisplayItem(lore);
    }

    @Override
    public String getType()
    {
        return "Static";
    }

    public void setShowDescription(boolean showDescription)
    {
        this.showDescription = showDescription;
    }
}
