/*
 * Stand-in for what the game server does with a click or a drag in a view that no plug-in
 * cancelled (the container logic of the Minecraft server).
 */
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * The default results of clicks: pick up, place, swap with the cursor, split, shift-move to the
 * other inventory, swap with a hotbar slot, drop.
 */
public final class InventoryClicks {
    private InventoryClicks() {
    }

    private static boolean empty(ItemStack item) {
        return item == null || item.getAmount() <= 0 || item.getType().isAir();
    }

    private static int max(Inventory inv, ItemStack item) {
        return Math.min(inv.getMaxStackSize(), item.getMaxStackSize());
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    /**
     * @return whether the raw slot is the result slot of an anvil, which takes nothing in
     */
    private static boolean isResult(Inventory inv, int slot) {
        return inv.getType() == InventoryType.ANVIL && slot == 2;
    }

    /**
     * Does what the click does.
     * @param hotbarKey the hotbar slot of a NUMBER_KEY click
     */
    public static void click(Player player, InventoryView view, int rawSlot, ClickType click, int hotbarKey) {
        ItemStack cursor = empty(player.getItemOnCursor()) ? null : player.getItemOnCursor();
        if (rawSlot == InventoryView.OUTSIDE) {
            if (cursor != null && (click == ClickType.LEFT || click == ClickType.RIGHT)) {
                int amount = click == ClickType.LEFT ? cursor.getAmount() : 1;
                player.getWorld().dropItemNaturally(player.getLocation(), withAmount(cursor, amount));
                player.setItemOnCursor(withAmount(cursor, cursor.getAmount() - amount));
            }
            return;
        }
        Inventory inv = view.getInventory(rawSlot);
        if (inv == null) {
            return;
        }
        int slot = view.convertSlot(rawSlot);
        ItemStack current = inv.getItem(slot);
        switch (click) {
        case LEFT:
        case RIGHT:
            if (isResult(inv, slot)) {
                if (current != null && cursor == null) {
                    player.setItemOnCursor(current);
                    takeResult(inv);
                }
            } else if (cursor == null) {
                if (current != null) {
                    int take = click == ClickType.LEFT ? current.getAmount() : (current.getAmount() + 1) / 2;
                    player.setItemOnCursor(withAmount(current, take));
                    inv.setItem(slot, withAmount(current, current.getAmount() - take));
                }
            } else if (current == null || current.isSimilar(cursor)) {
                int have = current == null ? 0 : current.getAmount();
                int room = max(inv, cursor) - have;
                int put = Math.max(0, Math.min(click == ClickType.LEFT ? cursor.getAmount() : 1, room));
                inv.setItem(slot, withAmount(cursor, have + put));
                player.setItemOnCursor(withAmount(cursor, cursor.getAmount() - put));
            } else if (cursor.getAmount() <= max(inv, cursor)) {
                inv.setItem(slot, cursor);
                player.setItemOnCursor(current);
            }
            break;
        case SHIFT_LEFT:
        case SHIFT_RIGHT:
            if (current != null) {
                int left = move(current, targets(view, inv, slot));
                if (isResult(inv, slot)) {
                    if (left == 0) {
                        takeResult(inv);
                    }
                } else {
                    inv.setItem(slot, withAmount(current, left));
                }
            }
            break;
        case NUMBER_KEY:
            if (!isResult(inv, slot) && hotbarKey >= 0 && hotbarKey <= 8) {
                Inventory own = player.getInventory();
                ItemStack hotbar = own.getItem(hotbarKey);
                inv.setItem(slot, hotbar);
                own.setItem(hotbarKey, current);
            }
            break;
        case DROP:
        case CONTROL_DROP:
            if (current != null && cursor == null) {
                int amount = click == ClickType.DROP ? 1 : current.getAmount();
                player.getWorld().dropItemNaturally(player.getLocation(), withAmount(current, amount));
                if (isResult(inv, slot)) {
                    takeResult(inv);
                } else {
                    inv.setItem(slot, withAmount(current, current.getAmount() - amount));
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Taking the anvil's result uses up its left item.
     */
    private static void takeResult(Inventory anvil) {
        anvil.setItem(2, null);
        anvil.setItem(0, null);
    }

    /**
     * @return the slots a shift-click fills, in the order the game fills them
     */
    private static List<Slot> targets(InventoryView view, Inventory from, int slot) {
        List<Slot> result = new ArrayList<Slot>();
        Inventory top = view.getTopInventory();
        Inventory bottom = view.getBottomInventory();
        if (top.getType() == InventoryType.CRAFTING) {
            // The own inventory alone: the hotbar and the rest trade places.
            if (from != bottom || slot < 9) {
                addSlots(result, bottom, 9, 35);
            }
            if (from != bottom || slot >= 9) {
                addSlots(result, bottom, 0, 8);
            }
        } else if (from == top) {
            // Into the player's inventory from its end: the hotbar backwards, then the rest.
            for (int i = 8; i >= 0; i--) {
                result.add(new Slot(bottom, i));
            }
            for (int i = 35; i >= 9; i--) {
                result.add(new Slot(bottom, i));
            }
        } else {
            addSlots(result, top, 0, (top.getType() == InventoryType.ANVIL ? 2 : top.getSize()) - 1);
        }
        return result;
    }

    private static void addSlots(List<Slot> result, Inventory inv, int first, int last) {
        for (int i = first; i <= last; i++) {
            result.add(new Slot(inv, i));
        }
    }

    /**
     * Moves the item into similar stacks among the targets first, then into empty ones.
     * @return the amount that did not fit
     */
    private static int move(ItemStack item, List<Slot> targets) {
        int left = item.getAmount();
        for (Slot target : targets) {
            ItemStack there = target.inv.getItem(target.slot);
            if (left > 0 && there != null && there.isSimilar(item)) {
                int put = Math.min(left, max(target.inv, item) - there.getAmount());
                if (put > 0) {
                    there.setAmount(there.getAmount() + put);
                    left -= put;
                }
            }
        }
        for (Slot target : targets) {
            if (left > 0 && target.inv.getItem(target.slot) == null) {
                int put = Math.min(left, max(target.inv, item));
                target.inv.setItem(target.slot, withAmount(item, put));
                left -= put;
            }
        }
        return left;
    }

    /**
     * Works out a left drag of the cursor over the raw slots: the cursor's items split evenly
     * over the slots that take them.
     * @return the item each raw slot will hold, empty when no slot takes any
     */
    public static java.util.Map<Integer, ItemStack> drag(InventoryView view, ItemStack cursor, List<Integer> rawSlots) {
        java.util.Map<Integer, ItemStack> result = new java.util.LinkedHashMap<Integer, ItemStack>();
        List<Integer> taking = new ArrayList<Integer>();
        for (int raw : rawSlots) {
            Inventory inv = view.getInventory(raw);
            if (inv == null || isResult(inv, view.convertSlot(raw)) || taking.contains(raw)) {
                continue;
            }
            ItemStack there = inv.getItem(view.convertSlot(raw));
            if (there == null || there.isSimilar(cursor) && there.getAmount() < max(inv, there)) {
                taking.add(raw);
            }
        }
        if (taking.isEmpty() || cursor.getAmount() < taking.size()) {
            return result;
        }
        int each = cursor.getAmount() / taking.size();
        for (int raw : taking) {
            Inventory inv = view.getInventory(raw);
            ItemStack there = inv.getItem(view.convertSlot(raw));
            int have = there == null ? 0 : there.getAmount();
            result.put(raw, withAmount(cursor, Math.min(have + each, max(inv, cursor))));
        }
        return result;
    }

    private static final class Slot {
        final Inventory inv;
        final int slot;

        Slot(Inventory inv, int slot) {
            this.inv = inv;
            this.slot = slot;
        }
    }
}
