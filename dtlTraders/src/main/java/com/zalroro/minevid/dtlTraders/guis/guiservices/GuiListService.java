package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.data.configs.Config;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;

/**
 * Takes care of loading, unloading, saving and storing into memory guis.
 */
public class GuiListService {
    private final Main plugin;
    private Map<String, AGUI> guis = new HashMap<>();
    private Map<String, Config> shopConfigs = new HashMap<>();
    /**
     * With oldVersion set, the single legacy guis.yml is converted into per-shop files under
     * shops/. Otherwise the shops folder is loaded directly.
     */
    public GuiListService(Main plugin,boolean oldVersion) {
        this.plugin = plugin;
        if(oldVersion){
            
            try {
                // The legacy file is read from the backup folder next to this plugin's data folder
                // and copied into the data folder. If the copy fails, the stack trace is printed
                // and conversion still goes on.
                File guisFile=new File(plugin.getDataFolder().getParentFile(), plugin.getVersionName() + " (pre-v6.0.0 backup)/guis.yml");
                File file=new File(plugin.getDataFolder(),guisFile.getName());
                Utils.copyFile(guisFile,file);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            Config guiConfig = new Config(plugin, "guis.yml",false);
            Utils.sendConsoleMessage(ChatColor.GREEN+"Old gui config found!");
            Utils.sendConsoleMessage(ChatColor.DARK_AQUA+"Converting old shops to new ones...");
            int counter=0;
            for (String guiName : guiConfig.get().getKeys(false)) {
                AGUI agui = TradeGUI.fromConfig(plugin, guiConfig.get().getConfigurationSection(guiName),oldVersion);
                // saveGUI lowercases each key, so keys that differ only in case are written to the
                // same file, and the later one overwrites the earlier.
                saveGUI(guiName,agui);
                counter++;
            }
            Utils.sendConsoleMessage("All shops converted! ("+counter+")");
            Utils.sendConsoleMessage("Removing old guis.yml file...");
            Utils.sendConsoleMessage(guiConfig.getFile().delete() ? ChatColor.GREEN+"Guis.yml file removed!" : ChatColor.RED+"Couldn't remove old guis.yml file!");
            
        }else{
            reloadGUIs();
        }
    }
    /**
     * Reload the guis config. Clears loaded guis.
     */
    public void reloadGUIs() {
        // Both maps are emptied first, so shops whose files were removed are gone after a reload.
        guis.clear();
        shopConfigs.clear();
        File shopsDir = new File(plugin.getDataFolder(), "shops");
        if (!shopsDir.exists()){
            shopsDir.mkdirs();
        }
        // If mkdirs fails or a plain file holds the name, nothing is loaded.
        if (!shopsDir.isDirectory()) {
            return;
        }

        File[] shopDirs = shopsDir.listFiles();
        if (shopDirs == null) {
            // Not a directory
            return;
        }

        for (final File shopDir : shopDirs) {
            // Each entry in shops/ is expected to be a folder holding a yml named after itself,
            // e.g. shops/foo/foo.yml.
            Config shopConfig = new Config(plugin, "shops/" + shopDir.getName() + "/" + shopDir.getName() + ".yml", true);

            // One file may hold several top-level sections. Each becomes its own gui, and all of
            // them map to the same Config. Names are kept lowercased, as getGUI and saveGUI look
            // them up.
            for (String shopName : shopConfig.get().getKeys(false)) {
                try{
                    AGUI gui = TradeGUI.fromConfig(plugin, shopConfig.get().getConfigurationSection(shopName),false);
                    guis.put(shopName.toLowerCase(), gui);
                    shopConfigs.put(shopName.toLowerCase(), shopConfig);
                }
                catch(Exception ex){
                    Utils.sendConsoleMessage(ChatColor.RED+"Failed to load GUI "+shopDir.getName() +" : ");
                    ex.printStackTrace();
                }
            }
        }
        Utils.sendConsoleMessage(ChatColor.GREEN + "Loaded " + guis.size() + " guis from the guis config!");
    }

    /**
     * Reload one shop's file, shops/<name>/<name>.yml. The guis it holds replace the loaded ones.
     * @param name the name of the shop
     */
    public void reloadGUIs(String name) {
        name = name.toLowerCase();
        Config shopConfig = new Config(plugin, "shops/" + name + "/" + name + ".yml", true);
        for (String shopName : shopConfig.get().getKeys(false)) {
            guis.put(shopName.toLowerCase(), TradeGUI.fromConfig(plugin, shopConfig.get().getConfigurationSection(shopName), false));
            shopConfigs.put(shopName.toLowerCase(), shopConfig);
        }
    }

    /**
     * Gets an already loaded gui object.
     * @param name the name of the gui
     * @return the gui, or null if it was not found
     */
    public AGUI getGUI(String name) {
        return guis.get(name.toLowerCase());
    }

    public List<AGUI> getGUIs() {
        // This is a snapshot, so later loads or saves don't show in the returned list.
        return Collections.unmodifiableList(new ArrayList<>(guis.values()));
    }

    public Map<String, AGUI> getGUIsWithNames() {
        // This is a read-only view that reflects later changes to the map.
        return Collections.unmodifiableMap(guis);
    }

    /**
     * Saves a given gui to config. {@code gui} can be null, in which case the gui will be deleted.
     * @param name name of the gui
     * @param gui gui object to save
     */
    public void saveGUI(String name, AGUI gui) {
        // The name is lowercased so the map key and file path match what getGUI looks up.
        name = name.toLowerCase();
        if (gui == null) {
            guis.remove(name);
            // The name must already have a config entry, from a load or an earlier save. Only the
            // yml file is deleted, not its folder.
            File file = shopConfigs.get(name).getFile();
            if (file.exists()){
                file.delete();
            }
            shopConfigs.remove(name);
        }
        else{
            if (gui instanceof TradeGUI) {
                TradeGUI tradeGUI = (TradeGUI) gui;
                guis.put(name, gui);

                File shops = new File(plugin.getDataFolder(), "shops");
                if (!shops.exists()){
                    shops.mkdirs();
                }
                Config guiConfig = new Config(plugin, "shops/" + name + "/" + name + ".yml", true);
                // The old section is dropped before it is recreated, so keys no longer produced by
                // toConfig don't linger.
                guiConfig.get().set(name, null);
                tradeGUI.toConfig(guiConfig.get().createSection(name));
                guiConfig.save();

                shopConfigs.put(name, guiConfig);
            } else {
                Utils.sendConsoleMessage(ChatColor.RED + "This gui doesn't support config saving!");
            }
        }
    }

    public void saveGUI(String name) {
        name = name.toLowerCase();
        AGUI gui = guis.get(name);
        if (gui == null) {
            Utils.sendConsoleMessage(ChatColor.RED + "Could not find a gui called " + ChatColor.GOLD + name);
        }
        else {
            saveGUI(name, gui);
        }
    }

    public void saveGUI(AGUI gui) {
        String name = null;
        // The match is by identity, not equals. If one object is stored under several names, the
        // last one iterated is used.
        for (String key : guis.keySet()) {
            if (gui == guis.get(key)) {
                name = key;
            }
        }

        if (name == null) {
            Utils.sendConsoleMessage(ChatColor.RED + "Could not find the wanted GUI!");
        }
        else {
            saveGUI(name, gui);
        }
    }
}
