package com.zalroro.minevid.dtlTraders.utils.handlers;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * The economy, found through Vault. Without Vault, or without an economy plugin registered with
 * Vault, nothing is loaded and Main disables the plugin.
 */
public class EconomyHandler
{
    /**
     * Stays null when Vault or an economy provider is missing. has, withdraw and deposit use it
     * without a check, so they may only be called while isLoaded is true.
     */
    private Economy economy;

    public EconomyHandler(Main plugin)
    {
        // Vault's classes are only touched when Vault is there.
        if ( plugin.getServer().getPluginManager().isPluginEnabled("Vault") )
        {
            // getRegistration returns null when no plugin has registered an Economy, even with
            // Vault enabled.
            RegisteredServiceProvider<Economy> provider = plugin.getServer().getServicesManager().getRegistration(Economy.class);
            if ( provider != null )
                economy = provider.getProvider();
        }

        // Reached in both failure cases: Vault not enabled, or Vault enabled without a provider.
        if ( economy == null )
            Utils.sendConsoleMessage(ChatColor.RED + "No economy found! dtlTraders needs Vault and an economy plugin.");
    }

    public boolean isLoaded()
    {
        return economy != null;
    }

    /**
     * Checks if a player can pay an amount.
     */
    public boolean has(OfflinePlayer player, double amount)
    {
        return economy.has(player, amount);
    }

    /**
     * Takes an amount from a player.
     * @return true if the amount was taken
     */
    public boolean withdraw(OfflinePlayer player, double amount)
    {
        // A refused withdrawal comes back as false rather than as an exception. The response's
        // error text is not passed on.
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    /**
     * Gives an amount to a player.
     * @return true if the amount was given
     */
    public boolean deposit(OfflinePlayer player, double amount)
    {
        // As with withdraw, only the success flag of the response is kept.
        return economy.depositPlayer(player, amount).transactionSuccess();
    }
}
