/*
 * Stand-in for Vault's net.milkbowl.vault.economy.Economy: the economy service, with only the
 * members this project calls.
 */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * An economy: one balance per player.
 */
public interface Economy {

    /**
     * @param player a player
     * @param amount an amount
     * @return whether the player's balance is at least the amount
     */
    boolean has(OfflinePlayer player, double amount);

    /**
     * Takes an amount from a player; fails, changing nothing, when the balance is short.
     * @param player a player
     * @param amount the amount to take
     * @return the outcome
     */
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    /**
     * Gives an amount to a player.
     * @param player a player
     * @param amount the amount to give
     * @return the outcome
     */
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
