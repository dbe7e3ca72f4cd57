/*
 * Stand-in for the Bukkit API: org.bukkit.scheduler.BukkitScheduler.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on later server ticks: sync tasks on the main thread, async ones on another thread.
 * Delays and periods count ticks; a delay below 1 means the next tick.
 */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);

    void cancelTasks(Plugin plugin);
}
