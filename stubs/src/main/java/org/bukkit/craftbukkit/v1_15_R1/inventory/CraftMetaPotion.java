/*
 * Stand-in for the server's potion meta (CraftBukkit's CraftMetaPotion).
 */
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;

/**
 * The meta of a potion: its base potion, UNCRAFTABLE until one is set.
 */
public class CraftMetaPotion extends CraftMetaItem implements PotionMeta {
    private PotionData type = new PotionData(PotionType.UNCRAFTABLE, false, false);

    @Override
    public PotionData getBasePotionData() {
        return type;
    }

    @Override
    boolean isEmpty() {
        return type.getType() == PotionType.UNCRAFTABLE && super.isEmpty();
    }

    @Override
    public CraftMetaPotion clone() {
        return (CraftMetaPotion) super.clone();
    }

    @Override
    public boolean equals(Object object) {
        return super.equals(object) && type.equals(((CraftMetaPotion) object).type);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 73 + type.hashCode();
    }
}
