/*
 * Stand-in for the server's scheduler (CraftBukkit's CraftScheduler), driven one tick at a time by
 * the console.
 */
package org.bukkit.craftbukkit.v1_15_R1.scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Each tick runs the due sync tasks on the ticking thread and starts the due async tasks on pool
 * threads; the tick ends when those async runs have finished.
 */
public class CraftScheduler implements BukkitScheduler {
    private final Logger logger;
    private final List<CraftTask> tasks = new ArrayList<CraftTask>();
    private final AtomicInteger ids = new AtomicInteger(1);
    private final AtomicInteger threads = new AtomicInteger(1);
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Craft Scheduler Thread - " + threads.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });
    private long currentTick;

    public CraftScheduler(Logger logger) {
        this.logger = logger;
    }

    private synchronized CraftTask add(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        if (plugin == null || task == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        long repeat = period == 0 ? 1 : period < -1 ? -1 : period;
        CraftTask result = new CraftTask(ids.getAndIncrement(), plugin, task, sync,
                currentTick + Math.max(1, delay), repeat);
        tasks.add(result);
        return result;
    }

    /**
     * Runs one tick.
     */
    public void tick() {
        List<CraftTask> due = new ArrayList<CraftTask>();
        synchronized (this) {
            // The stub counts its own ticks, one per call of tick(), while CraftBukkit takes the
            // tick number from the server's heartbeat.
            currentTick++;
            for (CraftTask task : tasks) {
                if (task.nextRun <= currentTick) {
                    due.add(task);
                }
            }
            Collections.sort(due, new Comparator<CraftTask>() {
                @Override
                public int compare(CraftTask a, CraftTask b) {
                    return a.nextRun != b.nextRun ? Long.compare(a.nextRun, b.nextRun)
                            : Integer.compare(a.getTaskId(), b.getTaskId());
                }
            });
            for (CraftTask task : due) {
                if (task.period > 0) {
                    task.nextRun = currentTick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
        List<Future<?>> running = new ArrayList<Future<?>>();
        for (final CraftTask task : due) {
            if (task.isCancelled()) {
                continue;
            }
            if (task.isSync()) {
                runLogged(task);
            } else {
                running.add(executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        runLogged(task);
                    }
                }));
            }
        }
        // tick() returns only after every async run it started has ended, so an async task always
        // finishes within its tick; in CraftBukkit the main thread does not wait for async tasks,
        // which may run on past the tick.
        for (Future<?> future : running) {
            try {
                future.get();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Async task failed", ex);
            }
        }
    }

    private void runLogged(CraftTask task) {
        try {
            task.run();
        } catch (Throwable ex) {
            logger.log(Level.WARNING, "Task #" + task.getTaskId() + " for " + task.getOwner().getDescription().getFullName()
                    + " generated an exception", ex);
        }
    }

    /**
     * Stops the async threads.
     */
    public void shutdown() {
        executor.shutdownNow();
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return add(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, false, delay, period);
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).getOwner() == plugin) {
                tasks.remove(i).markCancelled();
            }
        }
    }
}
