package com.zalroro.minevid.dtlTraders.utils.limits;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.scheduler.BukkitRunnable;

public class TradeLimitService {

    private final Main plugin;

    /**
     * Item ID to reset period in seconds. Only positive periods are stored, which keeps the modulo
     * in getItemsToResetLimit from dividing by zero.
     */
    private Map<Integer, Integer> resetItems = new HashMap<>();
    /**
     * Item ID to seconds left. An ID gets its full period the first second after registration and
     * at each reset, and is decremented by one each second in between.
     */
    private Map<Integer, Integer> timeLeft = new HashMap<>();

    //add repeating task to reset purchase limits periodically

    public TradeLimitService(Main plugin) {
        this.plugin = plugin;
        plugin.getDataService().scheduleSaveOnDisable();

        // Runs on the main thread every 20 ticks after a 20-tick delay. The shared second counter
        // goes up before resets are checked.
        new BukkitRunnable() {
            @Override
            public void run() {
                plugin.getDataService().tradeSecondTimer++;

                for (Integer id : resetItems.keySet()) {
                    if (timeLeft.containsKey(id)) {
                        timeLeft.put(id, timeLeft.get(id) - 1);
                    } else {
                        timeLeft.put(id, resetItems.get(id));
                    }
                }

                // Resets follow the shared counter, not the registration time: a 60-second item
                // registered at counter 45 first resets at 60, then at 120.
                List<Integer> idsToReset = getItemsToResetLimit(plugin.getDataService().tradeSecondTimer);

                if (idsToReset == null) {
                    return;
                }

                for (int idToReset : idsToReset) {
                    timeLeft.put(idToReset, resetItems.get(idToReset));
                }

                for (PlayerTradeLimits limits : plugin.getDataService().tradeLimitEntries) {
                    for (int idToReset : idsToReset) {
                        if (limits.items.containsKey(idToReset)) {
                            limits.setItemTradeAmount(idToReset, 0);
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 20, 20);
    }

    /**
     * Returns null instead of an empty list when nothing is due, and the caller relies on that to
     * skip the player loop.
     */
    private List<Integer> getItemsToResetLimit(int clock) {
        List<Integer> res = null;
        for (int id : resetItems.keySet()) {
            int resetTime = resetItems.get(id);
            if (clock % resetTime == 0) {
                if (res == null) res = new ArrayList<>();
                res.add(id);
            }
        }
        return res;
    }

    /**
     * This will register a limit reset item used to reset purchase quotas.
     * The ID of the item is used to link the reset time to an item.
     * A reset time will override the old value. Use 0 to turn it off entirely.
     * Use this if you create a custom item with a different amount of "resetTime" that needs a reset.
     *
     * @param item the item to use
     */
    public void registerLimitResetItem(AGUIItem item) {
        int resetTime;
        if (item instanceof TradableGUIItem) {
            resetTime = ((TradableGUIItem) item).getLimitResetSeconds();
        } else if (item instanceof CommandsGUIItem) {
            resetTime = ((CommandsGUIItem) item).getLimitResetSeconds();
        } else if (item instanceof TradeGUIItem) {
            resetTime = ((TradeGUIItem) item).getLimitResetSeconds();
        } else {
            throw new IllegalArgumentException("That type of item has no limit reset time!");
        }
        // Zero or a negative value turns the reset off by dropping the ID.
        if (resetTime > 0) {
            resetItems.put(item.getID(), resetTime);
        } else {
            resetItems.remove(item.getID());
        }
    }

    /**
     * This will unregister a limit reset item used to reset purchase quotas.
     * The ID of the item is used to link the reset time to an item.
     * Use this if you deleted a custom item with a different amount of "resetTime" that needs a reset.
     *
     * @param item the item to use
     */
    public void unregisterLimitResetItem(AGUIItem item) {
        resetItems.remove(item.getID());
    }

    /**
     * Linear search by UUID. An unknown UUID gets a new entry that is added and saved at once, so
     * every first lookup writes data.
     */
    public PlayerTradeLimits getLimits(UUID uuid) {
        PlayerTradeLimits entry = null;
        for (PlayerTradeLimits e : plugin.getDataService().tradeLimitEntries) {
            if (e.getUUID().equals(uuid)) {
                entry = e;
                break;
            }
        }
        if (entry != null) {   //Found entry
            return entry;
        }

        //Create new entry for this player
        entry = new PlayerTradeLimits(plugin, uuid);
        plugin.getDataService().tradeLimitEntries.add(entry);
        plugin.getDataService().save();
        return entry;
    }

    public PlayerTradeLimits getLimits(OfflinePlayer player) {
        return getLimits(player.getUniqueId());
    }

    /**
     * Will get the time left an item has before it's reset for players.
     * Your item must be registered as a limit reset item using {@link TradeLimitService#registerLimitResetItem(AGUIItem)}
     * in order for the timer to start ticking down.
     *
     * @param id the ID of the item. You may use {@link AGUIItem#getID()} to obtain it.
     * @return the time left. It's -1 if no item was found.
     */
    public int getTimeLeft(int id) {
        // Stays -1 until the timer has run once after registration.
        if (timeLeft.containsKey(id)) {
            return timeLeft.get(id);
        }
        return -1;
    }
}
