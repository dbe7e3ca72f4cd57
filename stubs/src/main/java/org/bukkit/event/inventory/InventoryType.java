/*
 * Stand-in for the Bukkit API: org.bukkit.event.inventory.InventoryType.
 */
package org.bukkit.event.inventory;

/**
 * The kind of an inventory, with its default size and title.
 */
public enum InventoryType {
    CHEST(27, "Chest"), ANVIL(3, "Repairing"), PLAYER(36, "Player"), CRAFTING(5, "Crafting");

    private final int size;
    private final String title;

    InventoryType(int defaultSize, String defaultTitle) {
        this.size = defaultSize;
        this.title = defaultTitle;
    }

    public int getDefaultSize() {
        return size;
    }

    public String getDefaultTitle() {
        return title;
    }
}
