/*
 * Stand-in for AnvilGUI's net.wesjd.anvilgui.AnvilGUI: a text prompt shown as an anvil view. The
 * left slot holds a paper named with the starting text; a click on the result slot hands the name
 * typed into the anvil to the completion function.
 */
package net.wesjd.anvilgui;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * An open anvil text prompt. Every click in its view is cancelled; it stops listening once its view
 * closes.
 */
public class AnvilGUI {

    /**
     * The left input slot, holding the named paper.
     */
    private static final int SLOT_INPUT_LEFT = 0;
    /**
     * The result slot; clicking it completes the prompt.
     */
    private static final int SLOT_OUTPUT = 2;

    private final Player player;
    private final String text;
    private final BiFunction<Player, String, Response> completeFunction;
    private final Consumer<Player> closeListener;
    private final Inventory inventory;
    private final Listener listener = new ListenUp();

    private AnvilGUI(Plugin plugin, Player player, String text, BiFunction<Player, String, Response> completeFunction,
            Consumer<Player> closeListener) {
        this.player = player;
        this.text = text;
        this.completeFunction = completeFunction;
        this.closeListener = closeListener;

        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta meta = paper.getItemMeta();
        meta.setDisplayName(text);
        paper.setItemMeta(meta);
        inventory = Bukkit.createInventory(null, InventoryType.ANVIL);
        inventory.setItem(SLOT_INPUT_LEFT, paper);

        Bukkit.getPluginManager().registerEvents(listener, plugin);
        player.openInventory(inventory);
    }

    /**
     * @return the name typed into the anvil, or the paper's name if nothing was typed
     */
    private String getTypedText() {
        String typed = ((AnvilInventory) inventory).getRenameText();
        return typed == null ? text : typed;
    }

    /**
     * Listens to the clicks in and the closing of this prompt's view.
     */
    private class ListenUp implements Listener {

        @EventHandler
        public void onInventoryClick(InventoryClickEvent event) {
            if (!event.getInventory().equals(inventory)) {
                return;
            }
            event.setCancelled(true);
            // This completes even when the result slot is empty, and it passes the rename text.
            // AnvilGUI instead reads the result item's name and ignores clicks on an empty result
            // slot.
            if (event.getRawSlot() == SLOT_OUTPUT) {
                Response response = completeFunction.apply(player, getTypedText());
                if (response.closes) {
                    player.closeInventory();
                }
            }
        }

        @EventHandler
        public void onInventoryClose(InventoryCloseEvent event) {
            if (!event.getInventory().equals(inventory)) {
                return;
            }
            HandlerList.unregisterAll(this);
            if (closeListener != null) {
                closeListener.accept(player);
            }
        }
    }

    /**
     * Sets up and opens an anvil text prompt.
     */
    public static class Builder {

        private Plugin plugin;
        private String text = "";
        private BiFunction<Player, String, Response> completeFunction;
        private Consumer<Player> closeListener;

        public Builder() {
        }

        /**
         * @param plugin the plug-in the prompt's listener is registered for
         * @return this builder
         */
        public Builder plugin(Plugin plugin) {
            this.plugin = plugin;
            return this;
        }

        /**
         * @param text the starting text, the name of the paper in the left slot
         * @return this builder
         */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /**
         * @param completeFunction called with the player and the typed name when the result slot
         *            is clicked
         * @return this builder
         */
        public Builder onComplete(BiFunction<Player, String, Response> completeFunction) {
            this.completeFunction = completeFunction;
            return this;
        }

        /**
         * @param closeListener called whenever the prompt's view closes
         * @return this builder
         */
        public Builder onClose(Consumer<Player> closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        /**
         * Opens the prompt.
         * @param player the player who sees it
         * @return the open prompt
         */
        public AnvilGUI open(Player player) {
            // Nothing is checked here. AnvilGUI's open throws when the plug-in, completion
            // function or player is null.
            return new AnvilGUI(plugin, player, text, completeFunction, closeListener);
        }
    }

    /**
     * What to do after the completion function ran.
     */
    public static class Response {

        private final boolean closes;

        private Response(boolean closes) {
            this.closes = closes;
        }

        /**
         * @return a response that closes the prompt
         */
        public static Response close() {
            return new Response(true);
        }
    }
}
