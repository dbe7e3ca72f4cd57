/*
 * Stand-in for the server's offline player (CraftBukkit's CraftOfflinePlayer): an id the server
 * has never seen online.
 */
package org.bukkit.craftbukkit.v1_15_R1.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * A player known only by id.
 */
public class CraftOfflinePlayer implements OfflinePlayer {
    private final UUID uniqueId;

    public CraftOfflinePlayer(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public Player getPlayer() {
        return null;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot make an unknown player an operator");
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OfflinePlayer && uniqueId.equals(((OfflinePlayer) obj).getUniqueId());
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }
}
