/*
 * Runs per-player trait edit sessions and the admin menu that starts them. openTraitEditGUI shows
 * a custom inventory whose buttons either start a session, open the create-trader confirmation,
 * open shop management, reload the plugin or print info. A session lives in editSessions keyed by
 * player; while one exists, the event handlers cancel inventory clicks, drags, block breaks and
 * places, interactions and drops. That leaves the player only two actions: right-click a Citizens
 * NPC with the select stick, or drop the stick. A right-click dispatches on the session's mode to
 * add the trader trait, edit the NPC's trade shop or change its shop, and each successful path
 * ends the session.
 */
package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.VersionSupport;
import com.zalroro.minevid.dtlTraders.utils.citizens.TraderTrait;
import com.zalroro.minevid.dtlTraders.utils.citizens.TraitEditSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class TraitEditService implements Listener {

    /**
     * Sent when a click, break or place is cancelled during a session; drags, interactions and
     * drops are cancelled without it.
     */
    private static final String IN_SESSION_MESSAGE = Utils.PREFIX + ChatColor.RED + "You're in a trait edit session! Drop the tool to end the session.";

    /**
     * Not inserted directly: openTraitEditGUI passes it with the row count to
     * Utils.generateUtilButton and inserts the result.
     */
    private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<String>()));

    /**
     * createTrader only treats a click as yes or no when the clicked item isSimilar to one of
     * these two stacks.
     */
    private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Yes", new ArrayList<>());
    private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "No", new ArrayList<>());

    // GUI edit menu items
    private static final InventoryItem TEM_CREATE_TRADER = new InventoryItem(0, 1, Utils.createItem("MONSTER_EGG", 1, 120, ChatColor.GOLD + "Create trader NPC", Arrays.asList(ChatColor.GRAY + "This will create an NPC", ChatColor.GRAY + "with the trader trait.")));
    private static final InventoryItem TEM_ADD_TRAIT = new InventoryItem(2, 1, Utils.createItem(Material.NAME_TAG, 1, 0, ChatColor.GOLD + "Add trader trait to NPC", Arrays.asList(ChatColor.GRAY + "This will give you a select stick", ChatColor.GRAY + "right click to select and add the trader", ChatColor.GRAY + "trait to an NPC.")));
    private static final InventoryItem TEM_EDIT_SHOP = new InventoryItem(4, 1, Utils.createItem(Material.CHEST, 1, 0, ChatColor.GOLD + "Edit trader's NPC shop", Arrays.asList(ChatColor.GRAY + "This will give you a select stick", ChatColor.GRAY + "right click to select and edit a trader's NPC shop.")));
    private static final InventoryItem TEM_CHANGE_SHOP = new InventoryItem(6, 1, Utils.createItem(Material.FEATHER, 1, 0, ChatColor.GOLD + "Change trader's shop", Arrays.asList(ChatColor.GRAY + "This will give you a select stick", ChatColor.GRAY + "right click to select and change a trader's shop.")));
    private static final InventoryItem TEM_MANAGE_SHOP = new InventoryItem(8, 1, Utils.createItem(Material.EMERALD, 1, 0, ChatColor.GOLD + "Manage shops", Arrays.asList(ChatColor.GRAY + "Edit or create shops")));
    private static final InventoryItem TEM_RELOAD_PLUGIN = new InventoryItem(0, 3, Utils.createItem(Material.REDSTONE, 1, 0, ChatColor.GOLD + "Reload dtlTraders", Arrays.asList(ChatColor.GRAY + "Reload the plugin", ChatColor.GRAY + "reload the config files.")));
    private static final InventoryItem TEM_INFO = new InventoryItem(2, 3, Utils.createItem(Material.MAP, 1, 0, ChatColor.GOLD + "Plugin info & Support", Arrays.asList(ChatColor.GRAY + "Link to plugin pages", ChatColor.GRAY + "plugin & server version", ChatColor.GRAY + "mail & discord link.")));

    private final Main plugin;

    /**
     * One session per player at most; startEditSession ends any existing one first, and endSession
     * removes the entry before ending the session itself.
     */
    private Map<Player, TraitEditSession> editSessions = new HashMap<>();

    public TraitEditService(Main plugin) {
        this.plugin = plugin;
        // Registering here means every handler below is active as soon as the service is
        // constructed.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void onDisable() {
        //End all but don't wait
        List<Player> players = new ArrayList<>(editSessions.keySet());
        for(Player player : players) {
            endSession(player);
        }
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent e) {
        // Ends the session immediately so its tool is removed; does nothing if the player had no
        // session.
        endSession(e.getPlayer());
    }

    //Cancel events while in a session
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onInventoryClickEvent(InventoryClickEvent e) {
        // getWhoClicked is a HumanEntity; for a player it is the same object used as the map key.
        // LOW priority with ignoreCancelled means this runs early and skips clicks that are
        // already cancelled.
        if(editSessions.containsKey(e.getWhoClicked())) {
            e.getWhoClicked().sendMessage(IN_SESSION_MESSAGE);
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryDragEvent(InventoryDragEvent e) {
        if(editSessions.containsKey(e.getWhoClicked())) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockBreakEvent(BlockBreakEvent e) {
        if(editSessions.containsKey(e.getPlayer())) {
            e.getPlayer().sendMessage(IN_SESSION_MESSAGE);
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockPlaceEvent(BlockPlaceEvent e) {
        if(editSessions.containsKey(e.getPlayer())) {
            e.getPlayer().sendMessage(IN_SESSION_MESSAGE);
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent e) {
        // Cancels every block or air interaction; right-clicks on entities arrive as
        // PlayerInteractEntityEvent and are handled below.
        if(editSessions.containsKey(e.getPlayer())) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerDropItemEvent(PlayerDropItemEvent e) {
        Player player = e.getPlayer();
        if(editSessions.containsKey(player)) {
            // Every drop is cancelled, the stick included, so the item stays in the inventory
            // until the session removes it.
            e.setCancelled(true);
            //Stop session on tool drop
            if(e.getItemDrop().getItemStack().equals(TraitEditSession.SELECT_STICK)) {
                // wait is true, so session.end runs a tick later, after the cancelled drop has put
                // the item back into the inventory.
                endSession(player, true);
                player.sendMessage(Utils.PREFIX + ChatColor.GREEN + "Trait edit session ended.");
            }
        }
    }

    @EventHandler
    public void onPlayerInteractEntityEvent(PlayerInteractEntityEvent e) {
        Player player = e.getPlayer();
        if(editSessions.containsKey(player)) {
            // getNPC gives null for entities that are not NPCs, so right-clicks on other entities
            // are neither cancelled nor handled.
            NPC npc = CitizensAPI.getNPCRegistry().getNPC(e.getRightClicked());
            if(npc == null)
                return;
            // Cancelled before the hand check, so the off-hand event for the same click is
            // cancelled too.
            e.setCancelled(true);

            try {
                // Newer servers fire this event once per hand; only the main-hand event continues,
                // so one click acts once.
                if(e.getHand() != EquipmentSlot.HAND) {
                    return;
                }
            } catch (NoSuchMethodError ex) {
                //On 1_8 we ignore the hand
            }
            //Check if selected
            ItemStack hand = VersionSupport.getItemInMainHand(player);
            // isSimilar ignores the amount, so any stack matching the stick's type and meta
            // counts.
            if(!TraitEditSession.SELECT_STICK.isSimilar(hand)) {
                return;
            }
            TraitEditSession session = editSessions.get(player);

            // Modes are int constants compared with ==. A mode matching none of the three branches
            // does nothing and keeps the session open.
            if(session.mode == TraitEditSession.ADD_TRAIT) {
                //Check if has trait
                if(npc.hasTrait(TraderTrait.class)) {
                    e.getPlayer().sendMessage(Utils.PREFIX + ChatColor.RED + "That npc already has the trader trait! Please choose to change the shop instead.");
                    // The session stays open on this refusal, so the player can right-click
                    // another NPC.
                    return;
                }

                //Add trait
                TraderTrait trait = new TraderTrait();
                npc.addTrait(trait);

                // The shop select GUI opens for the new trait before the session ends and removes
                // the stick.
                plugin.getCitizensHook().openGUISelectGUI(player, trait);

                endSession(player);
            } else if(session.mode == TraitEditSession.EDIT_SHOP) {
                //Check if has trait
                if(!npc.hasTrait(TraderTrait.class)) {
                    player.sendMessage(Utils.PREFIX + ChatColor.RED + "That npc does not have the trader trait! Please add it first.");
                    return;
                }
                TraderTrait trait = npc.getTrait(TraderTrait.class);

                //Check if set
                AGUI gui = plugin.getGuiListService().getGUI(trait.getGUIName());
                // Null means the trait's GUI name does not resolve to a registered GUI.
                if(gui == null) {
                    player.sendMessage(Utils.PREFIX + ChatColor.RED + "That npc does not have a trader shop selected! Please add one first.");
                    return;
                }
                //Check type
                if(!(gui instanceof TradeGUI)) {
                    player.sendMessage(Utils.PREFIX + ChatColor.RED + "That npc has a different gui type selected! Editing only supports trade GUIs.");
                    return;
                }
                TradeGUI shop = (TradeGUI) gui;

                //Edit Shop
                plugin.getShopEditService().editShop(player, 0, shop);

                //End session
                endSession(player);
            } else if(session.mode == TraitEditSession.CHANGE_SHOP) {
                //Check if has trait
                if(!npc.hasTrait(TraderTrait.class)) {
                    player.sendMessage(Utils.PREFIX + ChatColor.RED + "That npc does not have the trader trait! Please add it first.");
                    return;
                }
                TraderTrait trait = npc.getTrait(TraderTrait.class);

                //Open gui shop select gui
                plugin.getCitizensHook().openGUISelectGUI(player, trait);

                //End session
                endSession(player);
            }
        }
    }

    private void startEditSession(Player player, int mode) {
        // Ending first runs the old session's end so its tool is removed; otherwise put would
        // overwrite it without cleanup.
        endSession(player); //Another session might already be running
        editSessions.put(player, new TraitEditSession(player, mode));
        player.sendMessage(Utils.PREFIX + ChatColor.GREEN + "Please right click an NPC with the stick. Drop the stick to exit select mode.");
    }

    /**
     * The map entry is always removed at once, so the handlers stop blocking immediately; wait
     * only decides whether session.end runs now or on the next tick via runTask.
     */
    public void endSession(Player player, boolean wait) {
        TraitEditSession session = editSessions.get(player);
        if(session != null) {
            editSessions.remove(player);
            if(wait) {
                //Delay by a tick on some events.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        //Remove select tool
                        session.end();
                    }
                }.runTask(plugin);
            } else {
                //Remove select tool
                session.end();
            }
        }
    }

    public void endSession(Player player) {
        endSession(player, false);
    }

    public void openTraitEditGUI(Player player) {
        int amountRows = 5;
        // Five rows of nine slots give 45 slots for the buttons.
        ItemStack[] invContents = new ItemStack[amountRows*9];

        //Add buttons
        TEM_ADD_TRAIT.insert(invContents);
        TEM_ADD_TRAIT.insert(invContents);
        TEM_CREATE_TRADER.insert(invContents);
        TEM_EDIT_SHOP.insert(invContents);
        TEM_CHANGE_SHOP.insert(invContents);
        TEM_MANAGE_SHOP.insert(invContents);
        TEM_RELOAD_PLUGIN.insert(invContents);
        TEM_INFO.insert(invContents);

        //Add back button
        InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK);
        BACK_ITEM.insert(invContents);

        //Open gui
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Trait edit GUI", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                // Clicks in the player's own inventory do nothing; every path of this method
                // returns true.
                if(!clickedInGUI) {
                    return true;
                }

                //Check back button
                if(BACK_ITEM.isSlot(slot)) {
                    player.closeInventory();
                }
                //Manage trait edit sessions
                else if(TEM_ADD_TRAIT.isSlot(slot)) {
                    // Once the session exists every InventoryClickEvent for the player is
                    // cancelled, so the menu is closed first.
                    player.closeInventory();
                    startEditSession(player, TraitEditSession.ADD_TRAIT);
                }
                else if(TEM_CREATE_TRADER.isSlot(slot)) {
                    // The menu is not closed here; createTrader opens its confirmation inventory
                    // in its place.
                    createTrader(player);
                }
                else if(TEM_EDIT_SHOP.isSlot(slot)) {
                    player.closeInventory();
                    startEditSession(player, TraitEditSession.EDIT_SHOP);
                }
                else if(TEM_CHANGE_SHOP.isSlot(slot)) {
                    player.closeInventory();
                    startEditSession(player, TraitEditSession.CHANGE_SHOP);
                }
                else if(TEM_MANAGE_SHOP.isSlot(slot)) {
                    player.closeInventory();
                    // selectShop gets page 0 and a TradeGUI class filter; the cast below depends
                    // on that filter returning only TradeGUI instances.
                    plugin.getShopEditService().selectShop(player, (guiName, gui) -> {
                        TradeGUI tradeGui = (TradeGUI) gui;
                        plugin.getShopEditService().editShopSettings(player, tradeGui, 0);
                    }, 0, new Class[]{TradeGUI.class});
                }
                else if(TEM_RELOAD_PLUGIN.isSlot(slot)) {
                    player.closeInventory();
                    // Reloads the plugin and its config files, then confirms in chat.
                    plugin.reload();
                    player.sendMessage(ChatColor.GREEN + "Successfully reloaded dtlTraders.");
                }
                else if(TEM_INFO.isSlot(slot)) {
                    player.closeInventory();
                    // Prints plugin pages, support contacts and versions in chat after closing the
                    // menu.
                    player.sendMessage(ChatColor.YELLOW + "[Plugin webpages]");
                    player.sendMessage(ChatColor.GRAY
                            + "dtlTraders: " +
                            ChatColor.GOLD + ChatColor.UNDERLINE +
                            "https://resources.example/plugin-a");
                    player.sendMessage(ChatColor.GRAY
                            + "dtlTradersPlus: " +
                            ChatColor.GOLD + ChatColor.UNDERLINE +
                            "https://resources.example/plugin-b");
                    player.sendMessage(ChatColor.YELLOW + "[Support and Community]");
                    player.sendMessage(ChatColor.GRAY
                            + "Discord: " +
                            ChatColor.GOLD + ChatColor.UNDERLINE +
                            "https://chat.example/invite");
                    player.sendMessage(ChatColor.GRAY
                            + "Mail: " +
                            ChatColor.GOLD + ChatColor.UNDERLINE +
                            "support@mail.example");
                    player.sendMessage(ChatColor.YELLOW + "[Versions]");
                    player.sendMessage(ChatColor.GRAY
                            + "Plugin: " +
                            ChatColor.BLUE + Main.VERSION);
                    // The server version comes from Bukkit and the Java version from the
                    // java.version system property.
                    player.sendMessage(ChatColor.GRAY
                            + "Server: " +
                            ChatColor.BLUE + plugin.getServer().getVersion());
                    player.sendMessage(ChatColor.GRAY
                            + "Premium version: " +
                            ChatColor.BLUE + false);
                    player.sendMessage(ChatColor.GRAY
                            + "Java version: " +
                            ChatColor.BLUE + System.getProperty("java.version"));
                }
                return true;
            }
        });
    }

    private void createTrader(Player player) {
        // A five-row confirmation inventory; its yes and no buttons are matched against YES and NO
        // below.
        ItemStack[] invContents = Utils.getConfirmationInventory(5);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Are you sure?", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod) {
                if(!clickedInGUI) {
                    return true;
                }

                //Yes given a name
                if(YES.isSimilar(item)) {
                    // A one-element array lets the onComplete lambda hand the typed name to
                    // onClose, since lambdas can only capture effectively final locals.
                    final String[] response = new String[1];
                    plugin.getTextInputService().openTextGUI(player, "npcName").onComplete((Player pl, String text) -> {
                        response[0] = text;
                        // Closing the anvil this way also triggers the onClose callback, where the
                        // name is used.
                        return AnvilGUI.Response.close();
                    }).onClose((final Player pl) -> {
                        //Check if given name
                        if(response[0] == null) {
                            //Open edit menu
                            Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                                @Override
                                public void run() {
                                    openTraitEditGUI(pl);
                                }
                            }, 1L);
                            return;
                        }

                        //Create NPC
                        final NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, response[0]);
                        npc.spawn(pl.getLocation());
                        TraderTrait trait = new TraderTrait();
                        npc.addTrait(trait);
                        plugin.getCitizensHook().openGUISelectGUI(pl, trait);
                    }).open(player);
                }
                //If no then cancel
                else if(NO.isSimilar(item)) {
                    // Choosing no returns to the trait edit menu without creating anything.
                    openTraitEditGUI(player);
                }

                return true;
            }
        });
    }

}
