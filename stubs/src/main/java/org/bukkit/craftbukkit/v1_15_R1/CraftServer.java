/*
 * Stand-in for the Minecraft server (CraftBukkit's CraftServer). Its package name carries the
 * version the plug-in reads. It runs one tick after each console line; see ConsoleCommands for
 * the lines.
 */
package org.bukkit.craftbukkit.v1_15_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_15_R1.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryAnvil;
import org.bukkit.craftbukkit.v1_15_R1.scheduler.CraftScheduler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;

/**
 * The server. start boots it with its plug-ins; run takes one console line and returns what was
 * printed meanwhile; stop disables the plug-ins.
 */
public final class CraftServer implements Server {
    /**
     * The resource listing the built-in stand-in plug-ins: one plugin.yml resource path a line.
     */
    public static final String BUILT_IN_PLUGINS = "stand-in-plugins.txt";

    private final File pluginsFolder;
    private final Set<String> without;
    private final Logger logger;
    private final SimplePluginManager pluginManager;
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final CraftScheduler scheduler;
    private final CraftConsoleCommandSender console;
    private final CraftWorld world;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
    private final Map<String, CraftPlayer> known = new LinkedHashMap<String, CraftPlayer>();
    private final List<CraftPlayer> online = new ArrayList<CraftPlayer>();
    private final StringBuilder output = new StringBuilder();
    private final PrintStream echo;
    private CraftPlayer current;
    private int ticksAfterLine;
    private boolean stopped;
    private String startOutput;

    private CraftServer(File directory, Collection<String> without, PrintStream echo) {
        this.pluginsFolder = new File(directory, "plugins");
        this.without = new HashSet<String>(without);
        this.echo = echo;
        // The logger's only handler writes into the captured output of the running line and the
        // echo stream, where a real server logs to its console and log files.
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) {
                    return;
                }
                String message = record.getMessage() == null ? "" : ChatColor.stripColor(getFormatterMessage(record));
                print(record.getLevel() == Level.INFO ? message : "[" + record.getLevel() + "] " + message);
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    print(trace.toString().trim());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        handler.setLevel(Level.INFO);
        logger.addHandler(handler);
        this.scheduler = new CraftScheduler(logger);
        this.pluginManager = new SimplePluginManager(this);
        this.console = new CraftConsoleCommandSender(this);
        this.world = new CraftWorld(this, "world");
    }

    private static String getFormatterMessage(LogRecord record) {
        return new java.util.logging.SimpleFormatter().formatMessage(record);
    }

    /**
     * Boots a server: loads and enables the built-in stand-in plug-ins (except those named in
     * without), then the given plug-ins, and lets Steve join as an operator.
     * @param directory the server folder; plug-in data goes to directory/plugins/&lt;name&gt;
     * @param without names of plug-ins not to load
     * @param plugins plug-in jars or class folders with a plugin.yml
     * @param echo where printed lines go as well, or null
     * @return the running server; {@link #getStartOutput()} has what the start printed
     */
    public static CraftServer start(File directory, Collection<String> without, List<File> plugins, PrintStream echo) {
        CraftServer server = new CraftServer(directory, without, echo);
        Bukkit.setServer(server);
        server.boot(plugins);
        return server;
    }

    private void boot(List<File> files) {
        pluginsFolder.mkdirs();
        List<Plugin> toEnable = new ArrayList<Plugin>();
        for (PluginDescriptionFile description : builtInPlugins()) {
            if (!without.contains(description.getName())) {
                toEnable.add(pluginManager.loadBuiltInPlugin(description, new File(pluginsFolder, description.getName())));
            }
        }
        toEnable.addAll(pluginManager.loadPlugins(files, pluginsFolder, without));
        for (Plugin plugin : toEnable) {
            enablePlugin(plugin);
        }
        pluginManager.callEvent(new ServerLoadEvent());
        print("Done! For help, type \"help\"");
        // A real server starts with no one online; here Steve joins and is made an operator during
        // boot, so the first console line and slash commands already have a current player.
        CraftPlayer steve = join("Steve");
        steve.setOp(true);
        startOutput = takeOutput();
    }

    private List<PluginDescriptionFile> builtInPlugins() {
        List<PluginDescriptionFile> result = new ArrayList<PluginDescriptionFile>();
        ClassLoader loader = CraftServer.class.getClassLoader();
        InputStream index = loader.getResourceAsStream(BUILT_IN_PLUGINS);
        if (index == null) {
            return result;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(index, StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    InputStream yml = loader.getResourceAsStream(line);
                    if (yml == null) {
                        throw new IOException("Missing built-in plugin description " + line);
                    }
                    try {
                        result.add(new PluginDescriptionFile(yml));
                    } finally {
                        yml.close();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return result;
    }

    /**
     * Registers the plug-in's commands and enables it.
     */
    private void enablePlugin(Plugin plugin) {
        String prefix = plugin.getDescription().getName().toLowerCase(Locale.ENGLISH) + ":";
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> properties = entry.getValue();
            List<String> aliases = new ArrayList<String>();
            if (properties.get("aliases") instanceof List) {
                for (Object alias : (List<?>) properties.get("aliases")) {
                    aliases.add(alias.toString());
                }
            } else if (properties.get("aliases") != null) {
                aliases.add(properties.get("aliases").toString());
            }
            if (properties.get("usage") != null) {
                command.setUsage(properties.get("usage").toString());
            }
            if (properties.get("permission") != null) {
                command.setPermission(properties.get("permission").toString());
            }
            if (properties.get("permission-message") != null) {
                command.setPermissionMessage(properties.get("permission-message").toString());
            }
            List<String> labels = new ArrayList<String>(aliases);
            labels.add(0, entry.getKey());
            for (String label : labels) {
                String key = label.toLowerCase(Locale.ENGLISH);
                if (!commands.containsKey(key)) {
                    commands.put(key, command);
                }
                commands.put(prefix + key, command);
            }
        }
        pluginManager.enablePlugin(plugin);
    }

    /**
     * Runs one console line, then the ticks it asks for (one for most lines).
     * @return what was printed while it ran
     */
    public synchronized String run(String line) {
        takeOutput();
        if (stopped) {
            print("The server is stopped");
            return takeOutput();
        }
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return takeOutput();
        }
        ticksAfterLine = 1;
        try {
            if (trimmed.startsWith("/")) {
                CraftPlayer player = requirePlayer();
                if (player != null) {
                    dispatchCommand(player, trimmed.substring(1));
                }
            } else {
                int space = trimmed.indexOf(' ');
                String word = space == -1 ? trimmed : trimmed.substring(0, space);
                String args = space == -1 ? "" : trimmed.substring(space + 1).trim();
                ConsoleCommands.Handler handler = ConsoleCommands.get(word);
                if (handler == null) {
                    print("Unknown console line '" + word + "'. Type \"help\" for the lines.");
                } else {
                    handler.run(this, args);
                }
            }
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Error while running console line '" + trimmed + "'", ex);
        }
        // Server time moves only here: after each line the scheduler is ticked ticksAfterLine
        // times back to back, or not at all once stopped, while a real server ticks on its own
        // about 20 times a second; repeating tasks advance only as lines run.
        tick(stopped ? 0 : ticksAfterLine);
        return takeOutput();
    }

    /**
     * Sets how many ticks run after the current console line (1 unless a line changes it).
     */
    public void setTicksAfterLine(int ticks) {
        ticksAfterLine = ticks;
    }

    /**
     * Runs ticks: due sync tasks here, due async ones on other threads, awaited.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks && !stopped; i++) {
            scheduler.tick();
        }
    }

    /**
     * Disables the plug-ins (they save their data) and stops the server.
     * @return what was printed meanwhile
     */
    public synchronized String stop() {
        takeOutput();
        halt();
        return takeOutput();
    }

    /**
     * Disables the plug-ins (they save their data) and stops the server; what it prints goes to
     * the output of the running console line.
     */
    public synchronized void halt() {
        if (stopped) {
            return;
        }
        print("Stopping the server");
        pluginManager.disablePlugins();
        for (CraftPlayer player : new ArrayList<CraftPlayer>(online)) {
            player.setOnline(false);
        }
        online.clear();
        current = null;
        stopped = true;
        scheduler.shutdown();
        HandlerList.unregisterAll();
        for (Plugin plugin : pluginManager.getPlugins()) {
            ClassLoader loader = plugin.getClass().getClassLoader();
            if (loader instanceof URLClassLoader && loader != CraftServer.class.getClassLoader()) {
                try {
                    ((URLClassLoader) loader).close();
                } catch (IOException ignored) {
                }
            }
        }
        if (Bukkit.getServer() == this) {
            Bukkit.setServer(null);
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * @return what the start printed
     */
    public String getStartOutput() {
        return startOutput;
    }

    /**
     * Prints a line: it goes to the output of the running console line, and to the echo stream.
     */
    public void print(String line) {
        synchronized (output) {
            output.append(line).append('\n');
            if (echo != null) {
                echo.println(line);
                echo.flush();
            }
        }
    }

    private String takeOutput() {
        synchronized (output) {
            String result = output.toString();
            output.setLength(0);
            return result;
        }
    }

    /**
     * @return the item as the console shows it: MATERIAL xAMOUNT name | lore lines, without
     *         colour codes
     */
    public static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.hasDisplayName()) {
            text.append(' ').append(ChatColor.stripColor(meta.getDisplayName()));
        }
        if (meta != null && meta.hasLore()) {
            for (String line : meta.getLore()) {
                text.append(" | ").append(ChatColor.stripColor(line));
            }
        }
        return text.toString();
    }

    // Players

    /**
     * Lets a player join (again) and makes it the current player.
     */
    public CraftPlayer join(String name) {
        CraftPlayer player = getOnline(name);
        if (player == null) {
            player = known.get(name.toLowerCase(Locale.ENGLISH));
            if (player == null) {
                player = new CraftPlayer(this, name, world.getSpawnLocation());
                known.put(name.toLowerCase(Locale.ENGLISH), player);
            }
            player.setOnline(true);
            online.add(player);
            PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + player.getName() + " joined the game");
            pluginManager.callEvent(event);
            if (event.getJoinMessage() != null) {
                broadcastMessage(event.getJoinMessage());
            }
        }
        current = player;
        return player;
    }

    /**
     * The player leaves: its view closes, then the quit event runs.
     */
    public void quit(CraftPlayer player) {
        if (!online.contains(player)) {
            return;
        }
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(event);
        online.remove(player);
        player.setOnline(false);
        if (event.getQuitMessage() != null) {
            broadcastMessage(event.getQuitMessage());
        }
        if (current == player) {
            current = online.isEmpty() ? null : online.get(0);
        }
    }

    /**
     * @return the online player of that name (any case), or null
     */
    public CraftPlayer getOnline(String name) {
        for (CraftPlayer player : online) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void setCurrentPlayer(CraftPlayer player) {
        current = player;
    }

    /**
     * @return the current player; null, with a line saying so, when no player is online
     */
    public CraftPlayer requirePlayer() {
        if (current == null) {
            print("No player is online");
        }
        return current;
    }

    public CraftWorld getWorld() {
        return world;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    // Server

    @Override
    public String getVersion() {
        // This is a fixed text, while a real server reports its own build.
        return "git-Bukkit-stand-in (MC: 1.15.2)";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is not kept, while on a real server the inventory's getHolder returns it.
        if (size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9!");
        }
        return new CraftInventory(InventoryType.CHEST, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type) {
        return createInventory(owner, type, type.getDefaultTitle());
    }

    /**
     * Here too the owner goes unused; ANVIL gets the anvil inventory that the rename line types
     * into, and every other type a plain inventory of its default size.
     */
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        if (type == InventoryType.ANVIL) {
            return new CraftInventoryAnvil(title);
        }
        return new CraftInventory(type, type.getDefaultSize(), title);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        if (args.length == 0 || args[0].isEmpty()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String label = args[0].toLowerCase(Locale.ENGLISH);
        PluginCommand target = commands.get(label);
        if (target == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            target.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, null == ex.getMessage() ? "Command failed" : ex.getMessage(),
                    ex.getCause() == null ? ex : ex.getCause());
        }
        return true;
    }

    @Override
    public int broadcastMessage(String message) {
        // Every online player gets the message, and the count is all of them, while Bukkit sends
        // it only to holders of the bukkit.broadcast.user permission and counts those.
        for (CraftPlayer player : new ArrayList<CraftPlayer>(online)) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return online.size();
    }

    @Override
    public World getWorld(String name) {
        // The server has one world, so any name but its own gives null, while a real server also
        // has its nether and end worlds.
        return world.getName().equals(name) ? world : null;
    }
}
