/*
 * Persists the plugin's runtime counters (next item id, per-player trade limit entries, a trade
 * second timer) in a binary data.dat in the plugin data folder. The constructor loads the file at
 * once and starts a repeating main-thread check that hands a pending save to an async task.
 * onDisable saves synchronously instead. load must read exactly the fields save writes, in the
 * same order.
 */
package com.zalroro.minevid.dtlTraders.data;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.utils.limits.PlayerTradeLimits;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.scheduler.BukkitRunnable;

public class DataService {
    private final Main plugin;
    private final File dataFile;

    public int nextItemID = 1; //The next id of the items to add
    public List<PlayerTradeLimits> tradeLimitEntries = new ArrayList<>();
    public int tradeSecondTimer = 0;

    private boolean savePending = false;
    private boolean saveOnDisable = false;


    public DataService(Main plugin) {
        this.plugin = plugin;
        dataFile = new File(plugin.getDataFolder(), "data.dat");
        load();
        // Runs every 1200 ticks, about a minute at the normal 20 ticks per second. The flag is
        // cleared on the main thread before the write moves off it.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (savePending) {
                    savePending = false;
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            save();
                        }
                    }.runTaskAsynchronously(plugin);
                }
            }
        }.runTaskTimer(plugin, 1200, 1200);
    }

    public void onDisable() {
        // Either flag leads to a synchronous write, so it finishes before onDisable returns.
        if (saveOnDisable || savePending) {
            savePending = false;
            save();
        }
    }

    public void reload() {
        // Because save runs first, load reads back the in-memory values just written rather than
        // edits made to the file meanwhile.
        save();
        load();
        savePending = false;
    }

    public void load() {
        // On first start this writes the defaults (id 1, no entries, timer 0), so the reads below
        // find a complete file.
        if (!dataFile.exists()) save();
        try {
            DataInputStream dis = new DataInputStream(new FileInputStream(dataFile));
            // Version string of the data file
            dis.readUTF();

            nextItemID = dis.readInt();

            // Cleared so entries are replaced, not appended. Each entry reads its own bytes, so
            // the count must match what save wrote.
            tradeLimitEntries.clear();
            int tradeLimitEntriesSize = dis.readInt();
            for (int i = 0; i < tradeLimitEntriesSize; i++) {
                tradeLimitEntries.add(PlayerTradeLimits.deserialize(plugin, dis));
            }
            tradeSecondTimer = dis.readInt();

            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        try {
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(dataFile));
            dos.writeUTF("6.0.1");

            dos.writeInt(nextItemID);

            dos.writeInt(tradeLimitEntries.size());
            for (int i = 0; i < tradeLimitEntries.size(); i++) {
                tradeLimitEntries.get(i).serialize(dos);
            }
            dos.writeInt(tradeSecondTimer);

            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Schedule the file to save on the disable of the plugin
     */

    public void scheduleSaveOnDisable() {
        saveOnDisable = true;
    }
}
