/*
 * Stand-in for the server's player (CraftBukkit's CraftPlayer): a console-driven player with an
 * inventory, a cursor, an open view, op status and permissions.
 */
package org.bukkit.craftbukkit.v1_15_R1.entity;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.CraftServer;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.ServerOperator;

/**
 * A player. Messages sent to it are printed as "[name] text" without colour codes.
 */
public class CraftPlayer implements Player {
    private final CraftServer server;
    private final String name;
    private final UUID uniqueId;
    private final PermissibleBase perm;
    private final CraftInventoryPlayer inventory;
    private final CraftInventoryView defaultView;
    private String displayName;
    private boolean op;
    private boolean sneaking;
    private boolean online;
    private Location location;
    private ItemStack cursor;
    private CraftInventoryView openView;
    private CraftInventoryView closing;

    public CraftPlayer(CraftServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.displayName = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.location = location;
        this.inventory = new CraftInventoryPlayer();
        this.defaultView = new CraftInventoryView(this,
                new CraftInventory(InventoryType.CRAFTING, 5, "Crafting"), inventory);
        this.perm = new PermissibleBase(new ServerOperator() {
            @Override
            public boolean isOp() {
                return op;
            }
        });
    }

    /**
     * Marks the player as online or gone.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * @return the explicit permissions, set by the console's perm line
     */
    public PermissibleBase getPermissions() {
        return perm;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : ChatColor.stripColor(message).split("\n", -1)) {
            // Printed to the console here; the real player sends the message to the player's
            // client.
            server.print("[" + name + "] " + line);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Player getPlayer() {
        // Null while offline in this stub, unlike CraftBukkit, whose player returns itself.
        return online ? this : null;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /**
     * Only sets the flag here; the real player also updates the server's operator list and
     * recalculates permissions.
     */
    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public boolean hasPermission(String name) {
        return perm.hasPermission(name);
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return perm.hasPermission(permission);
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR, 0) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    /**
     * @return the item on the cursor, null when there is none
     */
    public ItemStack getCursorOrNull() {
        if (cursor != null && (cursor.getAmount() <= 0 || cursor.getType() == Material.AIR)) {
            cursor = null;
        }
        return cursor;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : defaultView;
    }

    /**
     * @return the view opened with openInventory, null when none is open
     */
    public CraftInventoryView getOpenViewOrNull() {
        return openView;
    }

    @Override
    public InventoryView openInventory(Inventory inv) {
        if (openView != null && openView != closing) {
            closeInventory();
        }
        CraftInventoryView view = new CraftInventoryView(this, inv, inventory);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        openView = view;
        if (inv instanceof CraftInventory) {
            ((CraftInventory) inv).onOpen(this);
        }
        return view;
    }

    /**
     * Fires the close event while the view is still open, then closes it; the cursor's item is
     * dropped, as the game does.
     */
    @Override
    public void closeInventory() {
        CraftInventoryView view = openView;
        if (view == null || view == closing) {
            return;
        }
        closing = view;
        try {
            server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        } finally {
            closing = null;
        }
        if (view.getTopInventory() instanceof CraftInventory) {
            ((CraftInventory) view.getTopInventory()).onClose(this);
        }
        if (openView == view) {
            openView = null;
        }
        ItemStack held = getCursorOrNull();
        if (held != null) {
            cursor = null;
            getWorld().dropItemNaturally(getLocation(), held);
        }
    }

    /**
     * Does nothing here, unlike the real player, which resends its inventory to the client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
