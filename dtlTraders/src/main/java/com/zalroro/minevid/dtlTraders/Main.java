/*
 * Bootstraps the plugin as its Bukkit entry point. On enable it checks the plugin name and
 * descriptor version, moves an outdated data folder aside as a backup, loads the YAML
 * configurations, requires a loaded economy handler, and then builds the services, adding the
 * Citizens hook only when that plugin is running. A static instance lets other classes reach the
 * configs and services through getters. Shutdown and reload walk the same services, each guarded
 * against null because enabling can stop part way. JavaPlugin's built-in config methods are
 * redirected to the Config wrapper.
 */
package com.zalroro.minevid.dtlTraders;

import com.zalroro.minevid.dtlTraders.commands.DtlTradersCMD;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryService;
import com.zalroro.minevid.dtlTraders.customInventory.DtlTextInputService;
import com.zalroro.minevid.dtlTraders.data.DataService;
import com.zalroro.minevid.dtlTraders.data.configs.Config;
import com.zalroro.minevid.dtlTraders.data.configs.MessagesConfig;
import com.zalroro.minevid.dtlTraders.data.configs.PermissionsConfig;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.GuiService;
import com.zalroro.minevid.dtlTraders.guis.guiservices.GuiListService;
import com.zalroro.minevid.dtlTraders.guis.guiservices.ShopEditService;
import com.zalroro.minevid.dtlTraders.guis.guiservices.TraitEditService;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.citizens.CitizensHook;
import com.zalroro.minevid.dtlTraders.utils.handlers.EconomyHandler;
import com.zalroro.minevid.dtlTraders.utils.limits.TradeLimitService;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.CommandItemService;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.TradeGUICommandService;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin
{
    // Plugin-related variables

    public static final boolean PREMIUM = false;
    public static final String VERSION = "6.0.1";

    private static final String NON_PREMIUM_NAME = "dtlTraders";
    private static final String PREMIUM_NAME = "dtlTradersPlus";
    private static final String PIZZA = "%%__USER__%%";
    /**
     * Set at the very start of onEnable, before any check can abort, so it is null only before
     * enabling; getInstance returns it unchanged.
     */
    private static Main instance;
    /**
     * Set true only when the pre-v6 migration runs; nothing in this class resets it, so it stays
     * true for the rest of the JVM run.
     */
    public static boolean isOldVersion = false;

    // Configurations

    private Config config;

    private MessagesConfig messagesConfig;

    private PermissionsConfig permissionsConfig;

    // Services

    private DataService dataService;

    private CommandItemService commandItemService;

    private TradeLimitService tradeLimitService;

    private GuiService guiService;

    private GuiListService guiListService;

    private DtlCustomInventoryService dtlCustomInventoryService;

    private DtlTextInputService textInputService;

    private ShopEditService shopEditService;

    private TradeGUICommandService tradeGUICommandService;

    /**
     * Both Citizens-related fields stay null when Citizens is not enabled at startup, so callers
     * of their getters must handle null.
     */
    private CitizensHook citizensHook;

    private TraitEditService traitEditService;

    private EconomyHandler economyHandler;
    
    
    // ---------------------------------------------------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------------------------------------------------
    
    
    public static Main getInstance()
    {
        return instance;
    }

    @Override
    public void onEnable()
    {
        // Obtain instance of main class and send a message to the server admin.
        instance = this;
        Utils.sendConsoleMessage(ChatColor.DARK_AQUA + "Welcome to " + getVersionName() + "v" + VERSION + "!");

        // Check if the plugin is a non-premium plugin.
        if ( ! getName().equals(NON_PREMIUM_NAME) )
        {
            getLogger().severe("Invalid plugin name.");
            // Returning right after disabling leaves every service field null, which is why
            // onDisable and reload null-check them.
            this.setEnabled(false);
            return;
        }

        // Check if the plugin description version is correct.
        if ( ! getDescription().getVersion().equals(VERSION) )
        {
            getLogger().severe("Invalid version.");
            this.setEnabled(false);
            return;
        }

        // Set up the main configuration file.
        // Handle cleaning up and compatibility for previous plugin files.
        config = new Config(this, "config.yml", false);
        
        // The thresholds are compared with whatever Utils.versionToDouble returns for the stored
        // version string; a value of 550 skips the first migration and triggers the second.
        double configVersion = Utils.versionToDouble(getConfig().getString("version"));
        
        if ( configVersion < 500 )
        {
            // Back up the pre-v5.0.0 plugin folder and start with a fresh one.
            getLogger().info("Found old version of " + NON_PREMIUM_NAME + ". Removing and backing up the old plugin folder.");
            // Renaming moves the whole folder, so the Config created next writes its defaults into
            // a fresh, empty directory.
            getDataFolder().renameTo(new File(getDataFolder().getParentFile(), NON_PREMIUM_NAME + " (pre-v5.0.0 backup)"));
            getDataFolder().mkdirs();
            
            config = new Config(this, "config.yml", false);
        }
        
        config = new Config(this, "config.yml", false);
        
        // Read again because the folder may have just been replaced, in which case the freshly
        // written default config is what the v6 check sees.
        configVersion = Utils.versionToDouble(getConfig().getString("version"));
        
        // configVersion is not re-read after this migration, so it still holds the pre-migration
        // value when passed to GuiListService below.
        if ( configVersion < 600 )
        {
            // Back up the pre-v6.0.0 plugin folder and start with a fresh one.
            isOldVersion = true;
            Utils.sendConsoleMessage("Found an old version dtlTraders. Removing and backing up the old plugin folder.");
            getDataFolder().renameTo(new File(getDataFolder().getParentFile(), getVersionName() + " (pre-v6.0.0 backup)"));
            getDataFolder().mkdirs();

            config = new Config(this, "config.yml", false);
        }

        // Set up messages configuration.
        messagesConfig = new MessagesConfig(this);

        // Set up permissions configuration.
        permissionsConfig = new PermissionsConfig(this, "permissions.yml");

        // Set up economy handler.
        economyHandler = new EconomyHandler(this);

        // If there's no economy support, disable the plugin.
        if ( ! economyHandler.isLoaded() )
        {
            // Every service field is still null at this point, so the guards in onDisable skip
            // them all.
            this.getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Initialize data service.
        dataService = new DataService(this);

        // Sets up trade limit service.
        tradeLimitService = new TradeLimitService(this);

        // Sets up GUI management service.
        guiService = new GuiService(this);

        // Sets up the GUI list service, telling it whether the config predates v6.0.0.
        guiListService = new GuiListService(this, configVersion < 600);

        // Set up DtlCustomInventory service.
        dtlCustomInventoryService = new DtlCustomInventoryService(this);

        // Sets up text input service.
        textInputService = new DtlTextInputService(this);

        // Sets up shop editing service.
        shopEditService = new ShopEditService(this);

        // Detect if Citizens is enabled or not. If it is, hook into Citizens.
        if ( Bukkit.getPluginManager().isPluginEnabled("Citizens") )
        {
            Utils.sendConsoleMessage("&aHooking into Citizens!");
            citizensHook = new CitizensHook(this);
            // The trait editor is created only alongside the Citizens hook.
            traitEditService = new TraitEditService(this);        
        }

        // Get command from plugin.yml + Set command executor
        this.getCommand("dtltraders").setExecutor(new DtlTradersCMD(this));

        // Print credits
        Utils.sendConsoleMessage(ChatColor.RED + "dtlTraders is managed by Acme Plugins. " + ChatColor.AQUA + "www.acme-plugins.example");
        Utils.sendConsoleMessage(ChatColor.RED + "Unlock premium features with " + ChatColor.GOLD + PREMIUM_NAME + "!");
        Utils.sendConsoleMessage(ChatColor.RED + "Buy your copy at: " + ChatColor.AQUA + "www.plugin-store.example/dtlTradersPlus");
    }

    @Override
    public void onDisable()
    {
        // The same shutdown order is used by reload; traitEditService exists only when Citizens
        // was hooked during enable.
        if ( dataService != null )
            dataService.onDisable();

        if ( dtlCustomInventoryService != null )
            dtlCustomInventoryService.onDisable();

        if ( textInputService != null )
            textInputService.onDisable();

        if ( traitEditService != null )
            traitEditService.onDisable();
    }

    public void reload()
    {
        try
        {
            Utils.sendConsoleMessage(ChatColor.DARK_AQUA + "Reloading " + getVersionName() + "...");

            if ( dataService != null )
                dataService.onDisable();

            if ( dtlCustomInventoryService != null )
                dtlCustomInventoryService.onDisable();

            if ( textInputService != null )
                textInputService.onDisable();

            if ( traitEditService != null )
                traitEditService.onDisable();

            // GUIs are saved before anything is reloaded, so edits held in memory reach disk
            // before reloadGUIs reads them back.
            for ( AGUI gui : guiListService.getGUIs() )
                guiListService.saveGUI(gui);

            // Only these four are reloaded; the permissions config, economy handler and Citizens
            // hook keep their startup state.
            config.reload();
            messagesConfig.reload();
            dataService.reload();
            guiListService.reloadGUIs();

            Utils.sendConsoleMessage(ChatColor.GREEN + "Done reloading!");
        }
        catch ( Exception ex )
        {
            Utils.sendConsoleMessage(ChatColor.RED + "An error occurred while reloading the plugin! Please report this: ");
            ex.printStackTrace();
            // Any failure while shutting down, saving or reloading disables the plugin, leaving
            // whatever was already reloaded in place.
            this.setEnabled(false);
        }
    }    
    
    // ---------------------------------------------------------------------------------------------------------------
    // Accessors
    // ---------------------------------------------------------------------------------------------------------------
    
    public MessagesConfig getMessagesConfig()
    {
        return messagesConfig;
    }

    public PermissionsConfig getPermissions()
    {
        return permissionsConfig;
    }

    /**
     * Always returns the non-premium name, which also forms the v6 backup folder name.
     */
    public String getVersionName()
    {
        return NON_PREMIUM_NAME;
    }

    // Services

    public DataService getDataService()
    {
        return dataService;
    }

    public GuiService getGuiService()
    {
        return guiService;
    }

    public GuiListService getGuiListService()
    {
        return guiListService;
    }

    public CommandItemService getCommandItemService()
    {
        return commandItemService;
    }

    public DtlCustomInventoryService getDtlCustomInventoryService()
    {
        return dtlCustomInventoryService;
    }

    public DtlTextInputService getTextInputService()
    {
        return textInputService;
    }

    public TradeGUICommandService getTradeGUICommandService()
    {
        return tradeGUICommandService;
    }

    public ShopEditService getShopEditService()
    {
        return shopEditService;
    }

    public CitizensHook getCitizensHook()
    {
        return citizensHook;
    }

    public TraitEditService getTraitEditService()
    {
        return traitEditService;
    }

    public TradeLimitService getTradeLimitService()
    {
        return tradeLimitService;
    }

    // Configs accessors
    public Config getConfigFile()
    {
        return config;
    }

    /**
     * Overrides JavaPlugin's own config handling, so any caller of getConfig gets the Config
     * wrapper's FileConfiguration; onEnable relies on this to read the stored version.
     */
    public FileConfiguration getConfig()
    {
        return config.get();
    }

    /**
     * Like saveConfig and saveDefaultConfig below, this overrides the JavaPlugin method and
     * delegates to the Config wrapper instead of Bukkit's default file handling.
     */
    public void reloadConfig()
    {
        config.reload();
    }

    public void saveConfig()
    {
        config.save();
    }

    public void saveDefaultConfig()
    {
        config.saveDefault();
    }
    
    public EconomyHandler getEconomyHandler()
    {
        return economyHandler;
    }
}
