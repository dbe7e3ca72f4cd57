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

    BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);

    /**
     * @return the task id
     */
    int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);

    int scheduleSyncDelayedTask(Plugin plugin, Runnable task);

    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

    void cancelTask(int taskId);

    void cancelTasks(Plugin plugin);

    /**
     * @return whether the task is waiting to run or repeating
     */
    boolean isQueued(int taskId);
}
