/*
 * Stand-in for the Bukkit API: org.bukkit.inventory.meta.ItemMeta.
 */
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/**
 * An item's name, lore, enchantments and flags.
 */
public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    /**
     * @return the display name, "" when there is none
     */
    String getDisplayName();

    /**
     * @param name the name; null or "" removes it
     */
    void setDisplayName(String name);

    boolean hasLore();

    /**
     * @return a copy of the lore, or null when none was set
     */
    List<String> getLore();

    void setLore(List<String> lore);

    /**
     * @return a copy of the enchantments with their levels
     */
    Map<Enchantment, Integer> getEnchants();

    /**
     * @return whether the meta changed
     */
    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    ItemMeta clone();
}
