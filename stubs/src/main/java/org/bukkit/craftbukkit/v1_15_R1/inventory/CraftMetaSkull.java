/*
 * Stand-in for the server's head meta (CraftBukkit's CraftMetaSkull). Its declared field profile
 * holds the head's authlib GameProfile, which the plug-in reads by reflection.
 */
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import org.bukkit.inventory.meta.SkullMeta;

/**
 * The meta of a head: the owner's profile, with no owner an empty profile.
 */
public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    /**
     * CraftBukkit keeps null here when the head has no owner.
     */
    private GameProfile profile = new GameProfile(new UUID(0, 0), null);

    @Override
    public CraftMetaSkull clone() {
        return (CraftMetaSkull) super.clone();
    }

    @Override
    public boolean equals(Object object) {
        return super.equals(object) && profile.equals(((CraftMetaSkull) object).profile);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 61 + profile.hashCode();
    }
}
