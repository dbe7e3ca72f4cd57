/*
 * Stand-in for the server's inventory (CraftBukkit's CraftInventory): chests and other slot
 * containers.
 */
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Slots of item stacks. A stack with no amount or of AIR counts as an empty slot.
 */
public class CraftInventory implements Inventory {
    private final ItemStack[] items;
    private final InventoryType type;
    private final String title;
    private final List<HumanEntity> viewers = new ArrayList<HumanEntity>();

    public CraftInventory(InventoryType type, int size, String title) {
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    /**
     * @return the title a view of it shows
     */
    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public int getMaxStackSize() {
        // Always 64 here; the real inventory returns its container's limit, which setMaxStackSize
        // can change.
        return 64;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        if (item != null && (item.getAmount() <= 0 || item.getType() == Material.AIR)) {
            items[index] = null;
            return null;
        }
        return item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    /**
     * @return how many of the item one slot takes
     */
    private int maxStack(ItemStack item) {
        return Math.min(getMaxStackSize(), item.getMaxStackSize());
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i];
            while (true) {
                int partial = firstPartial(item);
                if (partial == -1) {
                    int free = firstEmpty();
                    if (free == -1) {
                        leftover.put(i, item);
                        break;
                    }
                    if (item.getAmount() > maxStack(item)) {
                        ItemStack stack = item.clone();
                        stack.setAmount(maxStack(item));
                        setItem(free, stack);
                        item.setAmount(item.getAmount() - maxStack(item));
                    } else {
                        setItem(free, item);
                        break;
                    }
                } else {
                    ItemStack partialItem = getItem(partial);
                    int amount = item.getAmount();
                    int partialAmount = partialItem.getAmount();
                    if (amount + partialAmount <= maxStack(item)) {
                        partialItem.setAmount(amount + partialAmount);
                        break;
                    }
                    partialItem.setAmount(maxStack(item));
                    item.setAmount(amount + partialAmount - maxStack(item));
                }
            }
        }
        return leftover;
    }

    private int firstPartial(ItemStack item) {
        for (int i = 0; i < items.length; i++) {
            ItemStack stack = getItem(i);
            if (stack != null && stack.getAmount() < maxStack(stack) && stack.isSimilar(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    @Override
    public ItemStack[] getStorageContents() {
        return getContents();
    }

    @Override
    public void setContents(ItemStack[] stacks) {
        if (stacks.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < stacks.length ? stacks[i] : null);
        }
    }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Records a player opening or closing a view of this inventory.
     */
    public void onOpen(HumanEntity who) {
        viewers.add(who);
    }

    public void onClose(HumanEntity who) {
        viewers.remove(who);
    }

    @Override
    public InventoryType getType() {
        return type;
    }
}
