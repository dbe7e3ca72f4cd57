/*
 * Stand-in for the server's scheduled task (CraftBukkit's CraftTask).
 */
package org.bukkit.craftbukkit.v1_15_R1.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * A task with the tick it runs next and its period (-1 for once).
 */
class CraftTask implements BukkitTask {
    private final int id;
    private final Plugin plugin;
    private final Runnable task;
    private final boolean sync;
    final long period;
    long nextRun;
    private volatile boolean cancelled;

    CraftTask(int id, Plugin plugin, Runnable task, boolean sync, long nextRun, long period) {
        this.id = id;
        this.plugin = plugin;
        this.task = task;
        this.sync = sync;
        this.nextRun = nextRun;
        this.period = period;
    }

    void run() {
        task.run();
    }

    @Override
    public int getTaskId() {
        return id;
    }

    public Plugin getOwner() {
        return plugin;
    }

    public boolean isSync() {
        return sync;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void markCancelled() {
        cancelled = true;
    }
}
