/*
 * Stand-in for the Vault plug-in (net.milkbowl.vault.Vault) together with an economy plug-in: it
 * registers an in-memory Economy in the services manager, and adds the console's money line.
 */
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.craftbukkit.v1_15_R1.ConsoleCommands;
import org.bukkit.craftbukkit.v1_15_R1.CraftServer;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The Vault plug-in with its economy.
 */
public class Vault extends JavaPlugin {

    private MemoryEconomy economy;

    @Override
    public void onEnable() {
        economy = new MemoryEconomy();
        getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
        registerConsoleLine();
    }

    /**
     * Adds "money [amount]": shows or sets the current player's balance.
     */
    private static void registerConsoleLine() {
        ConsoleCommands.register("money", "money [amount] (shows or sets the balance)", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                Plugin plugin = server.getPluginManager().getPlugin("Vault");
                if (!(plugin instanceof Vault) || !plugin.isEnabled()) {
                    server.print("Vault is not enabled");
                    return;
                }
                CraftPlayer player = server.requirePlayer();
                if (player == null) {
                    return;
                }
                MemoryEconomy economy = ((Vault) plugin).economy;
                if (!args.isEmpty()) {
                    try {
                        economy.setBalance(player, Double.parseDouble(args));
                    } catch (NumberFormatException e) {
                        server.print("Usage: money [amount]");
                        return;
                    }
                }
                server.print(player.getName() + "'s balance: " + economy.getBalance(player));
            }
        });
    }
}
