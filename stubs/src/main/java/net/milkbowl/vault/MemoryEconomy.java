/*
 * Stand-in for an economy plug-in behind Vault: an in-memory Economy with one balance per player
 * UUID, starting at 0. Nothing is saved.
 */
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

/**
 * Balances held in memory, by player UUID.
 */
public class MemoryEconomy implements Economy {

    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (balance < amount) {
            return new EconomyResponse(ResponseType.FAILURE);
        }
        setBalance(player, balance - amount);
        return new EconomyResponse(ResponseType.SUCCESS);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player) + amount;
        setBalance(player, balance);
        return new EconomyResponse(ResponseType.SUCCESS);
    }

    public double getBalance(OfflinePlayer player) {
        Double balance = balances.get(player.getUniqueId());
        return balance == null ? 0 : balance;
    }

    /**
     * Sets a player's balance (the console's money line).
     * @param player a player
     * @param balance the new balance
     */
    public void setBalance(OfflinePlayer player, double balance) {
        balances.put(player.getUniqueId(), balance);
    }
}
