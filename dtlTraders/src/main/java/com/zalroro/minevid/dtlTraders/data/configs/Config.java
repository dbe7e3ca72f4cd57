/*
 * Wraps one YAML file in the plugin data folder. If the file is missing, it is first seeded from a
 * bundled resource: shop.yml for shops, otherwise the resource named by the last path part. The
 * parsed configuration is loaded lazily on the first get. Each reload rereads the file and
 * attaches the bundled resource as defaults, so keys absent from the file fall back to the bundled
 * values.
 */
package com.zalroro.minevid.dtlTraders.data.configs;

import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Config {
    private JavaPlugin plugin;
    private String name;
    private File file;
    private FileConfiguration config;
    private boolean isShop;

    public Config(JavaPlugin plugin, String name, boolean isShop) {
        this.plugin = plugin;
        this.name = name;
        this.file = new File(plugin.getDataFolder(), name);
        this.isShop = isShop;
        this.saveDefault();
    }

    /**
     * Saves the default file to the config folder if no file exist
     */
    public void saveDefault() {
        // An existing file is never overwritten, so user edits survive restarts; mkdirs lets names
        // with folders, such as "shops/food.yml", be created.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            String[] pathParts = name.split("/");
            if (!isShop) {
                // For "shops/food.yml" the split gives ["shops", "food.yml"], so the bundled
                // "food.yml" is copied.
                this.copy(plugin.getResource(pathParts[pathParts.length - 1]), file);
            } else {
                this.copy(plugin.getResource("shop.yml"), file);
            }
        }
    }

    /**
     * Copies the content of a stream to a new file
     *
     * @param in     The stream to copy from
     * @param toFile The file to copy to
     */
    private void copy(InputStream in, File toFile) {
        try {
            OutputStream out = new FileOutputStream(toFile);
            // Copies in chunks of up to 1048 bytes until read reports no more data; both streams
            // are closed only after the loop completes.
            byte[] buf = new byte[1048];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (Exception ex) {
            Utils.sendConsoleMessage(ChatColor.RED + "An error occurred while copying a config file...");
            ex.printStackTrace();
        }
    }

    /**
     * Saves the config file
     */
    public void save() {
        // Nothing has been loaded yet, so there is nothing to write and the file on disk is left
        // as it is.
        if (this.config == null) {
            return;
        }
        try {
            this.config.save(this.file);
        } catch (IOException ex) {
            Utils.sendConsoleMessage(ChatColor.RED + "An error occurred while saving the config file '" + ChatColor.YELLOW + name + ChatColor.RED + "'!");
            ex.printStackTrace();
        }
    }

    /**
     * Get the config file
     *
     * @return The config file
     */
    public FileConfiguration get() {
        if (this.config == null) {
            // The first access parses the file; later calls return the same cached object until
            // reload is called again.
            this.reload();
        }
        return this.config;
    }

    /**
     * Reloads the config file
     */
    public void reload() {
        this.config = YamlConfiguration.loadConfiguration(this.file);
        try {
            InputStreamReader defConfigStream;
            if (isShop) {
                defConfigStream = new InputStreamReader(plugin.getResource("shop.yml"), "UTF8");
            } else {
                // As in saveDefault, the last path part names the bundled resource.
                defConfigStream = new InputStreamReader(plugin.getResource(name.substring(name.lastIndexOf('/') + 1)), "UTF8");
            }

            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            // Defaults are only a fallback for lookups: get on a key missing from the file returns
            // the bundled value, without writing it into the file.
            this.config.setDefaults(defConfig);
        } catch (IOException ex) {
            Utils.sendConsoleMessage(ChatColor.RED + "An error occurred while reloading config '" + ChatColor.YELLOW + file.getName() + ChatColor.RED + "'!");
            ex.printStackTrace();
        }
    }

    /**
     * The file
     *
     * @return The file
     */
    public File getFile() {
        return this.file;
    }
}
