/*
 * Part of the stand-in server: the console lines for players, inventories, views, block edits and
 * time.
 */
package org.bukkit.craftbukkit.v1_15_R1;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryAnvil;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryView;
import org.bukkit.craftbukkit.v1_15_R1.inventory.InventoryClicks;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * The built-in console lines.
 */
final class BuiltInConsoleLines {
    private BuiltInConsoleLines() {
    }

    /**
     * Each register call lists its line for help in the order it is made, and a later call for the
     * same word replaces the earlier handler.
     */
    static void registerAll() {
        ConsoleCommands.register("help", "help", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                server.print("/<command> [args] (the current player runs a command)");
                for (String usage : ConsoleCommands.usages().values()) {
                    server.print(usage);
                }
            }
        });
        ConsoleCommands.register("console", "console <command> [args]", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                server.dispatchCommand(server.getConsoleSender(), args.startsWith("/") ? args.substring(1) : args);
            }
        });
        ConsoleCommands.register("join", "join <name>", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                if (args.isEmpty() || args.contains(" ")) {
                    server.print("Usage: join <name>");
                    return;
                }
                if (server.getOnline(args) != null) {
                    server.print(args + " is already online; now acting as " + server.join(args).getName());
                    return;
                }
                server.join(args);
            }
        });
        ConsoleCommands.register("player", "player <name>", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.getOnline(args);
                if (player == null) {
                    server.print("No player named " + args + " is online");
                    return;
                }
                server.setCurrentPlayer(player);
                server.print("Now acting as " + player.getName());
            }
        });
        ConsoleCommands.register("quit", "quit", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player != null) {
                    server.quit(player);
                }
            }
        });
        ConsoleCommands.register("op", "op", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player != null) {
                    player.setOp(true);
                    server.print("Made " + player.getName() + " a server operator");
                }
            }
        });
        ConsoleCommands.register("deop", "deop", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player != null) {
                    player.setOp(false);
                    server.print("Made " + player.getName() + " no longer a server operator");
                }
            }
        });
        ConsoleCommands.register("perm", "perm <node> [true|false|unset]", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                String[] words = args.split("\\s+");
                if (player == null) {
                    return;
                }
                if (args.isEmpty() || words.length > 2) {
                    server.print("Usage: perm <node> [true|false|unset]");
                    return;
                }
                String value = words.length == 2 ? words[1].toLowerCase(Locale.ENGLISH) : "true";
                if (value.equals("unset")) {
                    player.getPermissions().unsetPermission(words[0]);
                    server.print("Unset permission " + words[0] + " for " + player.getName());
                } else if (value.equals("true") || value.equals("false")) {
                    player.getPermissions().setPermission(words[0], Boolean.parseBoolean(value));
                    server.print("Set permission " + words[0] + " to " + value + " for " + player.getName());
                } else {
                    server.print("Usage: perm <node> [true|false|unset]");
                }
            }
        });
        ConsoleCommands.register("sneak", "sneak [on|off]", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player == null) {
                    return;
                }
                player.setSneaking(args.isEmpty() ? !player.isSneaking() : args.equalsIgnoreCase("on"));
                server.print(player.getName() + (player.isSneaking() ? " is sneaking" : " is not sneaking"));
            }
        });
        ConsoleCommands.register("show", "show (the open view and the cursor)", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player == null) {
                    return;
                }
                CraftInventoryView view = player.getOpenViewOrNull();
                if (view == null) {
                    server.print("No view open");
                } else {
                    Inventory top = view.getTopInventory();
                    server.print("View \"" + ChatColor.stripColor(view.getTitle()) + "\" (" + top.getType() + ", "
                            + top.getSize() + " slots)");
                    for (int slot = 0; slot < top.getSize(); slot++) {
                        ItemStack item = top.getItem(slot);
                        if (item != null) {
                            server.print(slot + ": " + CraftServer.describe(item));
                        }
                    }
                    if (top instanceof CraftInventoryAnvil && ((CraftInventoryAnvil) top).getRenameText() != null) {
                        server.print("Typed name: " + ((CraftInventoryAnvil) top).getRenameText());
                    }
                }
                ItemStack cursor = player.getCursorOrNull();
                server.print("Cursor: " + (cursor == null ? "empty" : CraftServer.describe(cursor)));
            }
        });
        ConsoleCommands.register("inv", "inv (the player's own inventory)", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player == null) {
                    return;
                }
                PlayerInventory inventory = player.getInventory();
                CraftInventoryView view = (CraftInventoryView) player.getOpenInventory();
                server.print("Inventory of " + player.getName() + ", held slot " + inventory.getHeldItemSlot() + ":");
                for (int slot = 0; slot < inventory.getSize(); slot++) {
                    ItemStack item = inventory.getItem(slot);
                    if (item != null) {
                        server.print(slot + " (raw " + view.rawSlotOfBottom(slot) + "): " + CraftServer.describe(item));
                    }
                }
            }
        });
        ConsoleCommands.register("click", "click <raw slot> [left|right|shift-left|shift-right|middle|drop|control-drop"
                + "|number <0-8>]", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player == null) {
                    return;
                }
                String[] words = args.split("\\s+");
                ClickType type = ClickType.LEFT;
                int hotbar = -1;
                int raw;
                try {
                    raw = Integer.parseInt(words[0]);
                    if (words.length > 1) {
                        type = ClickType.valueOf(words[1].toUpperCase(Locale.ENGLISH).replace('-', '_')
                                .replace("NUMBER", "NUMBER_KEY"));
                    }
                    if (type == ClickType.NUMBER_KEY) {
                        hotbar = Integer.parseInt(words[2]);
                    }
                } catch (RuntimeException ex) {
                    server.print("Usage: " + ConsoleCommands.usages().get("click"));
                    return;
                }
                InventoryView view = player.getOpenInventory();
                if (raw != InventoryView.OUTSIDE && (raw < 0 || raw >= view.countSlots())) {
                    server.print("No raw slot " + raw + " in the open view (0-" + (view.countSlots() - 1) + ", or -999)");
                    return;
                }
                // The event is built from the view, the raw slot and the click type only, while
                // Bukkit's event also takes the slot type and the InventoryAction; the hotbar
                // number goes only to InventoryClicks.click, never to the event.
                InventoryClickEvent event = new InventoryClickEvent(view, raw, type);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled() && player.getOpenInventory() == view) {
                    InventoryClicks.click(player, view, raw, type, hotbar);
                }
            }
        });
        ConsoleCommands.register("drag", "drag <raw slot> <raw slot>... (spreads the cursor evenly)",
                new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player == null) {
                    return;
                }
                ItemStack cursor = player.getCursorOrNull();
                if (cursor == null) {
                    server.print("Nothing on the cursor");
                    return;
                }
                List<Integer> slots = new ArrayList<Integer>();
                try {
                    for (String word : args.split("\\s+")) {
                        slots.add(Integer.parseInt(word));
                    }
                } catch (NumberFormatException ex) {
                    server.print("Usage: " + ConsoleCommands.usages().get("drag"));
                    return;
                }
                InventoryView view = player.getOpenInventory();
                Map<Integer, ItemStack> items = InventoryClicks.drag(view, cursor, slots);
                if (items.isEmpty()) {
                    server.print("No slot takes the cursor's items");
                    return;
                }
                int placed = 0;
                for (Map.Entry<Integer, ItemStack> entry : items.entrySet()) {
                    ItemStack before = view.getItem(entry.getKey());
                    placed += entry.getValue().getAmount() - (before == null ? 0 : before.getAmount());
                }
                ItemStack newCursor = cursor.clone();
                newCursor.setAmount(cursor.getAmount() - placed);
                // Bukkit's drag event also takes the cursor as it was before the drag, which this
                // one does not; the boolean is fixed at false, and a cursor the drag empties is
                // passed as null.
                InventoryDragEvent event = new InventoryDragEvent(view, newCursor.getAmount() > 0 ? newCursor : null,
                        false, items);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled() && player.getOpenInventory() == view) {
                    for (Map.Entry<Integer, ItemStack> entry : items.entrySet()) {
                        view.setItem(entry.getKey(), entry.getValue());
                    }
                    player.setItemOnCursor(event.getCursor());
                }
            }
        });
        ConsoleCommands.register("close", "close", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player == null) {
                    return;
                }
                if (player.getOpenViewOrNull() == null) {
                    server.print("No view open");
                    return;
                }
                player.closeInventory();
            }
        });
        ConsoleCommands.register("rename", "rename <text> (types into the open anvil)", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player == null) {
                    return;
                }
                CraftInventoryView view = player.getOpenViewOrNull();
                if (view == null || !(view.getTopInventory() instanceof CraftInventoryAnvil)) {
                    server.print("No anvil open");
                    return;
                }
                ((CraftInventoryAnvil) view.getTopInventory()).setRenameText(args);
            }
        });
        ConsoleCommands.register("give", "give <MATERIAL> [amount]", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player == null) {
                    return;
                }
                String[] words = args.split("\\s+");
                Material material = Material.getMaterial(words[0].toUpperCase(Locale.ENGLISH));
                int amount;
                try {
                    amount = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                } catch (NumberFormatException ex) {
                    amount = 0;
                }
                if (material == null || material.isAir() || amount < 1 || words.length > 2) {
                    server.print(material == null || material.isAir() ? "Unknown material " + words[0]
                            : "Usage: give <MATERIAL> [amount]");
                    return;
                }
                Map<Integer, ItemStack> left = player.getInventory().addItem(new ItemStack(material, amount));
                int given = amount - (left.isEmpty() ? 0 : left.get(0).getAmount());
                server.print("Gave " + material.name() + " x" + given + " to " + player.getName()
                        + (given < amount ? " (inventory full, " + (amount - given) + " not given)" : ""));
            }
        });
        ConsoleCommands.register("hold", "hold <0-8>", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player == null) {
                    return;
                }
                try {
                    player.getInventory().setHeldItemSlot(Integer.parseInt(args));
                } catch (IllegalArgumentException ex) {
                    server.print("Usage: hold <0-8>");
                    return;
                }
                ItemStack held = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
                server.print(player.getName() + " holds slot " + args + ": "
                        + (held == null ? "empty" : CraftServer.describe(held)));
            }
        });
        ConsoleCommands.register("drop", "drop (the held stack)", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player == null) {
                    return;
                }
                PlayerInventory inventory = player.getInventory();
                int slot = inventory.getHeldItemSlot();
                ItemStack held = inventory.getItem(slot);
                if (held == null) {
                    server.print("Nothing in hand");
                    return;
                }
                inventory.setItem(slot, null);
                PlayerDropItemEvent event = new PlayerDropItemEvent(player,
                        new CraftItem(server.getWorld(), player.getLocation(), held));
                server.getPluginManager().callEvent(event);
                if (event.isCancelled()) {
                    inventory.setItem(slot, held);
                    server.print("The drop was cancelled");
                } else {
                    server.print(player.getName() + " dropped " + CraftServer.describe(held));
                }
            }
        });
        ConsoleCommands.register("break", "break (the player breaks a block)", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player != null) {
                    // The event is made from the player alone, where Bukkit's BlockBreakEvent also
                    // carries the broken block; no block in the world changes, whether or not a
                    // listener cancels.
                    BlockBreakEvent event = new BlockBreakEvent(player);
                    server.getPluginManager().callEvent(event);
                    server.print(event.isCancelled() ? "The block break was cancelled" : player.getName() + " broke a block");
                }
            }
        });
        ConsoleCommands.register("place", "place (the player places a block)", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                CraftPlayer player = server.requirePlayer();
                if (player != null) {
                    // Only the player is passed, where Bukkit's BlockPlaceEvent also carries the
                    // placed block, the block clicked against and the item in hand; nothing is
                    // placed in the world either way.
                    BlockPlaceEvent event = new BlockPlaceEvent(player);
                    server.getPluginManager().callEvent(event);
                    server.print(event.isCancelled() ? "The block place was cancelled" : player.getName() + " placed a block");
                }
            }
        });
        ConsoleCommands.register("tick", "tick [n] (runs n ticks instead of one)", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                try {
                    server.setTicksAfterLine(args.isEmpty() ? 1 : Integer.parseInt(args));
                } catch (NumberFormatException ex) {
                    server.print("Usage: tick [n]");
                }
            }
        });
        ConsoleCommands.register("wait", "wait <seconds> (runs 20 ticks a second)", new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                try {
                    // The ticks run one after another at once, with no real time passing, unlike a
                    // real server, which spreads 20 ticks over each second of wall-clock time; for
                    // example, "wait 1.5" gives 30 ticks.
                    server.setTicksAfterLine((int) Math.round(Double.parseDouble(args) * 20));
                } catch (NumberFormatException ex) {
                    server.print("Usage: wait <seconds>");
                }
            }
        });
        ConsoleCommands.register("stop", "stop (disables the plug-ins; the end of the input does too)",
                new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                server.halt();
            }
        });
    }
}
