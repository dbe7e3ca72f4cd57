/*
 * Stand-in for the server's item meta (CraftBukkit's CraftMetaItem): the meta of items with no
 * special meta.
 */
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Display name, lore and enchantments. A name of null or "" is no name.
 */
public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchantments;

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name == null || name.isEmpty() ? null : name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<String>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<String>(lore);
    }

    public boolean hasEnchants() {
        return enchantments != null && !enchantments.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return hasEnchants() ? new LinkedHashMap<Enchantment, Integer>(enchantments)
                : new LinkedHashMap<Enchantment, Integer>();
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreRestrictions) {
        if (enchantments == null) {
            enchantments = new LinkedHashMap<Enchantment, Integer>();
        }
        if (ignoreRestrictions || level >= ench.getStartLevel() && level <= ench.getMaxLevel()) {
            Integer old = enchantments.put(ench, level);
            return old == null || old != level;
        }
        return false;
    }

    /**
     * @return whether the meta holds nothing
     */
    boolean isEmpty() {
        return !(hasDisplayName() || hasLore() || hasEnchants());
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem clone = (CraftMetaItem) super.clone();
            if (lore != null) {
                clone.lore = new ArrayList<String>(lore);
            }
            if (enchantments != null) {
                clone.enchantments = new LinkedHashMap<Enchantment, Integer>(enchantments);
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /**
     * Compares only name, lore and enchantments, unlike the real meta, which also compares its
     * other fields, such as repair cost and the unbreakable flag.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof CraftMetaItem) || object.getClass() != getClass()) {
            return false;
        }
        CraftMetaItem that = (CraftMetaItem) object;
        return Objects.equals(displayName, that.displayName)
                && (hasLore() ? that.hasLore() && lore.equals(that.lore) : !that.hasLore())
                && getEnchants().equals(that.getEnchants());
    }

    /**
     * Hashes only these three fields, as equals compares only them.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 61 * hash + (displayName == null ? 0 : displayName.hashCode());
        hash = 61 * hash + (hasLore() ? lore.hashCode() : 0);
        hash = 61 * hash + (hasEnchants() ? enchantments.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "META{" + (displayName == null ? "" : "name=" + displayName) + (hasLore() ? ", lore=" + lore : "")
                + (hasEnchants() ? ", enchants=" + enchantments : "") + "}";
    }
}
