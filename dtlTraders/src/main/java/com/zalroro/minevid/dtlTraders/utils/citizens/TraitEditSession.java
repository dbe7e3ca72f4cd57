/*
 * Holds one player's NPC-selection session. Creating it puts a copy of the select stick into the
 * held slot and remembers that slot and the item that was in it. end() puts that item back in the
 * same slot. mode stores one of the three constants below.
 */
package com.zalroro.minevid.dtlTraders.utils.citizens;

import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TraitEditSession {

    public static final ItemStack SELECT_STICK = Utils.createItem(Material.STICK, 1, 0, ChatColor.GOLD + "Select an NPC",
            Arrays.asList(ChatColor.GRAY + "Please right click on an NPC with this stick."));

    public static final int ADD_TRAIT = 0;
    public static final int EDIT_SHOP = 1;
    public static final int CHANGE_SHOP = 2;

    public final Player player;
    public final int mode;
    public final int slot;
    public final ItemStack prevItem;

    public TraitEditSession(Player player, int mode) {
        this.player = player;
        this.mode = mode;
        // The slot is fixed when the session starts, so end() restores that slot even if the
        // player has since switched hotbar slots.
        this.slot = player.getInventory().getHeldItemSlot();
        this.prevItem = player.getInventory().getItem(slot);

        // A clone goes into the inventory, so changes to the player's stick don't reach the shared
        // SELECT_STICK.
        player.getInventory().setItem(slot, SELECT_STICK.clone());
        player.updateInventory();
    }

    public void end() {
        this.player.getInventory().setItem(this.slot, this.prevItem);
        this.player.updateInventory();
    }

}
